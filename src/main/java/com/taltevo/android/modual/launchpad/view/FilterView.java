/*
 * Builds a tappable header bar that shows the name of the selected filter item; tapping the header
 * opens a full-width drop-down list of all items. reset replaces the list and selects its first
 * entry. Picking a row in the drop-down updates the header, closes the drop-down and notifies
 * OnFilterChanged. The PopupWindow and its adapter are created lazily in showPopup and discarded
 * on every dismiss through resetPopup, so each opening builds them again. The arrow icon switches
 * between its expanded and collapsed drawables to follow the popup state.
 */
package com.taltevo.android.modual.launchpad.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.Constant;
import com.taltevo.android.forum.ForumHelper;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.imageview.CircleImageView;
import com.taltevo.android.tools.StaticUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterView {

    private ImageView imgDetail;
    private TextView tvDisplayName;
    private Context mContext;
    private View mView;
    /**
     * This same list instance is handed to FilterAdapter, so the in-place clear and addAll in
     * reset reach the adapter without re-binding it.
     */
    private ArrayList<FilterItem> filterItems = new ArrayList<>();
    private FilterItem mCurrentItem;
    private FilterAdapter mAdapter;
    private OnFilterChanged mListener;
    private PopupWindow filterPopupWindow;
    private ListView mListView;
    private View filterView;
    /**
     * Read only when a row Holder is constructed, so a change affects rows built afterwards.
     */
    private boolean avatarVisible = true;

    public FilterView(Context context, OnFilterChanged listener) {
        mContext = context;
        mListener = listener;
        mView = LayoutInflater.from(context).inflate(R.layout.launchpad_layout_filter, null);
        tvDisplayName = (TextView) mView.findViewById(R.id.tv_display_name);
        imgDetail = (ImageView) mView.findViewById(R.id.img_detail);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup();
            }
        });
    }

    public void setAvatarVisible(boolean avatarVisible) {
        this.avatarVisible = avatarVisible;
    }

    public FilterItem getCurrentItem() {
        return mCurrentItem;
    }

    public void reset(List<FilterItem> sItems) {
        // A null or empty list is ignored, and the previous items and selection are kept.
        if (sItems != null && sItems.size() != 0) {
            filterItems.clear();
            filterItems.addAll(sItems);
            mCurrentItem = filterItems.get(0);
            // Closes any open drop-down before the header text changes, and resets the arrow icon.
            resetPopup();
            update();
        }
    }

    private void update() {
        // Assumes mCurrentItem is non-null; both callers set it first.
        tvDisplayName.setText(mCurrentItem.name);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // Dismissing fires the dismiss listener, which discards the popup through resetPopup.
        dismissPopup();
    }

    public View getView() {
        return mView;
    }

    public void show() {
        if (mView != null)
            mView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (mView != null)
            mView.setVisibility(View.GONE);
    }

    public void hideTopDivider() {
        if (mView != null)
            mView.findViewById(R.id.divider_top).setVisibility(View.GONE);
    }

    public void hideBottomDivider() {
        if (mView != null)
            mView.findViewById(R.id.divider_bottom).setVisibility(View.GONE);
    }

    private void showPopup() {
        // Null after every dismiss, so this block runs on every opening.
        if (filterPopupWindow == null) {
            filterView = View.inflate(mContext, R.layout.popup_launchpad_postlistview_filter, null);
            filterPopupWindow = new PopupWindow(filterView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            filterPopupWindow.setTouchable(true);
            filterPopupWindow.setOutsideTouchable(true);
            filterPopupWindow.setAnimationStyle(R.style.Animation_Dialog);
            // A background drawable is set so that touches outside the popup dismiss it; colour 0
            // keeps that background transparent.
            filterPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Every dismiss path, whether an outside touch, a selection or a toggle,
                    // throws the window away and restores the collapsed icon.
                    resetPopup();
                }
            });
            mListView = (ListView) filterView.findViewById(R.id.list_filter);
            mAdapter = new FilterAdapter(mContext, filterItems);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i indexes filterItems through the adapter.
                    mCurrentItem = (FilterItem) mListView.getItemAtPosition(i);
                    update();
                    if (mListener != null) {
                        mListener.onFilterChanged(mCurrentItem);
                    }
                }
            });
        }
        // The content is measured with the display size as an upper bound, and the window width is
        // then forced to the full display width.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(StaticUtils.getDisplayWidth(), View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(StaticUtils.getDisplayHeight(), View.MeasureSpec.AT_MOST);
        filterView.measure(widthMeasureSpec, heightMeasureSpec);
        filterPopupWindow.setWidth(StaticUtils.getDisplayWidth());
        filterPopupWindow.showAsDropDown(mView);
        // Refreshes the rows so the check mark follows mCurrentItem.
        mAdapter.notifyDataSetChanged();
    }

    private void popup() {
        // With no items, a tap does nothing.
        if (filterItems != null && filterItems.size() != 0) {
            if (filterPopupWindow != null && filterPopupWindow.isShowing()) {
                // Tapping while the drop-down is open closes it; the dismiss listener also runs
                // resetPopup.
                filterPopupWindow.dismiss();
                expand(false);
            } else {
                showPopup();
                expand(true);
            }
        }
    }

    private void dismissPopup() {
        if (filterPopupWindow != null) {
            filterPopupWindow.dismiss();
        }
    }

    private void resetPopup() {
        dismissPopup();
        filterPopupWindow = null;
        expand(false);
    }

    public void destroy() {
        // Unlike resetPopup, this does not reset the arrow icon itself, though dismissing a
        // showing popup still fires the listener.
        dismissPopup();
        filterPopupWindow = null;
    }

    private void expand(boolean expand) {
        if (expand) {
            imgDetail.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_expand));
        } else {
            imgDetail.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_collapse));
        }
    }

    class FilterAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<FilterItem> mList = new ArrayList<>();
        /**
         * Read once when the adapter is created.
         */
        private long defaultForumId = ForumHelper.getDefaultForumId();

        public FilterAdapter(Context context, ArrayList<FilterItem> dataSet) {
            mInflater = LayoutInflater.from(context);
            mList = dataSet;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public FilterItem getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            FilterItem item = getItem(position);
            // A null item yields id 0.
            return item == null ? 0 : item.id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_post_filter, parent, false);
            }
            Holder holder = getHolder(convertView);
            FilterItem item = getItem(position);
            holder.tvDisplayName.setText(item.name);
            // Selection is matched by id, so every item sharing the current id is shown as
            // checked.
            if (mCurrentItem != null && mCurrentItem.id == item.id) {
                holder.imgChecked.setVisibility(View.VISIBLE);
                holder.layoutItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.sdk_color_012));
            } else {
                holder.imgChecked.setVisibility(View.GONE);
                holder.layoutItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_white));
            }
            // The default forum id gets a fixed drawable and background, and negative ids get
            // ic_post_all. Any other id loads avatarUrl with a background chosen by position
            // modulo the array length; with four entries, position 5 uses index 1.
            if (item.id == defaultForumId) {
                holder.imgAvatar.setImageResource(R.drawable.default_avatar_forum_community_around);
                holder.imgAvatar.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_community_avatar));
            } else if (item.id < 0) {
                RequestManager.applyPortrait(holder.imgAvatar, R.drawable.ic_post_all, null);
            } else {
                RequestManager.applyPortrait(holder.imgAvatar, Constant.BACKGROUNDS[position % Constant.BACKGROUNDS.length], R.drawable.default_avatar_forum_community_around, item.avatarUrl);
            }
            return convertView;
        }

        class Holder {
            private TextView tvDisplayName;
            private CircleImageView imgAvatar;
            private ImageView imgChecked;
            private LinearLayout layoutItem;

            public Holder(View view) {
                tvDisplayName = (TextView) view.findViewById(R.id.tv_display_name);
                imgAvatar = (CircleImageView) view.findViewById(R.id.img_avatar);
                imgChecked = (ImageView) view.findViewById(R.id.img_checked);
                layoutItem = (LinearLayout) view.findViewById(R.id.layout_item);
                imgAvatar.setVisibility(avatarVisible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * The Holder is cached in the row's tag, so findViewById runs once per row view and
         * recycled views reuse it.
         */
        public Holder getHolder(View view) {
            Holder holder = (Holder) view.getTag();
            if (holder == null) {
                holder = new Holder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }

    /**
     * Plain value type for one entry. data carries an arbitrary payload back to the listener.
     */
    public static class FilterItem {
        public String name;
        public long id;
        public String avatarUrl;
        public Object data;

        public FilterItem(String name, long id, String avatarUrl) {
            this(name, id, avatarUrl, null);
        }

        /**
         * Leaves avatarUrl null, so the adapter passes a null URL when the id is neither the
         * default forum nor negative.
         */
        public FilterItem(String name, long id, Object data) {
            this.name = name;
            this.id = id;
            this.data = data;
        }

        public FilterItem(String name, long id, String avatarUrl, Object data) {
            this.name = name;
            this.id = id;
            this.avatarUrl = avatarUrl;
            this.data = data;
        }
    }

    public interface OnFilterChanged {
        void onFilterChanged(FilterItem item);
    }
}
