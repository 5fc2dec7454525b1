/*
 * Binds search results to list rows in one of three layouts, chosen per item from its data type
 * and icon URL. getView inflates a layout only when no recycled view is passed in, then fetches or
 * creates the holder stored in the view's tag and lets it bind the item. The two text layouts
 * strip <em> markers from subject and content and highlight the enclosed text. They also fill a
 * footer line from JSON that is parsed according to the content type, through bindFootView. The
 * icon layout highlights literal matches of the keyword given to setKeyWord. All holders share the
 * adapter's context, inflater, list and keyword.
 */
package com.taltevo.android.vendor.modual.workflow.adapter;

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
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.search.model.ActivityFoot;
import com.taltevo.android.vendor.modual.search.model.NewsFoot;
import com.taltevo.android.vendor.modual.search.model.PollFoot;
import com.taltevo.android.vendor.modual.search.model.SearchResultDto;
import com.taltevo.android.vendor.modual.search.model.TopicFoot;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

import java.util.List;

public class SearchFlowCaseResultAdapter extends BaseAdapter {

    /**
     * Used to inflate layouts and to resolve the highlight colour in both keywordHighlight
     * overloads.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list reference as given, so changes to that list reach the rows once the
     * adapter is rebound; a null list yields zero rows.
     */
    private List<SearchResultDto> mData;
    /**
     * Read only by IconHolder when it binds, so a new keyword affects rows bound after the call
     * and leaves rows already on screen unchanged until they are rebound.
     */
    private String mKeyword;
    /**
     * Must match the number of distinct values getItemViewType can return (0, 1 and 2), because
     * list recycling only hands a row a convert view of the same type.
     */
    private final static int VIEW_TYPE_COUNT = 3;
    public static final int LAYOUT_NORMAL = 0;
    public static final int LAYOUT_NO_PICTURE = 1;
    public static final int LAYOUT_ICON = 2;

    public SearchFlowCaseResultAdapter(Context context, List<SearchResultDto> dtos) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mData = dtos;
    }

    /**
     * A null or empty keyword makes icon rows show the plain subject without highlighting.
     */
    public void setKeyWord(String keyword) {
        mKeyword = keyword;
    }

    @Override
    public int getItemViewType(int position) {
        // Data types 1 and 2 take the icon layout. Data type 0 takes the no-picture layout when
        // its icon URL is empty and the normal layout otherwise. Every other data type also falls
        // back to the normal layout.
        SearchResultDto searchResultDto = getItem(position);
        // data types 1 and 2 use the icon layout
        if (searchResultDto.getDataType() == 2 ||
                searchResultDto.getDataType() == 1) {
            return LAYOUT_ICON;
        }
        if (searchResultDto.getDataType() == 0) {
            if (TextUtils.isEmpty(searchResultDto.getIconUrl())) {
                return LAYOUT_NO_PICTURE;
            } else {
                return LAYOUT_NORMAL;
            }
        }
        return LAYOUT_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows rather than failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public SearchResultDto getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        SearchResultDto searchResultDto = getItem(position);
        // A missing item yields id 0, so ids are only unique as far as the DTO ids are.
        return searchResultDto == null ? 0 : searchResultDto.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A layout is inflated only for a fresh row. A recycled convertView already has the layout
        // for this position's type, because getViewTypeCount and getItemViewType keep recycled
        // views separated by type.
        if (convertView == null) {
            if (getItemViewType(position) == LAYOUT_NO_PICTURE) {
                convertView = mInflater.inflate(R.layout.list_item_search_result_no_picture, parent, false);
            } else if (getItemViewType(position) == LAYOUT_ICON) {
                convertView = mInflater.inflate(R.layout.list_item_search_icon, parent, false);
            } else {
                convertView = mInflater.inflate(R.layout.list_item_search_result, parent, false);
            }

        }
        // The holder is chosen with the same type test as the layout, so the tag cast inside each
        // getXxxHolder matches the view the layout created.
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
     * Lazily attaches a Holder to the row view through its tag, so the findViewById lookups run
     * once per inflated view. The cast assumes the tag was set by this method or is empty. A view
     * tagged by another holder class would throw ClassCastException, which the view-type
     * separation prevents.
     */
    public Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public MoPictureHolder getNoPictureHolder(View view) {
        MoPictureHolder holder = (MoPictureHolder) view.getTag();
        if (holder == null) {
            holder = new MoPictureHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public IconHolder getIconHolder(View view) {
        IconHolder holder = (IconHolder) view.getTag();
        if (holder == null) {
            holder = new IconHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * Caches the views of the normal layout, which shows a title, content, a network image and the
     * footer line.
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
        }

        /**
         * Category and "more" views are hidden on every bind. When dto is null, the recycled row
         * keeps whatever text and image it showed before.
         */
        public void bindView(final int position, final SearchResultDto dto) {
            tvCategory.setVisibility(View.GONE);
            layoutMore.setVisibility(View.GONE);
            if (dto != null) {
                if (dto.getSubject() != null) {
                    // The subject is expected to carry <em> markers; keywordHighlight removes them
                    // and colours the text they enclosed.
                    SpannableStringBuilder ssTitle = keywordHighlight(dto.getSubject());
                    tvTitle.setText(ssTitle, TextView.BufferType.SPANNABLE);
                } else {
                    tvTitle.setText("");
                }
                if (dto.getContent() != null) {
                    SpannableStringBuilder ssContent = keywordHighlight(dto.getContent());
                    tvContent.setText(ssContent, TextView.BufferType.SPANNABLE);
                } else {
                    tvContent.setText("");
                }

                // The image is hidden when the icon URL is null or empty by Utils.isNullString, so
                // a recycled row does not keep a previous item's picture.
                if (!Utils.isNullString(dto.getIconUrl())) {
                    img.setVisibility(View.VISIBLE);
                    RequestManager.applyPortrait(img, dto.getIconUrl());
                } else {
                    img.setVisibility(View.GONE);
                }
                bindFootView(leftImg, tvLocation, rightImg, tvTime, dto);
            }
        }
    }

    /**
     * Caches the views of the no-picture layout, which has the same text and footer views as
     * Holder but no image.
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

        public void bindView(final int position, final SearchResultDto dto) {
            tvCategory.setVisibility(View.GONE);
            layoutMore.setVisibility(View.GONE);

            if (dto != null) {
                if (dto.getSubject() != null) {
                    SpannableStringBuilder ssTitle = keywordHighlight(dto.getSubject());
                    tvTitle.setText(ssTitle, TextView.BufferType.SPANNABLE);
                } else {
                    tvTitle.setText("");
                }
                if (dto.getContent() != null) {
                    SpannableStringBuilder ssContent = keywordHighlight(dto.getContent());
                    tvContent.setText(ssContent, TextView.BufferType.SPANNABLE);
                } else {
                    tvContent.setText("");
                }

                bindFootView(leftImg, tvLocation, rightImg, tvTime, dto);

            }
        }
    }

    /**
     * Caches the views of the icon layout: a circular image and a single name line.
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
        }

        public void bindView(final int position, final SearchResultDto searchResultDto) {
            tvCategory.setVisibility(View.GONE);
            layoutMore.setVisibility(View.GONE);
            if (searchResultDto != null) {
                // An empty subject clears the name, so a recycled row shows no stale text.
                if (!TextUtils.isEmpty(searchResultDto.getSubject())) {
                    if (TextUtils.isEmpty(mKeyword)) {
                        tvName.setText(searchResultDto.getSubject());
                    } else {
                        // Uses literal keyword matching rather than <em> markers, because this
                        // overload searches the plain subject for mKeyword.
                        SpannableStringBuilder ssTitle = keywordHighlight(mKeyword, searchResultDto.getSubject());
                        tvName.setText(ssTitle, TextView.BufferType.SPANNABLE);
                    }
                } else {
                    tvName.setText("");
                }

                if (!TextUtils.isEmpty(searchResultDto.getIconUrl())) {
                    RequestManager.applyPortrait(img, searchResultDto.getIconUrl());
                } else {
                    // Clearing the drawable stops a recycled row from showing the previous item's
                    // icon when this item has none.
                    img.setImageDrawable(null);
                }
            }
        }
    }

    /**
     * Fills the footer line from the footnote JSON. Which fields fill the two text slots, and
     * which icons appear, depend on the content type. When there is no JSON, the footer views are
     * cleared.
     */
    private void bindFootView(ImageView leftImg, TextView tvLocation, ImageView rightImg,
                              TextView tvTime, SearchResultDto dto) {
        if (dto != null) {
            String json = dto.getFootnoteJson();
            // The text and icon views are reset before the JSON is read, because rows are recycled
            // and a branch that fills nothing must not leave old values behind.
            tvLocation.setText("");
            tvTime.setText("");
            leftImg.setVisibility(View.GONE);
            rightImg.setVisibility(View.GONE);
            // Without footnote JSON the footer stays in the cleared state set just above.
            if (json != null) {
                String contentType = dto.getContentType();
                // contentType must not be null when footnote JSON is present, because a switch on
                // a null String throws NullPointerException. Types other than the four listed
                // leave the footer cleared.
                switch (contentType) {
                    case "news":
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.GONE);
                        NewsFoot newsFoot = GsonHelper.fromJson(json, NewsFoot.class);
                        // A JSON string that does not parse into a footnote leaves the text views
                        // empty.
                        if (newsFoot != null) {
                            // For example, author "A" and source "B" give "A     B" (five spaces).
                            // A null author drops both the author and the spacing, and a null
                            // source leaves only the author and its trailing spaces.
                            tvLocation.setText(
                                    (newsFoot.getAuthor() == null ? "" : newsFoot.getAuthor() + "     ") +
                                            (newsFoot.getSourceDesc() == null ? "" : newsFoot.getSourceDesc()));
                            // A missing creation time shows a single space; all four footer
                            // branches use this placeholder for missing values, except the news
                            // location text, which uses an empty string.
                            tvTime.setText(newsFoot.getCreateTime() == null ? " " :
                                    newsFoot.getCreateTime());
                        }
                        break;

                    // Poll and topic footers share the same author and time icons and read the
                    // same two fields, parsed into different classes.
                    case "poll":
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                        leftImg.setImageResource(R.drawable.ic_author);
                        rightImg.setImageResource(R.drawable.ic_time);
                        PollFoot pollFoot = GsonHelper.fromJson(json, PollFoot.class);
                        if (pollFoot != null) {
                            tvLocation.setText(pollFoot.getCreatorNickName() == null ? " " :
                                    pollFoot.getCreatorNickName());
                            tvTime.setText(pollFoot.getCreateTime() == null ? " " :
                                    pollFoot.getCreateTime());
                        }
                        break;

                    // Activity footers show a location icon with the location and the start time,
                    // instead of creator and creation time.
                    case "activity":
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                        leftImg.setImageResource(R.drawable.ic_locate);
                        rightImg.setImageResource(R.drawable.ic_time);
                        ActivityFoot activityFoot = GsonHelper.fromJson(json, ActivityFoot.class);
                        if (activityFoot != null) {
                            tvLocation.setText(activityFoot.getLocation() == null ? " " :
                                    activityFoot.getLocation());
                            tvTime.setText(activityFoot.getStartTime() == null ? " " :
                                    activityFoot.getStartTime());
                        }
                        break;
                    case "topic":
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                        leftImg.setImageResource(R.drawable.ic_author);
                        rightImg.setImageResource(R.drawable.ic_time);
                        TopicFoot topicFoot = GsonHelper.fromJson(json, TopicFoot.class);
                        if (topicFoot != null) {
                            tvLocation.setText(topicFoot.getCreatorNickName() == null ? " " :
                                    topicFoot.getCreatorNickName());
                            tvTime.setText(topicFoot.getCreateTime() == null ? " " :
                                    topicFoot.getCreateTime());
                        }
                }
            }
        }
    }

    // Strips <em></em> markers and highlights the text that was enclosed by them
    private SpannableStringBuilder keywordHighlight(String originalStr) {
        // Null or empty input returns null, which callers only reach with non-null strings, so a
        // non-null empty subject or content yields a null spannable.
        if (!Utils.isNullString(originalStr)) {
            String startStr = "<em>";
            String endStr = "</em>";
            // Spans are placed on the stripped text, so each marker's position in originalStr must
            // be shifted left by the length of every marker pair already removed.
            String showStr = originalStr
                    .replace(startStr, "").replace(endStr, "");
            SpannableStringBuilder ssb = new SpannableStringBuilder(showStr);
            int emSign1 = 0;
            // S is the combined length of one "<em></em>" pair, 4 + 5 = 9 characters, the amount
            // each earlier highlighted pair shortens the text.
            int S = startStr.length() + endStr.length();
            int startIndex = 0;
            int endIndex = 0;
            int number = 0;
            while (startIndex >= 0) {
                // Trace "a<em>b</em>c<em>d</em>": first pass gives start 1 - 0 = 1 and end 6 - 4 -
                // 0 = 2, which is "b" in "abcd". Second pass searches from 11 and gives start 12 -
                // 9 = 3 and end 17 - 4 - 9 = 4, which is "d".
                startIndex = originalStr.indexOf(startStr, emSign1) - S * number;
                endIndex = originalStr.indexOf(endStr, emSign1) - startStr.length() - S * number;
                // Once no further "<em>" exists, both indexOf calls return -1 and the offsets make
                // start larger than end, which ends the loop. The next check covers the case where
                // a closing marker follows without an opening one.
                if (startIndex > endIndex) {
                    break;
                }
                if (originalStr.indexOf(startStr, emSign1) < 0) {
                    break;
                }
                number += 1;
                // The search resumes just past the closing marker, so each pair is handled once
                // and in order.
                emSign1 = originalStr.indexOf(endStr, emSign1) + endStr.length();
                // The clickable span has an empty click handler; its updateDrawState turns off the
                // underline that ClickableSpan draws by default, leaving the colour span below as
                // the visible effect.
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, startIndex, endIndex, 0);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(mContext.getResources()
                        .getColor(R.color.sdk_color_020));
                ssb.setSpan(blueSpan, startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return ssb;
        }
        return null;
    }

    /**
     * Returns null when either string is null or empty, so callers check for empty input first, as
     * IconHolder does.
     */
    private SpannableStringBuilder keywordHighlight(String hightlightStr, String originalStr) {
        if (!Utils.isNullString(hightlightStr) && !Utils.isNullString(originalStr)) {
            int emSign1 = 0;
            int startIndex = 0;
            int endIndex = 0;
            SpannableStringBuilder ssb = new SpannableStringBuilder(originalStr);
            while (startIndex >= 0) {
                // Matching is case-sensitive and non-overlapping: "ab" in "xabyab" colours [1,3)
                // and [4,6), while "aa" in "aaa" colours only [0,2), because the search resumes at
                // the end of each match.
                startIndex = originalStr.indexOf(hightlightStr, emSign1);
                endIndex = startIndex + hightlightStr.length();
                if (startIndex > endIndex) {
                    break;
                }
                // indexOf returns -1 once no further match exists, which ends the loop.
                if (startIndex < 0) {
                    break;
                }
                emSign1 = originalStr.indexOf(hightlightStr, emSign1) + hightlightStr.length();
                ssb.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, startIndex, endIndex, 0);
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(mContext.getResources()
                        .getColor(R.color.sdk_color_020));
                ssb.setSpan(blueSpan, startIndex, endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return ssb;
        }
        return null;
    }
}
