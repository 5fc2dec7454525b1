/*
 * Binds news rows from a cursor into inflated news_item views, using a Holder cached on each view.
 * getItem moves the current cursor and builds a News through NewsCache.build. bindView calls
 * getItem for every row. Depending on mTimeWidgetStyle, a row shows its date, its time or both,
 * but only on the first row that carries that label. A row that is checked in the ListView is
 * drawn disabled.
 */
package com.taltevo.android.vendor.modual.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.cache.NewsCache;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.TimeUtils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.news.NewsTopFlag;
import com.taltevo.rest.user.UserLikeType;
import com.taltevo.rest.widget.TimeWidgetStyle;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NewsAdapter extends CursorAdapter {
    private static final String TAG = NewsAdapter.class.getSimpleName();

    /**
     * DATE shows only the date label, TIME shows only the hour-minute label, and any other value
     * shows both together.
     */
    private TimeWidgetStyle mTimeWidgetStyle = TimeWidgetStyle.DATE; //默认用DATE
    /**
     * Maps a label string to the cursor position of the first row bound with it; other rows with
     * the same label hide theirs, so a run of items from one day shows the day once.
     */
    private Map<String, Integer> mTimeFlagMap = new HashMap<>();

    /**
     * Chosen by position modulo 3: positions 0, 3 and 6 get the first drawable, positions 1 and 4
     * get the second, and so on.
     */
    private int[] mTags = new int[] {
            R.drawable.ic_news_tag_1,
            R.drawable.ic_news_tag_2,
            R.drawable.ic_news_tag_3
    };

    private LayoutInflater mInflater;
    private ListView mListView;
    public NewsAdapter(Activity context, ListView listView) {
        // Starts with no cursor and without auto-requery, so the list has no rows until a cursor
        // is supplied to the adapter.
        super(context, (Cursor)null, false);
        mContext = context;
        mListView = listView;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setmTimeWidgetStyle(TimeWidgetStyle timeWidgetStyle) {
        // A null style is ignored and the previous style is kept.
        if (timeWidgetStyle != null)
            mTimeWidgetStyle = timeWidgetStyle;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.news_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // ListView positions count header views, so the cursor position is offset by the header
        // count before checking whether the row is checked.
        view.setEnabled(!mListView.isItemChecked(cursor.getPosition() + mListView.getHeaderViewsCount()));
        News news = getItem(cursor.getPosition());
        Holder holder = getHolder(view);

        // Clearing when row 0 is bound restarts the first-occurrence bookkeeping; otherwise
        // positions recorded for an earlier cursor would keep labels hidden.
        if (cursor.getPosition() == 0) {
            mTimeFlagMap.clear();
        }

        switch (mTimeWidgetStyle) {
            case DATE:
                holder.tvTime.setVisibility(View.GONE);
                int month = TimeUtils.getMonth(news.publishTime);
                int day = TimeUtils.getDayOfMonth(news.publishTime);
                // For a month value of 3 and a day of 5, this builds the label 3月5日.
                String date = month + "月" + day + "日";
                // Example: rows 0 and 1 fall on the same day and row 2 on the next. Row 0 records
                // itself and shows its date, row 1 finds 0 recorded and hides its date, and row 2
                // records itself and shows.
                if (!mTimeFlagMap.containsKey(date))
                    mTimeFlagMap.put(date, cursor.getPosition());
                if (mTimeFlagMap.get(date) == cursor.getPosition()) {
                    holder.tvDate.setVisibility(View.VISIBLE);
                    holder.tvDate.setText(date);
                } else {
                    // INVISIBLE rather than GONE keeps the label's space, so rows stay aligned
                    // whether or not their label shows.
                    holder.tvDate.setVisibility(View.INVISIBLE);
                }
                break;
            case TIME:
                holder.tvDate.setVisibility(View.GONE);
                // The hour-minute text is formatted from a Date built from the Timestamp's
                // milliseconds.
                String time = DateUtils.changeDate2StringHourMinutes(new Date(news.publishTime.getTime()));
                if (!mTimeFlagMap.containsKey(time))
                    mTimeFlagMap.put(time, cursor.getPosition());
                if (mTimeFlagMap.get(time) == cursor.getPosition()) {
                    holder.tvTime.setVisibility(View.VISIBLE);
                    holder.tvTime.setText(time);
                } else {
                    holder.tvTime.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                int defaultMonth = TimeUtils.getMonth(news.publishTime);
                int defaultDay = TimeUtils.getDayOfMonth(news.publishTime);
                String defaultDate = defaultMonth + "月" + defaultDay + "日";
                String defaultTime = DateUtils.changeDate2StringHourMinutes(new Date(news.publishTime.getTime()));
                // The key joins date and time, so rows share a label only when they have both the
                // same day and the same minute.
                String timeFlag = defaultDate + defaultTime;
                if (!mTimeFlagMap.containsKey(timeFlag))
                    mTimeFlagMap.put(timeFlag, cursor.getPosition());
                if (mTimeFlagMap.get(timeFlag) == cursor.getPosition()) {
                    holder.tvDate.setVisibility(View.VISIBLE);
                    holder.tvTime.setVisibility(View.VISIBLE);
                    holder.tvDate.setText(defaultDate);
                    holder.tvTime.setText(defaultTime);
                } else {
                    holder.tvDate.setVisibility(View.INVISIBLE);
                    holder.tvTime.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // A null topFlag counts as not pinned, and the top marker is hidden.
        if (news.topFlag != null && news.topFlag == NewsTopFlag.TOP.getCode())
            holder.tvTop.setVisibility(View.VISIBLE);
        else
            holder.tvTop.setVisibility(View.GONE);
        holder.tvTitle.setText(news.title);
        holder.ivLike.setSelected(news.likeFlag != null && news.likeFlag == UserLikeType.LIKE.getCode());
        // A null like count is shown as 0.
        holder.tvLike.setText(news.likeCount == null ? "0" : (news.likeCount + ""));
        holder.imgTag.setImageResource(mTags[cursor.getPosition()%3]);
        // The cover loads from coverUri, with default_bg as the placeholder.
        RequestManager.applyPortrait(holder.imgCover,
                R.drawable.default_bg, news.coverUri);
    }

    @Override
    public News getItem(int position) {
        // Reads the current cursor on each call and moves it to the requested row, so callers see
        // the cursor left at that position.
        mCursor = getCursor();
        mCursor.moveToPosition(position);
        return NewsCache.build(mCursor);
    }

    @Override
    public long getItemId(int position) {
        News news = getItem(position);
        // Returns 0 when NewsCache.build yields null; otherwise returns CursorAdapter's id for the
        // row.
        return news == null ? 0 : super.getItemId(position);
    }

    private Holder getHolder(View view) {
        // The Holder is stored in the view tag, so the findViewById lookups run once per inflated
        // view and recycled views reuse them.
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public static class Holder {
        ImageView imgTag;
        NetworkImageView imgCover;
        TextView tvTitle;
        TextView tvDate;
        TextView tvTime;
        TextView tvTop;

        ImageView ivLike;
        TextView tvLike;

        public Holder(View view) {
            imgCover = (NetworkImageView)view.findViewById(R.id.img_cover);
            imgCover.setConfig(new NetworkImageView.Config(1));
            imgTag = (ImageView)view.findViewById(R.id.img_tag);
            tvTitle = (TextView)view.findViewById(R.id.tv_title);
            tvDate = (TextView)view.findViewById(R.id.tv_date);
            tvTime = (TextView)view.findViewById(R.id.tv_time);
            ivLike = (ImageView)view.findViewById(R.id.img_like);
            tvLike = (TextView)view.findViewById(R.id.tv_like);
            tvTop = (TextView)view.findViewById(R.id.tv_top);
        }
    }
}
