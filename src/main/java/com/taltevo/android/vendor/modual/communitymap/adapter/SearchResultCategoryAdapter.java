/*
 * Shows grouped search results in a ListView, where each SearchResultDTO row may carry a category
 * header, a title, body content and a "more" footer. getView recycles rows and caches a Holder in
 * each view's tag. Holder.bindView fills the row and colors every occurrence of the current
 * keyword in the title and content through the three-argument keywordHighlight. setKeyWord stores
 * the keyword that binding and the footer click read, so it should be set before the list is
 * redrawn. The footer opens SearchSettledEnterpriseActivity with that keyword and the row's
 * content type.
 */
package com.taltevo.android.vendor.modual.communitymap.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.communitymap.activity.SearchSettledEnterpriseActivity;
import com.taltevo.android.vendor.modual.communitymap.model.SearchResultDTO;

import java.util.ArrayList;
import java.util.List;

public class SearchResultCategoryAdapter extends BaseAdapter {
    /**
     * Replaced by the constructor argument. A null list makes getCount return 0 and getItem return
     * null.
     */
    private List<SearchResultDTO> mData = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Read at bind time for highlighting and at tap time by the footer. While it is missing,
     * titles are shown as plain text.
     */
    private String mKeyWord;

    public SearchResultCategoryAdapter(Context context, List<SearchResultDTO> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }


    /**
     * Does not notify the list itself, so rows already on screen keep their old highlighting until
     * they are bound again.
     */
    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public SearchResultDTO getItem(int position) {
        // With a non-null list, an out-of-range position throws just as List.get does.
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_search_result_park_map, parent, false);
        }
        SearchResultDTO dto = getItem(position);
        Holder holder = getHolder(convertView);
        holder.bindView(position, dto);
        return convertView;
    }

    public Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    /**
     * 关键字高亮（按&lt;em&gt;标签）
     * @param str
     */
    private SpannableStringBuilder keywordHighlight(final Context context, String str) {
        if (!Utils.isNullString(str)) {
            String showStr, startStr, endStr;
            int count, endPosition, afterI;
            startStr = "<em>";
            endStr = "</em>";
            endPosition = 0;
            count = 0;
            afterI = 0;
            showStr = str.replace(startStr, "").replace(endStr, "");
            SpannableStringBuilder ssb = new SpannableStringBuilder(showStr);
            while (endPosition >= 0) {
                endPosition = str.indexOf(startStr, afterI) - (startStr.length() + endStr.length()) * count;
                int skyPosition = str.indexOf(endStr, afterI) - startStr.length() - (startStr.length() + endStr.length()) * count;
                if (endPosition > skyPosition || str.indexOf(startStr, afterI) < 0) {
                    break;
                }
                count++;
                afterI = str.indexOf(endStr, afterI) + endStr.length();

                ssb.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false); // 去除超链接的下划线
                    }

                    @Override
                    public void onClick(View widget) {

                    }


                }, endPosition, skyPosition, 0);

                ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sdk_color_020)),
                        endPosition, skyPosition,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return ssb;
        }
        return null;
    }


    /**
     * 关键字高亮
     * @param str
     * @param content
     */
    private SpannableStringBuilder keywordHighlight(final Context context, String str, String content) {
        // Returns null when either the keyword or the content is missing, and callers then fall
        // back to plain text. Otherwise it scans left to right: each indexOf starts at afterI, the
        // match range [start, start + length) is spanned, and afterI moves past the match, so
        // matches never overlap. For example, "ab" in "xabyab" colors [1,3) and [4,6), while "aa"
        // in "aaa" colors only [0,2).
        if (!Utils.isNullString(str) && !Utils.isNullString(content)) {
            int endPosition, afterI;
            endPosition = 0;
            afterI = 0;
            SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            while (endPosition >= 0) {
                endPosition = content.indexOf(str, afterI);
                int skyPosition = endPosition + str.length();
                // The loop stops once indexOf finds no further occurrence after afterI.
                if (endPosition > skyPosition || content.indexOf(str, afterI) < 0) {
                    break;
                }
                afterI = content.indexOf(str, afterI) + str.length();

                // Each match gets two spans over the same range: a ClickableSpan whose underline
                // is turned off, and a color span in sdk_color_020.
                ssb.setSpan(new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false); // 去除超链接的下划线
                    }

                    @Override
                    public void onClick(View widget) {

                    }


                }, endPosition, skyPosition, 0);

                ssb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.sdk_color_020)),
                        endPosition, skyPosition,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return ssb;
        }
        return null;
    }

    /**
     * Caches the five views of one list_item_search_result_park_map row; getHolder creates it once
     * per view.
     */
    private class Holder {
        TextView tvCategory;
        View lineGrey;
        TextView tvTitle;
        TextView tvContent;
        TextView layoutMore;

        public Holder(View view) {
            tvCategory = (TextView) view.findViewById(R.id.tv_category);
            lineGrey = view.findViewById(R.id.line_grey);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvContent = (TextView) view.findViewById(R.id.tv_content);
            layoutMore = (TextView) view.findViewById(R.id.layout_more);
        }

        public void bindView(int position, final SearchResultDTO dto) {
            if (dto != null) {
                // The header and grey line appear only on rows flagged isShowHeader, and on
                // position 0 the grey line is hidden, so no separator sits above the first header.
                if (dto.isShowHeader) {
                    tvCategory.setVisibility(View.VISIBLE);
                    lineGrey.setVisibility(View.VISIBLE);
                    if (position == 0) {
                        lineGrey.setVisibility(View.GONE);
                    }
                } else {
                    tvCategory.setVisibility(View.GONE);
                    lineGrey.setVisibility(View.GONE);
                }
                if (dto.isShowFooter) {
                    layoutMore.setVisibility(View.VISIBLE);
                } else {
                    layoutMore.setVisibility(View.GONE);
                }
                // The title is highlighted only when a keyword is set. A missing subject clears
                // the text left on a recycled row.
                if (!Utils.isNullString(dto.subject)) {
                    if (!Utils.isNullString(mKeyWord)) {
                        SpannableStringBuilder ssTitle = keywordHighlight(mContext, mKeyWord, dto.subject);
                        tvTitle.setText(ssTitle, TextView.BufferType.SPANNABLE);
                    } else {
                        tvTitle.setText(dto.subject);
                    }
                } else {
                    tvTitle.setText("");
                }
                if (!Utils.isNullString(dto.content)) {
                    // Called even without a keyword; it then returns null, and the raw content is
                    // shown unhighlighted.
                    SpannableStringBuilder ssContent = keywordHighlight(mContext, mKeyWord, dto.content);
                    tvContent.setText(ssContent != null ? ssContent : dto.content, TextView.BufferType.SPANNABLE);
                    tvContent.setVisibility(View.VISIBLE);
                } else {
                    // Content is hidden rather than cleared, so a recycled row with no content
                    // shows no leftover text.
                    tvContent.setVisibility(View.GONE);
                }
                tvCategory.setText(Utils.isNullString(dto.category) ? " " : dto.category);
                //事件监听
                layoutMore.setOnClickListener(new MildClickListener() {
                    @Override
                    public void onMildClick(View v) {
                        // mKeyWord is read when the footer is tapped, not when the row is bound,
                        // so a later setKeyWord call affects rows already shown. dto is the one
                        // captured at bind time.
                        SearchSettledEnterpriseActivity.actionActivity(mContext, null, mKeyWord, dto.contentType);
                    }
                });
            }
        }
    }
}
