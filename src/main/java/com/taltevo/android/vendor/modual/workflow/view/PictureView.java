/*
 * Shows a titled grid of up to nine remote images in three columns, or a text placeholder when
 * there are none. getView lazily inflates the layout and sets up a GridLayoutManager, an offset
 * decoration and the adapter. It then waits for the first layout to size each square cell to a
 * third of the grid width. mUrlList is the one list shared by the constructors, bindData,
 * addUrlList, addUrl, the decoration's row logic, the adapter and the click handler. getView must
 * run before bindData or bindNoTitleData, because both touch the title view directly. Tapping a
 * cell opens the whole list in an image viewer at that index.
 */
package com.taltevo.android.vendor.modual.workflow.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.gallery.module.Image;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;

import java.util.ArrayList;

public class PictureView extends BaseItemView {
    private static final String TAG = PictureView.class.getSimpleName();

    private TextView mTvKey;
    private TextView mTvContent;
    private RecyclerView mRecyclerView;
    private PictureViewAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Backing list for the grid. The constructors, addUrl and addUrlList add entries whatever
     * their value, while bindData only appends entries whose value is non-empty.
     */
    private ArrayList<KeyValue> mUrlList = new ArrayList<>();
    /**
     * Side of each square cell in pixels. It stays 0 until the first global layout sets it in
     * calculateWidth, so cells bound earlier get zero size until the refresh that follows.
     */
    private int mImageViewSize;
    /**
     * Gap between cells in pixels, taken from 10 dp; the decoration splits it into edge margins
     * and inner half-gaps.
     */
    private int mItemSpace = StaticUtils.dpToPixel(10);
    /**
     * Columns per row; the grid manager, the decoration's column and row tests and the cell size
     * all divide by it.
     */
    private int mHorizontalCount = 3;
    /**
     * Applied to the RecyclerView only on API 17 and above, where setLayoutDirection exists;
     * earlier versions keep the default direction.
     */
    private int mLayoutDirection = View.LAYOUT_DIRECTION_RTL;

    public PictureView(Context context) {
        super(context);
    }

    public PictureView(Context context, ArrayList<KeyValue> urlList) {
        this(context);
        if (null != urlList){
            mUrlList.addAll(urlList);
        }
    }

    public PictureView(Context context, ArrayList<KeyValue> urlList, int layoutDirection) {
        this(context);
        if (null != urlList){
            mUrlList.addAll(urlList);
        }
        mLayoutDirection = layoutDirection;
    }

    @Override
    public View getView() {
        if (null == mView){
            mView = LayoutInflater.from(mContext).inflate(R.layout.post_item_picture, null);
            mTvKey = (TextView) mView.findViewById(R.id.tv_keyname);
            mTvContent = (TextView) mView.findViewById(R.id.content);
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mRecyclerView.setLayoutDirection(mLayoutDirection);
            }
            // Off, so the grid does not scroll as a nested child of an enclosing scrolling parent.
            mRecyclerView.setNestedScrollingEnabled(false);
            mGridLayoutManager = new GridLayoutManager(mContext, mHorizontalCount);
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Every cell takes one span, so each full row holds exactly mHorizontalCount
                    // cells.
                    return 1;
                }
            });
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                    super.getItemOffsets(outRect, itemPosition, parent);
                    // With three columns and integer math, space = (mItemSpace * 2 / 3) / 2; for
                    // example, a 30 px gap gives space 10 and margin 20. Column 0 gets the margin
                    // on its left, the last column gets it on its right, and middle cells get
                    // space on both sides.
                    int space = (mItemSpace * (mHorizontalCount-1) / mHorizontalCount) / 2;
                    int margin = space * 2;
                    if(itemPosition % mHorizontalCount == 0){
                        //左边
                        outRect.left = margin;
                    }else if(itemPosition % mHorizontalCount == (mHorizontalCount -1)){
                        //右边
                        outRect.right = margin;
                    }else {
                        outRect.left = space;
                        outRect.right = space;
                    }

                    // The last row is found from the shown cell count, which is capped at 9. With
                    // 5 URLs, the last row starts at ((5-1)/3)*3 = 3.
                    if( (itemPosition / mHorizontalCount) == 0) {
                        //第一行
                        if (mUrlList.size() > mHorizontalCount * 2){
                            // Vertical offsets use the uncapped mUrlList size. Over six URLs means
                            // three rows, so the first row gets a full margin below; four to six
                            // URLs means two rows and half the gap; three or fewer leave it with
                            // no vertical offset.
                            outRect.bottom = margin;
                        }else if (mUrlList.size() > mHorizontalCount){
                            outRect.bottom = mItemSpace / 2;
                        }
                    }else if(itemPosition >= ((parent.getAdapter().getItemCount()-1) / mHorizontalCount) *mHorizontalCount ){
                        //最后一行
                        if(mUrlList.size() > mHorizontalCount * 2){
                            // For the last row the same uncapped count picks a full margin above
                            // when there are over six URLs, otherwise half the gap. With two rows,
                            // each side of the row gap therefore gets half of it.
                            outRect.top = margin;
                        }else{
                            outRect.top = mItemSpace / 2;
                        }
                    }else{
                        // Middle rows only occur when there are three rows, and they get space
                        // above and below.
                        outRect.top = space;
                        outRect.bottom = space;
                    }
                }
            });
            mAdapter = new PictureViewAdapter();
            mRecyclerView.setAdapter(mAdapter);
            // Registered after the adapter is set, because its listener refreshes mAdapter once
            // the width is known.
            calculateWidth();
        }
        return mView;
    }

    @Override
    public void bindData(KeyValue keyValue) {
        if (null != keyValue){
            String key = keyValue.getKey();
            if(!Utils.isNullString(key)){
                // mTvKey is used in both branches, so getView must have run before this.
                mTvKey.setText(key);
            }else {
                // Default title used when Utils.isNullString reports the key as empty.
                mTvKey.setText("图片添加");
            }
            if(!TextUtils.isEmpty(keyValue.getValue())){
                // Each call with a non-empty value appends again, so binding the same KeyValue
                // twice adds a second cell; empty values leave the list unchanged.
                mUrlList.add(keyValue);
            }
        }else{
            // A null keyValue hides the title but still refreshes the grid from the existing list.
            mTvKey.setVisibility(View.GONE);
        }
        if(mUrlList.size() <= 0){
            if(mTvContent != null){
                // Shows the placeholder text in place of the grid when there is nothing to show.
                mTvContent.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mTvContent.setText("无");
            }
        }else{
            if (null != mAdapter){
                mRecyclerView.setVisibility(View.VISIBLE);
                mTvContent.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }else{
                getView();
            }
        }
    }

    /*****************真正提交数据不需要标题name********************/
    public void bindNoTitleData() {
        // Same visibility switch as the end of bindData, but it never adds an entry and always
        // hides the title; like bindData, it needs getView to have run first.
        mTvKey.setVisibility(View.GONE);
        if(mUrlList.size() <= 0){
            if(mTvContent != null){
                mTvContent.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                mTvContent.setText("无");
            }
        }else{
            if (null != mAdapter){
                mRecyclerView.setVisibility(View.VISIBLE);
                mTvContent.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
            }else{
                getView();
            }
        }
    }


    private void calculateWidth() {
        ViewTreeObserver vto = mRecyclerView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so sizing happens only once; later width changes do not resize
                // cells.
                mRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width = mRecyclerView.getWidth();
                // For example, a 900 px wide grid gives 300 px cells.
                mImageViewSize = width / mHorizontalCount;
                // Rebinding applies the new size to cells already laid out at size 0.
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    public class PictureViewAdapter extends RecyclerView.Adapter{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,  int viewType) {
            // The image view itself is the item view, with no wrapping layout.
            NetworkImageView imageView = new NetworkImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new PictureViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            PictureViewHolder mHolder = (PictureViewHolder)holder;
            //设置每次大小
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(mImageViewSize, mImageViewSize);
            // The params are rebuilt on every bind because mImageViewSize changes from 0 once
            // calculateWidth runs.
            mHolder.mNetworkImageView.setLayoutParams(layoutParams);
            final KeyValue keyValue = mUrlList.get(position);
            ((PictureViewHolder) holder).bindData(keyValue);
            //设置点击事件
            mHolder.mNetworkImageView.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // The viewer gets every entry's value, not only the nine shown, and starts at
                    // the tapped position; with 12 URLs, tapping cell 2 opens a 12-image list at
                    // index 2.
                    ArrayList<Image> images = new ArrayList<>();
                    int size = mUrlList.size();
                    for (int i = 0; i < size; i++) {
                        images.add(new Image(mUrlList.get(i).getValue()));
                    }
                    ImageViewerActivity.activeActivity(mContext, images, position, 0);
                }
            });
        }

        @Override
        public int getItemCount() {
            int size = mUrlList.size();
            // Shows at most nine cells: 12 URLs give 9 items, while the decoration's row test and
            // the viewer still count all 12.
            return size>9?9:size;
        }
    }

    public class PictureViewHolder extends RecyclerView.ViewHolder{
        private NetworkImageView mNetworkImageView;
        public PictureViewHolder(View itemView) {
            super(itemView);
            mNetworkImageView = (NetworkImageView) itemView;
        }

        public void bindData(KeyValue keyValue){
            if (null != keyValue){
                String url = keyValue.getValue();
                // Empty values start no image request.
                if(!TextUtils.isEmpty(url)){
                    RequestManager.applyPortrait(mNetworkImageView, url);
                }
            }
        }
    }

    /**
     * With isClear, the list is cleared even when urlList is null and false is returned. addAll of
     * an empty list returns false, so nothing beyond the clear is refreshed in that case.
     */
    public boolean addUrlList(ArrayList<KeyValue> urlList, boolean isClear) {
        boolean success = false;
        if(isClear){
            mUrlList.clear();
            if (null != mAdapter) {
                mAdapter.notifyDataSetChanged();
            }
        }
        if (null == urlList){
            return success;
        }
        success = mUrlList.addAll(urlList);
        if (success){
            // Without an adapter, either nothing is built yet and getView builds the whole grid,
            // or only the adapter is missing and is created on the existing RecyclerView.
            if (null == mAdapter) {
                if (null == mRecyclerView) {
                    getView();
                } else {
                    mAdapter = new PictureViewAdapter();
                    mRecyclerView.setAdapter(mAdapter);
                }
            }else {
                mAdapter.notifyDataSetChanged();
            }
        }
        return success;
    }

    public boolean addUrl(KeyValue keyValue){
        boolean success = false;
        if (null == keyValue){
            return success;
        }
        // Unlike addUrlList, this does not notify the adapter; the grid shows the entry only after
        // a later refresh such as bindNoTitleData.
        success = mUrlList.add(keyValue);
        return success;
    }

    /**
     * 清理数据
     */
    public void clearData() {
        // Only the adapter is refreshed; the placeholder text is not shown until bindData or
        // bindNoTitleData runs.
        mUrlList.clear();
        if (null != mAdapter) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
