/*
 * Fills a search result list with three row layouts, chosen from each result's data type and icon
 * URL. It highlights the current keyword in titles and content, and fills a footer of icon and
 * text pairs from footnote JSON that differs by content type. getView picks the layout through
 * getItemViewType, inflates a layout only when no recycled view is given, and caches the matching
 * holder in the view's tag. Every holder reads the shared mKeyword field at bind time, so
 * setKeyWord must be called before rows are bound for highlighting to appear. The text-only and
 * normal holders both hand their footer to bindFootView.
 */
package com.taltevo.android.vendor.modual.search.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.StringUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.search.model.ActivityFoot;
import com.taltevo.android.vendor.modual.search.model.NewsFoot;
import com.taltevo.android.vendor.modual.search.model.PollFoot;
import com.taltevo.android.vendor.modual.search.model.SearchResultDto;
import com.taltevo.android.vendor.modual.search.model.TopicFoot;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    /**
     * Row type values returned by getItemViewType. They must stay within 0 to VIEW_TYPE_COUNT - 1
     * because BaseAdapter keeps recycled views per type index.
     */
    public static final int LAYOUT_NORMAL = 0;
    public static final int LAYOUT_NO_PICTURE = 1;
    public static final int LAYOUT_ICON = 2;
    /**
     * Makes the list keep one recycle pool per layout. A recycled view then always matches the
     * type of the row it is reused for, and the tag casts in getHolder and its siblings depend on
     * that.
     */
    private static final int VIEW_TYPE_COUNT = 3;


    private Context mContext;
    private LayoutInflater mInflater;
    private List<SearchResultDto> mData;
    /**
     * Keyword used for highlighting; null or empty means no highlighting. Every holder reads it
     * during binding.
     */
    private String mKeyword;

    public SearchResultAdapter(Context context, List<SearchResultDto> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    /**
     * Only stores the keyword. Rows already on screen keep their old highlighting until the list
     * binds them again, for example after notifyDataSetChanged.
     */
    public void setKeyWord(String keyWord) {
        this.mKeyword = keyWord;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        SearchResultDto searchResultDto = getItem(position);
        // Data types 1 and 2 always use the icon layout. Data type 0 with no icon URL uses the
        // no-picture layout. Everything else uses the normal layout, including type 0 with an icon
        // and any other data type. For example, type 0 with a null icon gives LAYOUT_NO_PICTURE,
        // and type 3 with a null icon gives LAYOUT_NORMAL.
        if (searchResultDto.getDataType() == 2 || searchResultDto.getDataType() == 1) {
            type = LAYOUT_ICON;
        } else if (searchResultDto.getDataType() == 0 && TextUtils.isEmpty(searchResultDto.getIconUrl())) {
            type = LAYOUT_NO_PICTURE;
        } else {
            type = LAYOUT_NORMAL;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows, and therefore no items or
        // view types, while the data is null.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public SearchResultDto getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        SearchResultDto searchResultDto = getItem(position);
        // A null entry reports id 0.
        return searchResultDto == null ? 0 : searchResultDto.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A layout is inflated only when no recycled view is supplied. A recycled view already has
        // the layout for this row's type because of the per-type pools.
        if (null == convertView) {
            if (getItemViewType(position) == LAYOUT_NO_PICTURE) {
                convertView = mInflater.inflate(R.layout.list_item_search_result_no_picture, parent, false);
            } else if (getItemViewType(position) == LAYOUT_ICON) {
                convertView = mInflater.inflate(R.layout.list_item_search_icon, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.list_item_search_result, parent, false);
            }
        }

        // Binding runs on every call, for new and recycled views alike, so each holder must reset
        // every view it controls.
        SearchResultDto searchResultDto = getItem(position);
        if (getItemViewType(position) == LAYOUT_NO_PICTURE) {
            MoPictureHolder holder = getNoPictureHolder(convertView);
            holder.bindView(position, searchResultDto);
        } else if (getItemViewType(position) == LAYOUT_ICON) {
            IconHolder holder = getIconHolder(convertView);
            holder.bindView(position, searchResultDto);
        } else {
            Holder holder = getHolder(convertView);
            holder.bindView(position, searchResultDto);
        }
        return convertView;
    }

    /**
     * Returns the holder cached in the view's tag, or creates one on the first bind of a freshly
     * inflated view so the findViewById lookups run once per view. The cast assumes the view was
     * inflated for the normal layout.
     */
    public Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (null == holder) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Same tag caching as getHolder, for views inflated with the no-picture layout.
     */
    public MoPictureHolder getNoPictureHolder(View view) {
        MoPictureHolder holder = (MoPictureHolder) view.getTag();
        if (null == holder) {
            holder = new MoPictureHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Same tag caching as getHolder, for views inflated with the icon layout.
     */
    public IconHolder getIconHolder(View view) {
        IconHolder holder = (IconHolder) view.getTag();
        if (null == holder) {
            holder = new IconHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Fills the footer's left and right icon and text pairs from the footnote JSON, parsed into a
     * class chosen by content type. News, poll and topic rows use the author and time icons, and
     * activity rows use the location and time icons. A null footnote, or a content type outside
     * these four, leaves the footer views unchanged.
     */
    private void bindFootView(ImageView imageViewLeft, TextView tvLeft, ImageView imageViewRight, TextView tvRight, SearchResultDto searchResultDto) {
        if (searchResultDto == null) {
            return;
        }
        String footJsonString = searchResultDto.getFootnoteJson();
        if (footJsonString != null) {
            String contentType = searchResultDto.getContentType();
            switch (contentType) {
                // 新闻
                case "news":
                    imageViewLeft.setVisibility(View.VISIBLE);
                    imageViewRight.setVisibility(View.VISIBLE);
                    imageViewLeft.setImageResource(R.drawable.ic_author);
                    imageViewRight.setImageResource(R.drawable.ic_time);
                    // If parsing yields null, both icons stay visible and the two texts keep their
                    // previous values.
                    NewsFoot newsFoot = GsonHelper.fromJson(footJsonString, NewsFoot.class);
                    if (newsFoot != null) {
                        // Five spaces are appended to the author as a separator, so author "Ann"
                        // and source "Daily" give "Ann     Daily". With no author only the source
                        // is shown; with an author and no source the text ends in the five spaces.
                        String author = newsFoot.getAuthor() == null ? "" : newsFoot.getAuthor() + "     ";
                        String sourceDesc = newsFoot.getSourceDesc() == null ? "" : newsFoot.getSourceDesc();
                        String showAuthor = author + sourceDesc;
                        tvLeft.setText(showAuthor);
                        if (!Utils.isNullString(showAuthor)) {
                            imageViewLeft.setVisibility(View.VISIBLE);
                        } else {
                            // INVISIBLE, unlike GONE, keeps the icon's space in the layout, so the
                            // text beside it does not shift.
                            imageViewLeft.setVisibility(View.INVISIBLE);
                        }
                        String createTime = newsFoot.getCreateTime() == null ? " " : newsFoot.getCreateTime();
                        tvRight.setText(createTime);
                        if (!Utils.isNullString(createTime)) {
                            imageViewRight.setVisibility(View.VISIBLE);
                        } else {
                            imageViewRight.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                // 投票
                case "poll":
                    imageViewLeft.setVisibility(View.VISIBLE);
                    imageViewRight.setVisibility(View.VISIBLE);
                    imageViewLeft.setImageResource(R.drawable.ic_author);
                    imageViewRight.setImageResource(R.drawable.ic_time);
                    PollFoot pollFoot = GsonHelper.fromJson(footJsonString, PollFoot.class);

                    if (pollFoot != null) {
                        String creatorNickName = pollFoot.getCreatorNickName() == null ? " " : pollFoot.getCreatorNickName();
                        tvLeft.setText(creatorNickName);
                        if (!Utils.isNullString(creatorNickName)) {
                            imageViewLeft.setVisibility(View.VISIBLE);
                        } else {
                            imageViewLeft.setVisibility(View.INVISIBLE);
                        }

                        String createTime = pollFoot.getCreateTime() == null ? " " : pollFoot.getCreateTime();
                        tvRight.setText(createTime);
                        if (!Utils.isNullString(createTime)) {
                            imageViewRight.setVisibility(View.VISIBLE);
                        } else {
                            imageViewRight.setVisibility(View.INVISIBLE);
                        }
                    }

                    break;
                // 活动
                case "activity":
                    imageViewLeft.setVisibility(View.VISIBLE);
                    imageViewRight.setVisibility(View.VISIBLE);
                    // Activity rows show a location icon on the left instead of the author icon,
                    // and the start time on the right.
                    imageViewLeft.setImageResource(R.drawable.ic_locate);
                    imageViewRight.setImageResource(R.drawable.ic_time);
                    ActivityFoot activityFoot = GsonHelper.fromJson(footJsonString, ActivityFoot.class);

                    if (activityFoot != null) {
                        String location = activityFoot.getLocation() == null ? " " : activityFoot.getLocation();
                        tvLeft.setText(location);
                        if (!Utils.isNullString(location)) {
                            imageViewLeft.setVisibility(View.VISIBLE);
                        } else {
                            imageViewLeft.setVisibility(View.INVISIBLE);
                        }

                        String startTime = activityFoot.getStartTime() == null ? " " : activityFoot.getStartTime();
                        tvRight.setText(startTime);
                        if (!Utils.isNullString(startTime)) {
                            imageViewRight.setVisibility(View.VISIBLE);
                        } else {
                            imageViewRight.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                // 帖子
                case "topic":
                    imageViewLeft.setVisibility(View.VISIBLE);
                    imageViewRight.setVisibility(View.VISIBLE);
                    imageViewLeft.setImageResource(R.drawable.ic_author);
                    imageViewRight.setImageResource(R.drawable.ic_time);
                    TopicFoot topicFoot = GsonHelper.fromJson(footJsonString, TopicFoot.class);

                    if (topicFoot != null) {
                        String creatorNickName = topicFoot.getCreatorNickName() == null ? " " : topicFoot.getCreatorNickName();
                        tvLeft.setText(creatorNickName);
                        if (!Utils.isNullString(creatorNickName)) {
                            imageViewLeft.setVisibility(View.VISIBLE);
                        } else {
                            imageViewLeft.setVisibility(View.INVISIBLE);
                        }

                        String createTime = topicFoot.getCreateTime() == null ? " " : topicFoot.getCreateTime();
                        tvRight.setText(createTime);
                        if (!Utils.isNullString(createTime)) {
                            imageViewRight.setVisibility(View.VISIBLE);
                        } else {
                            imageViewRight.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
            }
        }
    }


    /**
     * Holder for the icon layout: a name with keyword highlighting and a round portrait image
     * loaded from the icon URL.
     */
    private class IconHolder {
        TextView tvCategory;
        LinearLayout layoutMore;
        View lineGrey;
        TextView tvName;
        CircleImageView img;

        public IconHolder(View view) {
            tvCategory = (TextView) view.findViewById(R.id.tv_category);
            layoutMore = (LinearLayout) view.findViewById(R.id.layout_more);
            lineGrey = view.findViewById(R.id.line_grey);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            img = (CircleImageView) view.findViewById(R.id.img);

            img.setConfig(new NetworkImageView.Config(1));
        }

        /**
         * A null result leaves the name and image as they were from the previous binding; only the
         * header and the "more" view are reset.
         */
        public void bindView(int position, SearchResultDto searchResultDto) {

            // The category header and the "more" view exist in the layouts, but every holder in
            // this adapter hides them on each bind, so a recycled view cannot show them.
            tvCategory.setVisibility(View.GONE);
            layoutMore.setVisibility(View.GONE);
            if (null != searchResultDto) {
                if (!TextUtils.isEmpty(searchResultDto.getSubject())) {
                    // Unlike the other holders, this one does not strip tags from the subject, and
                    // it skips highlighting outright for an empty keyword instead of relying on a
                    // null highlight result.
                    if (TextUtils.isEmpty(mKeyword)) {
                        tvName.setText(searchResultDto.getSubject());
                    } else {
                        SpannableStringBuilder ssTitle = keywordHighlight(mKeyword, searchResultDto.getSubject());
                        tvName.setText(ssTitle, TextView.BufferType.SPANNABLE);
                    }
                } else {
                    tvName.setText("");
                }

                if (!TextUtils.isEmpty(searchResultDto.getIconUrl())) {
                    img.setVisibility(View.VISIBLE);
                    RequestManager.applyPortrait(img, searchResultDto.getIconUrl());
                } else {
                    // GONE removes the image from the layout, so the name takes its place.
                    img.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Holder for the text-only layout: title and content with keyword highlighting, plus the
     * footer, with no picture.
     */
    private class MoPictureHolder {
        TextView tvCategory;
        LinearLayout layoutMore;
        TextView tvTitle;
        TextView tvContent;
        TextView tvLocation;
        TextView tvTime;
        ImageView leftImg;
        ImageView rightImg;

        public MoPictureHolder(View view) {
            tvCategory = (TextView) view.findViewById(R.id.tv_category);
            layoutMore = (LinearLayout) view.findViewById(R.id.layout_more);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvLocation = (TextView) view.findViewById(R.id.tv_location);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            leftImg = (ImageView) view.findViewById(R.id.img_left);
            rightImg = (ImageView) view.findViewById(R.id.img_right);
        }

        public void bindView(int position, SearchResultDto searchResultDto) {

            tvCategory.setVisibility(View.GONE);
            layoutMore.setVisibility(View.GONE);
            if (null != searchResultDto) {
                if (searchResultDto.getSubject() != null) {
                    // Tags are stripped before highlighting so match offsets line up with the
                    // visible text. If the keyword is empty, the highlight result is null and
                    // the stripped text is shown without highlighting.
                    SpannableStringBuilder ssTitle = keywordHighlight(mKeyword, StringUtils.stripTags(searchResultDto.getSubject()));
                    tvTitle.setText(ssTitle != null ? ssTitle : StringUtils.stripTags(searchResultDto.getSubject()), TextView.BufferType.SPANNABLE);
                } else {
                    tvTitle.setText("");
                }

                if (searchResultDto.getContent() != null) {
                    // Content follows the same path as the title: tags are stripped, the keyword
                    // is highlighted, and the stripped plain text is used when no highlight result
                    // is returned.
                    SpannableStringBuilder ssContent = keywordHighlight(mKeyword, StringUtils.stripTags(searchResultDto.getContent()));
                    tvContent.setText(ssContent != null ? ssContent : StringUtils.stripTags(searchResultDto.getContent()), TextView.BufferType.SPANNABLE);
                } else {
                    tvContent.setText("");
                }

                bindFootView(leftImg, tvLocation, rightImg, tvTime, searchResultDto);
            }


        }
    }


    /**
     * Holder for the normal layout. It binds title, content and footer the same way as
     * MoPictureHolder and also loads a network image from the icon URL.
     */
    private class Holder {
        TextView tvCategory;
        LinearLayout layoutMore;
        TextView tvTitle;
        TextView tvContent;

        TextView tvLocation;
        TextView tvTime;
        ImageView leftImg;
        ImageView rightImg;
        NetworkImageView img;

        public Holder(View view) {
            tvCategory = (TextView) view.findViewById(R.id.tv_category);
            layoutMore = (LinearLayout) view.findViewById(R.id.layout_more);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            tvLocation = (TextView) view.findViewById(R.id.tv_location);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            leftImg = (ImageView) view.findViewById(R.id.img_left);
            rightImg = (ImageView) view.findViewById(R.id.img_right);
            img = (NetworkImageView) view.findViewById(R.id.img);

            img.setConfig(new NetworkImageView.Config(1));
        }

        public void bindView(int position, SearchResultDto searchResultDto) {

            tvCategory.setVisibility(View.GONE);
            layoutMore.setVisibility(View.GONE);
            if (null != searchResultDto) {
                if (searchResultDto.getSubject() != null) {
                    SpannableStringBuilder ssTitle = keywordHighlight(mKeyword, StringUtils.stripTags(searchResultDto.getSubject()));
                    tvTitle.setText(ssTitle != null ? ssTitle : StringUtils.stripTags(searchResultDto.getSubject()), TextView.BufferType.SPANNABLE);
                } else {
                    tvTitle.setText("");
                }

                if (searchResultDto.getContent() != null) {
                    SpannableStringBuilder ssContent = keywordHighlight(mKeyword, StringUtils.stripTags(searchResultDto.getContent()));
                    tvContent.setText(ssContent != null ? ssContent : StringUtils.stripTags(searchResultDto.getContent()), TextView.BufferType.SPANNABLE);
                } else {
                    tvContent.setText("");
                }

                // The image is shown and requested only when an icon URL exists; otherwise it is
                // hidden, so a recycled row does not keep a previous result's picture visible.
                if (!Utils.isNullString(searchResultDto.getIconUrl())) {
                    img.setVisibility(View.VISIBLE);
                    RequestManager.applyPortrait(img, searchResultDto.getIconUrl());
                } else {
                    img.setVisibility(View.GONE);
                }

                bindFootView(leftImg, tvLocation, rightImg, tvTime, searchResultDto);
            }


        }
    }


    /**
     * 高亮方法
     *
     * @param text "***....<em>...</em>......"
     */
    private SpannableStringBuilder keywordHighlight(String text) {
        // Highlights runs marked with <em> tags. The tags are removed, and each enclosed run is
        // coloured at its position in the tag-free text. subLenSum holds the length of the tags
        // removed before the current point. For "a<em>bc</em>d<em>e</em>" the result is "abcde"
        // with spans [1,3) and [4,5): the first pair is found at 1 and 7, giving 1 and 7-4=3; the
        // second at 13 and 18, shifted by 9, giving 4 and 18-4-9=5. Null or empty text returns
        // null.
        if (Utils.isNullString(text)) {
            return null;
        }

        String beginStr = "<em>";
        String endStr = "</em>";
        int indexNow = 0;
        int beginIndex = 0;
        int count = 0;
        String newText = text.replace(beginStr, "").replace(endStr, "");
        SpannableStringBuilder ssb = new SpannableStringBuilder(newText);
        //已去掉的标签总长度
        int subLenSum = 0;

        // The loop ends when no opening tag remains after indexNow, or when the next closing tag
        // comes before the next opening tag.
        while (beginIndex >= 0) {
            beginIndex = text.indexOf(beginStr, indexNow) - subLenSum;
            final int endIndex = text.indexOf(endStr, indexNow) - beginStr.length() - subLenSum;
            if (beginIndex > endIndex || text.indexOf(beginStr, indexNow) < 0) {
                break;
            }
            count++;
            // Each pair removes 4 + 5 = 9 characters, so after count pairs the shift is 9 * count.
            subLenSum = (beginStr.length() + endStr.length()) * count;
            // indexNow moves just past the closing tag that was found, so the next search starts
            // after the run that was just marked.
            indexNow = text.indexOf(endStr, indexNow) + endStr.length();
            // The span's onClick does nothing, and updateDrawState removes the underline that
            // ClickableSpan draws by default.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            ssb.setSpan(clickableSpan, beginIndex, endIndex, 0);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.sdk_color_020));
            ssb.setSpan(colorSpan, beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * 高亮方法
     *
     * @param hightlightStr 关键字A
     * @param content       "...........A...........A........"
     */
    private SpannableStringBuilder keywordHighlight(String hightlightStr, String content) {
        // Marks every occurrence of the keyword in the content, matched case-sensitively with
        // String.indexOf. A null or empty keyword or content returns null, and callers then fall
        // back to the plain text.
        if (Utils.isNullString(hightlightStr) || Utils.isNullString(content)) {
            return null;
        }
        int indexNow = 0;
        int beginIndex = 0;

        SpannableStringBuilder ssb = new SpannableStringBuilder(content);

        while (beginIndex >= 0) {
            // The search resumes just past the previous match, so matches never overlap: keyword
            // "aa" in "aaaa" marks [0,2) and [2,4), and "ab" in "xabyab" marks [1,3) and [4,6).
            beginIndex = content.indexOf(hightlightStr, indexNow);
            final int endIndex = beginIndex + hightlightStr.length();
            // A miss returns -1 and ends the loop before any span is set with a negative start.
            if (beginIndex > endIndex || content.indexOf(hightlightStr, indexNow) < 0) {
                break;
            }
            indexNow = content.indexOf(hightlightStr, indexNow) + hightlightStr.length();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };

            ssb.setSpan(clickableSpan, beginIndex, endIndex, 0);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.sdk_color_020));
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the colour from spreading to text inserted at either
            // edge of the match.
            ssb.setSpan(colorSpan, beginIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The builder is returned even when nothing matched, so a non-null result does not mean
        // any highlight was applied.
        return ssb;
    }

}
