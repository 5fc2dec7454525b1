/*
 * Shows a cascading set of selection columns side by side in a horizontal RecyclerView, where each
 * column is a ListView of rows from one SectionList. Callers add columns with addSectionList,
 * which puts the newest column at index 0, then call updateUI to rebind and scroll back to it. The
 * column list, the tallest-column size, the column height and the column count are shared state
 * between the outer view, its adapter and every row adapter. A row click moves the highlight
 * inside its column and reports the new and previous items to the RefreshSectionListener.
 * removeFrom trims the columns that come after a clicked column.
 */
package com.taltevo.android.contacts.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.contacts.widget.module.SectionList;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.rest.organization.OrganizationTreeDTO;

import java.util.ArrayList;
import java.util.List;

public class SectionSelectView<T> {
    private static final String TAG = "SectionSelectView";
    /**
     * 默认展示3列
     */
    private static final int DEF_RANK = 3;

    /**
     * Index 0 holds the most recently added column; each addSectionList call pushes older columns
     * to higher indices.
     */
    private List<SectionList> mDataList = new ArrayList<SectionList>();

    private Context mContext;
    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter mRvAdapter;

    private RefreshSectionListener mRefreshSectionListener;

    /**
     * 展示的最大列数
     */
    private int mMaxColumn ;
    /**
     * 最多一列的item总数， 用于WRAPCONTENT的情况
     */
    private int mMaxSize ;
    /**
     * 屏幕的宽度
     */
    private int mWidth;
    /**
     *  屏幕的高度 展示区域是屏幕剩下的 高度
     */
    private int mHeight;
    /**
     * Height given to the RecyclerView and to each column's ListView; it is 0 while there are no
     * columns.
     */
    private int mRecyclerViewHeight;
    /**
     * Height of one row (44 dp), used both for each row and for the wrap-content estimate.
     */
    private int mSectionItemHeight;
    private int mSectionItemPaddingLeft;
    /**
     * Only changed by expand and collapse; the class reads it nowhere else.
     */
    private boolean isExpand = false;
    private boolean mIsWrapContent;
    public SectionSelectView(Context context) {
        mContext = context;
        mWidth = StaticUtils.getDisplayWidth();
        mHeight = StaticUtils.getDisplayHeight() - StaticUtils.dpToPixel(150);
        mSectionItemHeight = StaticUtils.dpToPixel(44);
        mSectionItemPaddingLeft = StaticUtils.dpToPixel(16);
        // The RecyclerView must exist before the height step, which may write layout params onto
        // it.
        initRecyclerView();
        initRecyclerViewHeight();
    }

    /**
     * Works out the column height: the full mHeight, or in wrap-content mode the smaller of
     * mHeight and the tallest column's rows. For example, a 6-row column with 44 dp rows asks for
     * 264 dp and gets it when mHeight is larger. An empty list sets 0 and leaves the view's params
     * untouched.
     */
    private void initRecyclerViewHeight() {
        if (mDataList.size() == 0){
            mRecyclerViewHeight = 0;
        }else {
            int height = mHeight;
            if (mIsWrapContent){
                int wrapHeight = mMaxSize * mSectionItemHeight;
                if (height > wrapHeight){
                    mRecyclerViewHeight = wrapHeight;
                }else {
                    mRecyclerViewHeight = height;
                }
            }else {
                mRecyclerViewHeight = height;
            }
            ViewGroup.LayoutParams lp = mRecyclerView.getLayoutParams();
            // The height is only written to the view when it already has layout params; otherwise
            // it is just stored, and the adapter still applies it to each column.
            if (lp != null) {
                lp.width = mWidth;
                lp.height = mRecyclerViewHeight;
                mRecyclerView.setLayoutParams(lp);
            }
        }
    }

    private void initRecyclerView(){
        //初始化RecyclerView
        mRecyclerView = (RecyclerView) LayoutInflater.from(mContext).inflate(R.layout.view_recycler_view, null);
        mRecyclerView.setHorizontalScrollBarEnabled(false);
        // Adds 1 px before each column and draws a full-height divider line in that gap, using
        // each child's current x position.
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                Paint paint = new Paint();
                paint.setColor(ContextCompat.getColor(mContext, R.color.sdk_color_003));
                int childCount = parent.getChildCount();
                int height = parent.getHeight();
                for (int i = 0; i < childCount; i++){
                    View view = parent.getChildAt(i);
                    c.drawLine(view.getX() - 1, 0, view.getX() - 1, height, paint);
                }
            }
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = 1;
            }
        });
        // Reverse layout starts at the opposite edge, so column 0, the newest, sits at the
        // layout's start and scrollToPosition(0) brings it into view.
        LinearLayoutManager llm = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, true);
        mRecyclerView.setLayoutManager(llm);
        mRvAdapter = new RecyclerViewAdapter();
        mRecyclerView.setAdapter(mRvAdapter);
    }

    public void setRefreshSectionListener(RefreshSectionListener listener){
        mRefreshSectionListener = listener;
    }

    /**
     * Drops all columns without notifying the adapter or recomputing height; updateUI is needed to
     * redraw.
     */
    public void clear(){
        mDataList.clear();
    }

    /**
     * Finds the first column containing dto and removes every column before it, from the highest
     * index down so lower indices stay valid. With columns [C, B, A] and dto in A, B and then C
     * are removed and C is returned. It returns null when dto is in column 0 or absent. The
     * adapter is not notified.
     */
    public SectionList removeFrom(OrganizationTreeDTO dto){
        int size = mDataList.size();
        SectionList sectionList;
        List<OrganizationTreeDTO> dtoList;
        for (int i = 0; i < size; i++){
            sectionList = mDataList.get(i);
            dtoList = sectionList.dtoList;
            if (dtoList.contains(dto)){
                for (int j = i - 1; j >= 0; j--){
                    sectionList = mDataList.remove(j);
                    if (j == 0){
                        return sectionList;
                    }
                }
                break;
            }
        }
        return null;
    }

    public RecyclerView getRecyclerView(){
        return mRecyclerView;
    }

    public void setNestedScrollingEnabled(boolean enabled){
        mRecyclerView.setNestedScrollingEnabled(enabled);
    }
    public SectionList getItem(int position){
        // Only the upper bound is checked; a negative position reaches List.get.
        return position < mDataList.size() ? mDataList.get(position) : null;
    }
    public int getItemCount(){
        return mRvAdapter.getItemCount();
    }
    /**
     * A null argument is ignored. After inserting, it rescans every column, counting a null
     * dtoList as 0 rows, to raise mMaxSize, then recomputes the height.
     */
    public void addSectionList(SectionList sectionList){
        if (sectionList != null){
            mDataList.add(0, sectionList);
            int size = mDataList.size();
            int tempSize;
            for (int i = 0; i < size; i++){
                sectionList = mDataList.get(i);
                tempSize = sectionList.dtoList == null ? 0 : sectionList.dtoList.size();
                if (tempSize > mMaxSize){
                    mMaxSize = tempSize;
                }
            }
            initRecyclerViewHeight();
        }
    }

    /**
     * The horizontal scroll bar is off while the list jumps back to column 0 and comes back 500 ms
     * later.
     */
    public void updateUI(){
        mRvAdapter.notifyDataSetChanged();
        mRecyclerView.setHorizontalScrollBarEnabled(false);
        mRecyclerView.scrollToPosition(0);
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setHorizontalScrollBarEnabled(true);
            }
        }, 500);
    }

    public boolean isExpand(){
        return isExpand;
    }

    /**
     * Scroll bars on the RecyclerView and its visible columns are turned off while it becomes
     * visible and back on after 500 ms.
     */
    public void expand(){
        isExpand = true;
        mRecyclerView.setHorizontalScrollBarEnabled(false);
        final int childCount = mRecyclerView.getChildCount();
        for (int i = 0; i < childCount; i++){
            mRecyclerView.getChildAt(i).setVerticalScrollBarEnabled(false);
        }
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.setHorizontalScrollBarEnabled(true);
                View view;
                // childCount was taken before the delay, so only that many children are turned
                // back on; the null check covers a list that has fewer children by then.
                for (int i = 0; i < childCount; i++){
                    view = mRecyclerView.getChildAt(i);
                    if (view != null){
                        view.setVerticalScrollBarEnabled(true);
                    }
                }
            }
        }, 500);
    }

    public void collapse(){
        isExpand = false;
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * The new mode is not applied here; it takes effect on the next addSectionList or setHeight.
     */
    public void setIsWrapContent(boolean isWrapContent){
        this.mIsWrapContent = isWrapContent;
    }

    public void setHeight(int height){
        mHeight = height;
        initRecyclerViewHeight();
    }
    /**
     * Wraps one column: the item view must be a ListView, and each holder owns the row adapter
     * bound to that list.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder{
        private ListView listview;
        private ListViewAdapter listviewAdapter;
        private RecyclerViewHolder(View itemView) {
            super(itemView);
            listview = (ListView) itemView;
            listviewAdapter = new ListViewAdapter(listview);
            listview.setAdapter(listviewAdapter);
        }

        private void bindView(SectionList section){
            listviewAdapter.setData(section);
            listview.setBackgroundColor(section.listBackgroundColor);
        }

    }
    private class RecyclerViewAdapter extends RecyclerView.Adapter{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Dividers are turned off because rows are drawn edge to edge with their own
            // backgrounds.
            ListView lv = new ListView(mContext);
            lv.setDividerHeight(0);
            return new RecyclerViewHolder(lv);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SectionList sectionList = mDataList.get(position);
            final RecyclerViewHolder vh = (RecyclerViewHolder) holder;
            int size = mDataList.size();
            // Up to three columns share the width evenly; with more, each stays at a third and the
            // rest scroll horizontally.
            if (size > DEF_RANK) {
                mMaxColumn = DEF_RANK;
            } else {
                mMaxColumn = size;
            }
            // One pixel less than the share leaves room for the decoration's 1 px gap. On a 1080
            // px screen, two columns get 539 px each, and four or more get 359 px each.
            RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(mWidth / mMaxColumn - 1, mRecyclerViewHeight);
            vh.listview.setLayoutParams(lp);
            vh.bindView(sectionList);
            // Scrolls the column to its stored selection, hiding the vertical scroll bar for 500
            // ms while it jumps.
            if (sectionList.currentSelectedPosition != null){
                vh.listview.setVerticalScrollBarEnabled(false);
                vh.listview.setSelection(sectionList.currentSelectedPosition);
                vh.listview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        vh.listview.setVerticalScrollBarEnabled(true);
                    }
                }, 500);
            }
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
        @Override
        public int getItemViewType(int position) {
            return mDataList.size() > 1 ? (mDataList.size() == 2 ? 2 : 3) : 1;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Supplies the rows of one column; it reports no rows until setData is given a SectionList.
     */
    private class ListViewAdapter extends BaseAdapter {

        private SectionList sectionList;
        private ListView listView;
        /**
         * The row text view that currently shows the highlight, so a click can clear it without
         * rebinding the list.
         */
        private TextView selectedTextView;

        private ListViewAdapter(ListView listView) {
            this.listView = listView;
        }

        @Override
        public int getCount() {
            return sectionList == null ? 0 : sectionList.dtoList.size();
        }

        @Override
        public Object getItem(int position) {
            return sectionList.dtoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ListViewHolder lvh;
            if (convertView == null) {
                // Builds each row as a RelativeLayout whose child 0 is the text and child 1 is a
                // 2×16 dp marker bar; ListViewHolder and the click handler both rely on this child
                // order.
                RelativeLayout root = new RelativeLayout(mContext);
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                root.setGravity(Gravity.CENTER_VERTICAL);
                TextView tv = new TextView(mContext);
                root.addView(tv, rlp);
                View selected = new View(mContext);
                root.addView(selected, rlp);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) selected.getLayoutParams();
                lp.width = StaticUtils.dpToPixel(2);
                lp.height = StaticUtils.dpToPixel(16);
                selected.setLayoutParams(lp);
                selected.setBackgroundColor(ContextCompat.getColor(mContext, R.color.sdk_color_020));

                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setPadding(mSectionItemPaddingLeft, 0, mSectionItemPaddingLeft, 0);
                tv.setMaxLines(1);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setTextSize(14);

                convertView = root;
                lvh = new ListViewHolder(convertView);
                convertView.setTag(lvh);
            } else {
                lvh = (ListViewHolder) convertView.getTag();
            }
            // Row width is the full column share, without the 1 px the column itself gives up.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mWidth / mMaxColumn, mSectionItemHeight);
            lvh.tvSection.setLayoutParams(layoutParams);
            lvh.tvSection.setText(sectionList.getTag(position));
            // Highlights the row matching the stored selection and remembers its text view; all
            // other rows get default colors and a hidden marker.
            if (sectionList.currentSelectedPosition != null
                    && sectionList.currentSelectedPosition == position){
                lvh.tvSection.setBackgroundColor(sectionList.selectedItemColor);
                lvh.tvSection.setTextColor(sectionList.selectedTextColor);
                lvh.selected.setVisibility(View.VISIBLE);
                selectedTextView = lvh.tvSection;
            }else {
                lvh.tvSection.setBackgroundColor(sectionList.defaultItemColor);
                lvh.tvSection.setTextColor(sectionList.defaultTextColor);
                lvh.selected.setVisibility(View.GONE);
            }
            final ListViewHolder holder = lvh;
            lvh.tvSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.setVerticalScrollBarEnabled(false);
                    listView.setSelection(position);
                    // The old selection is captured here, before it is overwritten, so the
                    // listener receives the previous item, or null when there was none.
                    final int tempPosition = sectionList.currentSelectedPosition == null ? -1 : sectionList.currentSelectedPosition;
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.setVerticalScrollBarEnabled(true);
                        }
                    }, 500);
                    // The highlight moves only when no selection exists or it differs from
                    // the clicked row. The listener below fires on every click, including a repeat
                    // click on the same row.
                    if (sectionList.currentSelectedPosition == null
                            || sectionList.currentSelectedPosition != position){
                        if (selectedTextView != null){
                            selectedTextView.setBackgroundColor(sectionList.defaultItemColor);
                            selectedTextView.setTextColor(sectionList.defaultTextColor);
                            ((ViewGroup) selectedTextView.getParent()).getChildAt(1).setVisibility(View.GONE);
                        }
                        holder.tvSection.setBackgroundColor(sectionList.selectedItemColor);
                        holder.tvSection.setTextColor(sectionList.selectedTextColor);
                        holder.selected.setVisibility(View.VISIBLE);
                        sectionList.currentSelectedPosition = position;
                        selectedTextView = holder.tvSection;
                    }
                    if (mRefreshSectionListener != null){
                        mRefreshSectionListener.refresh(sectionList.getItem(position), tempPosition < 0 ? null : sectionList.getItem(tempPosition));
                    }
                }
            });
            return convertView;
        }

        public void setData(SectionList sectionList){
            this.sectionList = sectionList;
        }
    }

    /**
     * Caches the row's text view and marker bar by child index.
     */
    private static class ListViewHolder {
        private RelativeLayout root;
        private TextView tvSection;
        private View selected;

        private ListViewHolder(View view) {
            root = (RelativeLayout) view;
            tvSection = (TextView) root.getChildAt(0);
            selected = root.getChildAt(1);
        }
    }

    /**
     * Receives the newly clicked item first and the previously selected item second; on a repeat
     * click both are the same item.
     */
    public interface RefreshSectionListener<T>{
        void refresh(T currT, T oldT);
    }
}
