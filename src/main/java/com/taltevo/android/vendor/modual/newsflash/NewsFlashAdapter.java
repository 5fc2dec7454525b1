/*
 * Binds rows of the news cache cursor to list item views for the news flash screen. newView
 * inflates the row layout, and bindView turns the current cursor row into a News through getItem
 * and fills the row's widgets through a Holder kept in the view's tag. The adapter starts with no
 * cursor; the owning screen supplies and replaces it through changeCursor. Rows that are checked
 * in the given ListView are shown disabled.
 */
package com.taltevo.android.vendor.modual.newsflash;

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
import com.taltevo.android.vendor.modual.newsfeed.News;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.rest.news.NewsTopFlag;
import com.taltevo.rest.user.UserLikeType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class NewsFlashAdapter extends CursorAdapter {

    private static final String TAG = NewsFlashAdapter.class.getSimpleName();

    private Activity mContext;
    private LayoutInflater mInflater;
    private Map<String, Integer> mTimeFlagMap = new HashMap<String, Integer>();
    private ListView mListView;

    public NewsFlashAdapter(Activity context, ListView listView) {
        // Starts with a null cursor and auto-requery off, so rows only appear after the owner
        // calls changeCursor.
        super(context, null, false);
        mContext = context;
        mListView = listView;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return mInflater.inflate(R.layout.news_flash_item, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // ListView positions count header views first, so cursor row 0 sits at list position 1
        // when there is one header; the check must add that offset.
        view.setEnabled(!mListView.isItemChecked(cursor.getPosition() + mListView.getHeaderViewsCount()));

        // getItem moves the adapter's cursor, but here it moves to the position already being
        // bound, so bindView sees the same row.
        News news = getItem(cursor.getPosition());
        Holder holder = getHolder(view);

        // The map is cleared whenever the first row is bound.
        if (cursor.getPosition() == 0) {
            mTimeFlagMap.clear();
        }

        // A null flag or any code other than TOP hides the tag; both branches set visibility
        // because a recycled row keeps whatever state it had before.
        if (news.topFlag != null && news.topFlag.byteValue() == NewsTopFlag.TOP.getCode()) {
            holder.tvTop.setVisibility(View.VISIBLE);
        } else {
            holder.tvTop.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(news.title);
        holder.ivLike.setSelected(news.likeFlag != null && news.likeFlag.byteValue() == UserLikeType.LIKE.getCode());
        // A missing count is shown as "0"; otherwise the number is turned into text by
        // concatenation.
        holder.tvLike.setText(news.likeCount == null ? "0" : news.likeCount + "");

        holder.tvDateTime.setText(DateUtils.changeDate2String3(new Date(news.publishTime.getTime())));

        RequestManager.applyPortrait(holder.imgCover,
                R.drawable.default_bg, news.coverUri);
    }

    @Override
    public News getItem(int position) {
        // Repositions the adapter's own cursor and builds the News from that row, so any caller
        // iterating the same cursor finds it left at this position.
        mCursor = getCursor();
        mCursor.moveToPosition(position);
        return NewsCache.build(mCursor);
    }

    @Override
    public long getItemId(int position) {
        // Builds a full News for every id lookup and uses its hash code as the id instead of a
        // cursor column; a null result maps to 0.
        News news = getItem(position);
        if (news == null) {
            return 0;
        } else {
            return news.hashCode();
        }
    }

    /**
     * Each inflated row gets one Holder on its first bind, and later binds of the recycled view
     * reuse it instead of repeating the view lookups.
     */
    private Holder getHolder(View view) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view);
            view.setTag(holder);
        }
        return holder;
    }

    public static class Holder {
        NetworkImageView imgCover;
        TextView tvTitle;
        ImageView ivLike;
        TextView tvLike;
        TextView tvTop;
        TextView tvDateTime;

        public Holder(View rootView) {
            imgCover = (NetworkImageView) rootView.findViewById(R.id.img_cover);
            imgCover.setConfig(new NetworkImageView.Config(1));
            tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            ivLike = (ImageView) rootView.findViewById(R.id.img_like);
            tvLike = (TextView) rootView.findViewById(R.id.tv_like);
            tvTop = (TextView) rootView.findViewById(R.id.tv_top);
            tvDateTime = (TextView) rootView.findViewById(R.id.tv_datetime);
        }
    }
}
