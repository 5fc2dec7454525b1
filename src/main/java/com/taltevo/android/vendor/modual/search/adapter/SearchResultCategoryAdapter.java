/*
 * Feeds a ListView of search results grouped into categories, choosing one of three row layouts
 * per item and binding each row through a holder cached in the row's tag. getItemViewType maps
 * each item's data type and icon URL to a layout code. getView inflates that layout only when no
 * recycled view is supplied, then hands the item to the matching holder's bindView. The holders
 * share the adapter's keyword, which colours matches in titles and content through
 * keywordHighlight and is also the query passed to the details screen from a category's "more"
 * footer. The two text layouts also fill a foot line of author or location plus time, which
 * bindFootView parses from per-type JSON.
 */
package com.taltevo.android.vendor.modual.search.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.StringUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.search.SearchDetailsListActivity;
import com.taltevo.android.vendor.modual.search.model.ActivityFoot;
import com.taltevo.android.vendor.modual.search.model.NewsFoot;
import com.taltevo.android.vendor.modual.search.model.PollFoot;
import com.taltevo.android.vendor.modual.search.model.SearchResultDto;
import com.taltevo.android.vendor.modual.search.model.TopicFoot;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

import java.util.List;

public class SearchResultCategoryAdapter extends BaseAdapter {

    /**
     * Layout codes returned by getItemViewType. They must stay within 0 to VIEW_TYPE_COUNT - 1,
     * because ListView uses them as indexes into its recycler and only reuses a view for a
     * position with the same code.
     */
    public static final int LAYOUT_NORMAL = 0;
    public static final int LAYOUT_NO_PICTURE = 1;
    public static final int LAYOUT_ICON = 2;
    /**
     * Must equal the number of distinct layout codes above; a code at or beyond this count would
     * break ListView's view recycling.
     */
    private static final int VIEW_TYPE_COUNT = 3;

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Search text used for highlighting and forwarded to the details screen. Changing it affects
     * only rows bound afterwards, so rows already on screen keep the old highlighting until they
     * are bound again.
     */
    private String mKeyword;
    /**
     * Held by reference as given to the constructor, and may be null, in which case getCount
     * reports zero rows.
     */
    private List<SearchResultDto> mData;

    public SearchResultCategoryAdapter(Context context, List<SearchResultDto> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mData = data;
    }

    @Override
    public int getItemViewType(int position) {
        int iconType;
        SearchResultDto item = getItem(position);
        // Data types 1 and 2 both use the icon layout. Type 0 uses the no-picture layout only when
        // it has no icon URL. Every other case, including types outside 0 to 2, falls back to the
        // normal layout: type 0 with an empty URL gives LAYOUT_NO_PICTURE, while type 3 with an
        // empty URL still gives LAYOUT_NORMAL.
        int dataType = item.getDataType();
        if (dataType == 2) {
            iconType = LAYOUT_ICON;
        } else if(dataType == 1){
            iconType = LAYOUT_ICON;
        }else{
                if (dataType == 0 && TextUtils.isEmpty(item.getIconUrl())) {
                    iconType = LAYOUT_NO_PICTURE;
                } else {
                    iconType = LAYOUT_NORMAL;
                }
        }
        return iconType;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    public void setKeyword(String keyword) {
        this.mKeyword = keyword;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public SearchResultDto getItem(int position) {
        // Returns null only when no list was supplied; for a position outside the list, List.get
        // throws.
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the item's own id, or 0 when there is no list to take it from.
        SearchResultDto item = getItem(position);
        return item == null ? 0 : item.getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as it is. ListView only hands back a view whose type
        // matched this position's getItemViewType, so the layout already fits and only the holder
        // binding below is needed.
        if (convertView == null) {
            if (getItemViewType(position) == LAYOUT_NO_PICTURE) {
                convertView = mInflater.inflate(R.layout.list_item_search_result_no_picture, parent, false);
            } else if(getItemViewType(position) == LAYOUT_ICON){
                convertView = mInflater.inflate(R.layout.list_item_search_icon, parent, false);
            }else {
                convertView = mInflater.inflate(R.layout.list_item_search_result, parent, false);
            }
        }

        SearchResultDto item = getItem(position);

        // The holder chosen here must match the layout inflated above, because each holder getter
        // casts the view's tag to its own class and a mismatch would fail that cast.
        if (getItemViewType(position) == LAYOUT_NO_PICTURE) {
            MoPictureHolder holder = getNoPictureHolder(convertView);
            holder.bindView(position, item);
        } else if(getItemViewType(position) == LAYOUT_ICON){
            IconHolder holder = getIconHolder(convertView);
            holder.bindView(position, item);
        }else {
            Holder holder = getHolder(convertView);
            holder.bindView(position, item);
        }
        return convertView;
    }

    /**
     * Creates the holder on the first bind of a view and caches it in the view's tag, so later
     * binds of the recycled view skip the findViewById lookups. The other two holder getters
     * follow the same pattern.
     */
    public Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (null == holder) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public MoPictureHolder getNoPictureHolder(View view) {
        MoPictureHolder holder = (MoPictureHolder) view.getTag();
        if (null == holder) {
            holder = new MoPictureHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public IconHolder getIconHolder(View view){
        IconHolder holder = (IconHolder)view.getTag();
        if(null == holder){
            holder = new IconHolder(view);
            view.setTag(holder);
        }

        return holder;
    }

    /**
     * Binds the normal layout: category header, title and content with keyword highlighting, an
     * optional picture, the foot line and the "more" footer.
     */
    private class Holder {
        TextView tvCategory;
        LinearLayout layoutMore;
        View lineGrey;
        TextView tvTitle;
        TextView tvContent;
        TextView tvLocation;
        TextView tvTime;
        ImageView leftImg;
        ImageView rightImg;
        NetworkImageView img;
        LinearLayout footLayout;
        /**
         * Looks up every child view once per inflated row; the fields are reused for each later
         * bind of the same recycled view.
         */
        public Holder(View view) {
            this.tvCategory = view.findViewById(R.id.tv_category);
            this.layoutMore = view.findViewById(R.id.layout_more);
            this.lineGrey = view.findViewById(R.id.line_grey);
            this.tvTitle = view.findViewById(R.id.tv_title);
            this.tvContent = view.findViewById(R.id.tv_content);
            this.tvLocation = view.findViewById(R.id.tv_location);
            this.tvTime = view.findViewById(R.id.tv_time);
            this.leftImg = view.findViewById(R.id.img_left);
            this.rightImg = view.findViewById(R.id.img_right);
            this.img = view.findViewById(R.id.img);
            // Applied once per holder, so every later load into this image view uses the same
            // config.
            this.img.setConfig(new NetworkImageView.Config(1));
            this.footLayout = view.findViewById(R.id.footLayout);
        }

        public void bindView(int position, final SearchResultDto data){
            // With no item there is nothing to bind, so the row keeps its previous texts,
            // visibilities and listener.
            if (data == null) {
                return;
            }

            // Each visibility is set in both branches because rows are recycled, so a header shown
            // for one item would otherwise stay visible for the next. The grey divider is hidden
            // at position 0, the top of the list.
            if (data.isShowHeader()) {
                tvCategory.setVisibility(View.VISIBLE);
                lineGrey.setVisibility(View.VISIBLE);
                if (position == 0) {
                    lineGrey.setVisibility(View.GONE);
                }
            } else {
                tvCategory.setVisibility(View.GONE);
                lineGrey.setVisibility(View.GONE);
            }

            if (data.isShowFooter()) {
                layoutMore.setVisibility(View.VISIBLE);
            } else {
                layoutMore.setVisibility(View.GONE);
            }

            // Tags are stripped before highlighting so that match offsets refer to the displayed
            // text. When keywordHighlight returns null, for example with no keyword set, the plain
            // stripped text is shown instead.
            if (data.getSubject() != null) {
                SpannableStringBuilder ssTitle = keywordHighlight(mKeyword, StringUtils.stripTags(data.getSubject()));
                tvTitle.setText(ssTitle != null ? ssTitle : StringUtils.stripTags(data.getSubject()), TextView.BufferType.SPANNABLE);
            } else {
                tvTitle.setText("");
            }

            if (data.getContent() != null) {
                SpannableStringBuilder ssContent = keywordHighlight(mKeyword, StringUtils.stripTags(data.getContent()));
                tvContent.setText(ssContent != null ? ssContent : StringUtils.stripTags(data.getContent()), TextView.BufferType.SPANNABLE);
            } else {
                tvContent.setText("");
            }

            // Hiding the picture when there is no URL keeps a recycled row from showing another
            // item's image.
            if (!Utils.isNullString(data.getIconUrl())) {
                img.setVisibility(View.VISIBLE);
                RequestManager.applyPortrait(img, data.getIconUrl());
            } else {
                img.setVisibility(View.GONE);
            }

            bindFootView(footLayout, leftImg, tvLocation, rightImg, tvTime, data);

            tvCategory.setText(data.getSearchTypeName() == null ? " " : data.getSearchTypeName());
            // The listener is replaced on every bind, so the footer of a recycled row opens the
            // details list for the current item's content type, with the current keyword.
            layoutMore.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    SearchDetailsListActivity.actionActivity(mContext, mKeyword, data.getContentType(), "");
                }
            });
        }
    }

    /**
     * Binds the layout without a picture the same way Holder does, minus the image view.
     */
    private class MoPictureHolder {
        TextView tvCategory;
        LinearLayout layoutMore;
        View lineGrey;
        TextView tvTitle;
        TextView tvContent;
        TextView tvLocation;
        TextView tvTime;
        ImageView leftImg;
        ImageView rightImg;
        LinearLayout footLayout;
        public MoPictureHolder(View view) {
            this.tvCategory = view.findViewById(R.id.tv_category);
            this.layoutMore = view.findViewById(R.id.layout_more);
            this.lineGrey = view.findViewById(R.id.line_grey);
            this.tvTitle = view.findViewById(R.id.tv_title);
            this.tvContent = view.findViewById(R.id.tv_content);
            this.tvLocation = view.findViewById(R.id.tv_location);
            this.tvTime = view.findViewById(R.id.tv_time);
            this.leftImg = view.findViewById(R.id.img_left);
            this.rightImg = view.findViewById(R.id.img_right);
            this.footLayout = view.findViewById(R.id.footLayout);
        }

        public void bindView(int position, final SearchResultDto data) {
            if (data == null) {
                return;
            }

            if (data.isShowHeader()) {
                tvCategory.setVisibility(View.VISIBLE);
                lineGrey.setVisibility(View.VISIBLE);
                if (position == 0) {
                    lineGrey.setVisibility(View.GONE);
                }
            } else {
                tvCategory.setVisibility(View.GONE);
                lineGrey.setVisibility(View.GONE);
            }

            if (data.isShowFooter()) {
                layoutMore.setVisibility(View.VISIBLE);
            } else {
                layoutMore.setVisibility(View.GONE);
            }

            if (data.getSubject() != null) {
                SpannableStringBuilder ssTitle = keywordHighlight(mKeyword, StringUtils.stripTags(data.getSubject()));
                tvTitle.setText(ssTitle != null ? ssTitle : StringUtils.stripTags(data.getSubject()), TextView.BufferType.SPANNABLE);
            } else {
                tvTitle.setText("");
            }

            if (data.getContent() != null) {
                SpannableStringBuilder ssContent = keywordHighlight(mKeyword, StringUtils.stripTags(data.getContent()));
                tvContent.setText(ssContent != null ? ssContent : StringUtils.stripTags(data.getContent()), TextView.BufferType.SPANNABLE);
            } else {
                tvContent.setText("");
            }

            bindFootView(footLayout, leftImg, tvLocation, rightImg, tvTime, data);

            tvCategory.setText(data.getSearchTypeName() == null ? " " : data.getSearchTypeName());
            layoutMore.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    SearchDetailsListActivity.actionActivity(mContext, mKeyword, data.getContentType(), "");
                }
            });
        }
    }

    /**
     * Fills the foot row from the JSON footnote, parsed according to the content type. With no
     * footnote, no content type or an unknown type, the foot row is hidden.
     */
    private void bindFootView(LinearLayout parentLayout, ImageView imageLeft, TextView leftTextTip, ImageView imageRight, TextView rightTextTip, SearchResultDto dto) {
        // The null check on the content type must come before the switch, because switching on a
        // null String throws a NullPointerException.
        if (dto == null || dto.getFootnoteJson() == null || dto.getContentType() == null) {
            parentLayout.setVisibility(View.GONE);
            return;
        }

        // Each known type sets its own pair of icons and parses the footnote into its own model.
        // It shows the foot row only when at least one of its two texts is non-empty. If parsing
        // yields null, the texts and the row's visibility keep what they had from the previous
        // bind.
        switch (dto.getContentType()) {
            case "topic":
                // Both icons are made visible first and then hidden per empty text below, so state
                // left by a recycled row is reset before use.
                imageLeft.setVisibility(View.VISIBLE);
                imageRight.setVisibility(View.VISIBLE);
                imageLeft.setImageResource(R.drawable.ic_author);
                imageRight.setImageResource(R.drawable.ic_time);
                TopicFoot topicFoot = GsonHelper.fromJson(dto.getFootnoteJson(), TopicFoot.class);
                if (topicFoot != null) {
                    String authorStr = topicFoot.getCreatorNickName();
                    String timeStr = topicFoot.getCreateTime();
                    if (!TextUtils.isEmpty(authorStr)) {
                        leftTextTip.setText(authorStr);
                        imageLeft.setVisibility(View.VISIBLE);
                    } else {
                        leftTextTip.setText("");
                        // An empty author keeps its icon's space with INVISIBLE, so the time stays
                        // in place. An empty time drops its icon with GONE in this branch, while
                        // the other types use INVISIBLE.
                        imageLeft.setVisibility(View.INVISIBLE);
                    }

                    if (!TextUtils.isEmpty(timeStr)) {
                        rightTextTip.setText(timeStr);
                        imageRight.setVisibility(View.VISIBLE);
                    } else {
                        rightTextTip.setText("");
                        imageRight.setVisibility(View.GONE);
                    }

                    // The whole foot row is hidden only when both texts are empty; a single
                    // non-empty text keeps it visible.
                    if (TextUtils.isEmpty(authorStr) && TextUtils.isEmpty(timeStr)) {
                        parentLayout.setVisibility(View.GONE);
                    } else {
                        parentLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Activities show the location icon and location on the left and the start time on the
            // right.
            case "activity":
                imageLeft.setVisibility(View.VISIBLE);
                imageRight.setVisibility(View.VISIBLE);
                imageLeft.setImageResource(R.drawable.ic_locate);
                imageRight.setImageResource(R.drawable.ic_time);
                ActivityFoot activityFoot = GsonHelper.fromJson(dto.getFootnoteJson(), ActivityFoot.class);
                if (activityFoot != null) {
                    String locateStr = activityFoot.getLocation();
                    String timeStr = activityFoot.getStartTime();
                    if (!TextUtils.isEmpty(locateStr)) {
                        leftTextTip.setText(locateStr);
                        imageLeft.setVisibility(View.VISIBLE);
                    } else {
                        leftTextTip.setText("");
                        imageLeft.setVisibility(View.INVISIBLE);
                    }

                    if (!TextUtils.isEmpty(timeStr)) {
                        rightTextTip.setText(timeStr);
                        imageRight.setVisibility(View.VISIBLE);
                    } else {
                        rightTextTip.setText("");
                        imageRight.setVisibility(View.INVISIBLE);
                    }

                    if (TextUtils.isEmpty(locateStr) && TextUtils.isEmpty(timeStr)) {
                        parentLayout.setVisibility(View.GONE);
                    } else {
                        parentLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Polls read the same creator and creation-time fields and use the same icons as
            // topics.
            case "poll":
                imageLeft.setVisibility(View.VISIBLE);
                imageRight.setVisibility(View.VISIBLE);
                imageLeft.setImageResource(R.drawable.ic_author);
                imageRight.setImageResource(R.drawable.ic_time);
                PollFoot pollFoot = GsonHelper.fromJson(dto.getFootnoteJson(), PollFoot.class);
                if (pollFoot != null) {
                    String authorStr = pollFoot.getCreatorNickName();
                    String timeStr = pollFoot.getCreateTime();
                    if (!TextUtils.isEmpty(authorStr)) {
                        leftTextTip.setText(authorStr);
                        imageLeft.setVisibility(View.VISIBLE);
                    } else {
                        leftTextTip.setText("");
                        imageLeft.setVisibility(View.INVISIBLE);
                    }

                    if (!TextUtils.isEmpty(timeStr)) {
                        rightTextTip.setText(timeStr);
                        imageRight.setVisibility(View.VISIBLE);
                    } else {
                        rightTextTip.setText("");
                        imageRight.setVisibility(View.INVISIBLE);
                    }

                    if (TextUtils.isEmpty(authorStr) && TextUtils.isEmpty(timeStr)) {
                        parentLayout.setVisibility(View.GONE);
                    } else {
                        parentLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case "news":
                imageLeft.setVisibility(View.VISIBLE);
                imageRight.setVisibility(View.VISIBLE);
                imageLeft.setImageResource(R.drawable.ic_author);
                imageRight.setImageResource(R.drawable.ic_time);
                NewsFoot newsFoot = GsonHelper.fromJson(dto.getFootnoteJson(), NewsFoot.class);
                if (newsFoot != null) {
                    // The left text joins author and source with five spaces, and each part drops
                    // out when null. Author "A" and source "B" give "A     B". Author "A" with no
                    // source gives "A     ", which still counts as non-empty. With both null the
                    // text is empty and its icon is hidden.
                    String authorStr = (newsFoot.getAuthor() == null ? "" : newsFoot.getAuthor() + "     ") + (newsFoot.getSourceDesc() == null ? "" : newsFoot.getSourceDesc());
                    String timeStr = newsFoot.getCreateTime();
                    if (!TextUtils.isEmpty(authorStr)) {
                        leftTextTip.setText(authorStr);
                        imageLeft.setVisibility(View.VISIBLE);
                    } else {
                        leftTextTip.setText("");
                        imageLeft.setVisibility(View.INVISIBLE);
                    }

                    if (!TextUtils.isEmpty(timeStr)) {
                        rightTextTip.setText(timeStr);
                        imageRight.setVisibility(View.VISIBLE);
                    } else {
                        rightTextTip.setText("");
                        imageRight.setVisibility(View.INVISIBLE);
                    }

                    if (TextUtils.isEmpty(authorStr) && TextUtils.isEmpty(timeStr)) {
                        parentLayout.setVisibility(View.GONE);
                    } else {
                        parentLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;

            default:
                parentLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns a copy of target in which each non-overlapping, case-sensitive occurrence of
     * keywords gets two spans: a ClickableSpan whose click does nothing and whose drawing drops
     * the underline, and a colour from R.color.sdk_color_020. Returns null when Utils.isNullString
     * reports either string, and the callers then show plain text.
     */
    private SpannableStringBuilder keywordHighlight(String keywords, String target) {
        if (Utils.isNullString(keywords) || Utils.isNullString(target)) {
            return null;
        }

        int startPosition = 0;
        int start = 0;
        int end = 0;
        SpannableStringBuilder ssb = new SpannableStringBuilder(target);

        // Each pass searches from start, just past the previous match. For keyword "ab" in
        // "xabyab", the first pass finds 1 and spans 1 to 3, and start becomes 3. The second finds
        // 4 and spans 4 to 6, and start becomes 6. The third finds nothing and the loop breaks.
        while (startPosition >= 0) {
            startPosition = target.indexOf(keywords, start);
            end = startPosition + keywords.length() ;
            // A negative indexOf result means no further match, so the loop ends here before any
            // span is added.
            if (startPosition > end || target.indexOf(keywords, start) < 0) {
                break;
            }

            // Advancing start past the whole keyword, not by one character, keeps the loop moving
            // and prevents overlapping matches: "aa" in "aaa" is highlighted once, at 0 to 2.
            start = target.indexOf(keywords, start) + keywords.length();

            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, startPosition, end, 0);

            // The colour is looked up per match through Resources.getColor using the adapter's
            // context.
            ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.sdk_color_020)), startPosition, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    // Strips <em></em> tags and highlights the text they enclosed.
    private SpannableStringBuilder keywordHighlight(String target) {
        // Spans are placed in the tag-free text, so every position found in target must be shifted
        // left by the length of the tags removed before it.
        if (Utils.isNullString(target)) {
            return null;
        }

        int startPosition = 0;
        int start = 0;
        int end = 0;
        int loopCount = 0;
        int extra;
        String em = "<em>";
        String em1 = "</em>";
        // All tags are removed up front, so ssb holds the display text, and each span index below
        // is converted from target coordinates into this shorter string.
        String htmlText = target.replace(em, "");
        htmlText = htmlText.replace(em1, "");
        SpannableStringBuilder ssb = new SpannableStringBuilder(htmlText);

        while (startPosition >= 0) {
            // Offset of the tags already removed before this match
            extra = (em.length() + em1.length()) * loopCount;
            // Worked example: "a<em>bc</em>d<em>e</em>" is displayed as "abcde". In the first
            // pass, extra is 0, and <em> at 1 with </em> at 7 give a span from 1 to 3 ("bc");
            // start moves to 12. In the second pass, extra is 9, and <em> at 13 with </em> at 18
            // give 4 and 18 - 4 - 9 = 5, which spans "e".
            startPosition = target.indexOf(em, start) - extra;
            end = target.indexOf(em1, start) - em.length() - extra;
            // Once no <em> remains, indexOf returns -1 and the second test ends the loop before
            // any span is set. In the example, the third pass computes startPosition -19 and end
            // -23.
            if (startPosition > end || target.indexOf(em, start) < 0) {
                break;
            }

            loopCount++;
            // The next search starts after the closing tag, so each pass consumes one opening and
            // closing pair, and loopCount counts the pairs already removed.
            start = target.indexOf(em1, start) + em1.length();

            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {

                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, startPosition, end, 0);

            ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.sdk_color_020)), startPosition, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return ssb;
    }

    /**
     * Binds the icon layout used for data types 1 and 2: a category header, a name and a picture,
     * with no content text or foot line.
     */
    private class IconHolder {
        TextView tvCategory;
        LinearLayout layoutMore;
        View lineGrey;
        TextView tvName;
        CircleImageView img;
        public IconHolder(View view) {
            this.tvCategory = view.findViewById(R.id.tv_category);
            this.layoutMore = view.findViewById(R.id.layout_more);
            this.lineGrey = view.findViewById(R.id.line_grey);
            this.tvName = view.findViewById(R.id.tv_name);
            this.img = view.findViewById(R.id.img);
            this.img.setConfig(new NetworkImageView.Config(1));
        }

        public void bindView(int position, SearchResultDto dto){

            if (dto == null) {
                return;
            }


            if (dto.isShowHeader()) {
                tvCategory.setVisibility(View.VISIBLE);
                lineGrey.setVisibility(View.VISIBLE);
                if (position == 0) {
                    lineGrey.setVisibility(View.GONE);
                }
            } else {
                tvCategory.setVisibility(View.GONE);
                lineGrey.setVisibility(View.GONE);
            }

            if (dto.isShowFooter()) {
                layoutMore.setVisibility(View.VISIBLE);
            } else {
                layoutMore.setVisibility(View.GONE);
            }

            // Unlike the other holders, the subject is used without stripping tags, and when a
            // keyword exists the highlighted builder is set directly.
            if (!TextUtils.isEmpty(dto.getSubject())) {
                if (TextUtils.isEmpty(mKeyword)) {
                    tvName.setText(dto.getSubject());
                } else {
                    SpannableStringBuilder ssTitle = keywordHighlight(mKeyword, dto.getSubject());
                    tvName.setText(ssTitle, TextView.BufferType.SPANNABLE);
                }
            } else {
                tvName.setText("");
            }

            if (!TextUtils.isEmpty(dto.getIconUrl())) {
                img.setVisibility(View.VISIBLE);
                RequestManager.applyPortrait(img, dto.getIconUrl());
            } else {
                img.setVisibility(View.GONE);
            }
            // Here an empty category name, not only a null one, is replaced with a single space.
            tvCategory.setText(TextUtils.isEmpty(dto.getSearchTypeName()) ? " " : dto.getSearchTypeName());
            // As in the other holders, the listener is reset on each bind so that it captures this
            // dto.
            layoutMore.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    SearchDetailsListActivity.actionActivity(mContext, mKeyword, dto.getContentType(), "");
                }
            });
        }
    }
}
