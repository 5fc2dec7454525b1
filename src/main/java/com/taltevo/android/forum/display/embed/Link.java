/*
 * Renders a forum post's embedded link in one of two layouts, chosen by the content type in the
 * post's embedded JSON. A "create" type shows the rich content with tags stripped and an optional
 * cover image. Any other type shows a card with a cover and title, and tapping it opens the link's
 * content. newView inflates the container and keeps both ViewStubs. bindView parses a LinkDTO,
 * inflates the needed stub on demand and hides the other layout if an earlier bind created it.
 */
package com.taltevo.android.forum.display.embed;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.forum.PostHandler;
import com.taltevo.android.forum.display.PostView;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StringUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.link.LinkDTO;

/**
 * 链接
 */
 public class Link extends PostView {
    private View mLayoutLink;
    private View mLayoutRichTxt;
    private ViewStub mViewStubLink;
    private ViewStub mViewStubRichTxt;
    private TextView tvContent;
    private NetworkImageView imgPoster;
    private LinkDTO dto;

    public Link(Activity context, PostHandler handler, byte type) {
        super(context, handler, type);
    }

    @Override
    public View newView() {
        View view = View.inflate(context, R.layout.embed_link, null);
        mViewStubLink = (ViewStub) view.findViewById(R.id.view_stub_link);
        mViewStubRichTxt = (ViewStub)view.findViewById(R.id.view_stub_rich_txt);
        return view;
    }

    @Override
    public void bindView() {
        // A null result leaves the view exactly as the previous bind left it.
        dto = GsonHelper.fromJson(post.getPostDTO().getEmbeddedJson(), LinkDTO.class);
        if (dto != null){
            // The null-string check comes before equals, so a missing content type falls through
            // to the plain link card.
            if (!Utils.isNullString(dto.getContentType())&&dto.getContentType().equals("create")) {
                if (mLayoutLink!=null){//若view已创建，设置不可见
                    mLayoutLink.setVisibility(View.GONE);
                }
                // A ViewStub inflates only once and throws on later calls. The exception is
                // swallowed, so a rebind of the same view reuses the layout from the first
                // inflate.
                try {//创建view
                    mViewStubRichTxt.inflate();
                    mLayoutRichTxt = view.findViewById(R.id.layout_rich_txt);
                } catch (Exception e){}
                mLayoutRichTxt.setVisibility(View.VISIBLE);

                tvContent = (TextView) view.findViewById(R.id.tv_rich_content);
                imgPoster = (NetworkImageView) view.findViewById(R.id.img_cover);

                // Long rich content is cut to the configured line limit and ends with an ellipsis.
                tvContent.setMaxLines(context.getResources().getInteger(R.integer.post_content_lines_limit));
                tvContent.setEllipsize(TextUtils.TruncateAt.END);
                // Markup is stripped before display. If nothing is left, the text view is hidden
                // instead of showing an empty line.
                String content = StringUtils.stripTags(dto.getRichContent());
                tvContent.setText(content);
                tvContent.setVisibility(Utils.isNullString(content)? View.GONE : View.VISIBLE);

                // The cover image is hidden when the cover URI is a null string, so an empty cover
                // takes no space.
                RequestManager.applyPortrait(imgPoster, dto.getCoverUri());
                imgPoster.setVisibility(!Utils.isNullString(dto.getCoverUri())? View.VISIBLE: View.GONE);
            }else {
                if (mLayoutRichTxt!=null){//若view已创建，设置不可见
                    mLayoutRichTxt.setVisibility(View.GONE);
                }
                try {//创建view
                    mViewStubLink.inflate();
                    mLayoutLink = view.findViewById(R.id.layout_link);
                } catch (Exception e){}
                mLayoutLink.setVisibility(View.VISIBLE);

                imgPoster = (NetworkImageView) view.findViewById(R.id.img_poster);
                tvContent = (TextView) view.findViewById(R.id.tv_content);
                // The listener reads the dto field when it is clicked, not when it is created.
                // After a rebind it therefore opens the most recent post's content.
                mLayoutLink.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        if (dto != null && dto.getContent() != null) {
                            UrlHandler.redirect(context, dto.getContent());
                        }
                    }
                });

                // The default link drawable is passed along with the cover URI.
                RequestManager.applyPortrait(imgPoster, R.drawable.ic_link_default, dto.getCoverUri());
                tvContent.setText(dto.getTitle());
            }
        }


    }

}
