/*
 * Hosts a set of Filter views inside a full-screen, focusable PopupWindow and merges their values
 * when the user confirms. addFilterView stores each filter in mFilterList and appends its view to
 * the inner container, and reset and getValues then walk that list in the order the filters were
 * added. Each show method first sizes the window from the anchor's screen position, so the panel
 * fills the space below it and leaves a tappable strip at the bottom that dismisses. The confirm
 * and retry buttons forward to caller-supplied listeners, and error and general swap the filter
 * list for a network-blocked layout and back.
 */
package com.taltevo.android.oa.workreport.view.filter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StaticUtils;

import java.util.ArrayList;
import java.util.List;

public class FilterPopupWindow {

    private static final String TAG = FilterPopupWindow.class.getSimpleName();

    private PopupWindow mPopupWindow;
    private ViewGroup mContainer;
    private LinearLayout mLlFilter;
    private LinearLayout mLlFilterContainer;
    private RelativeLayout mRlFilterNetworkBlocked;
    private RelativeLayout mRlFilterOperate;
    private ScrollView mSvFilterContainer;

    /**
     * Filters in the order they were added. This list drives reset and getValues, and it never
     * holds a filter whose view already had a parent when it was added.
     */
    private List<Filter> mFilterList = new ArrayList<>();
    private TextView mTvFileterSubmit;
    private TextView mTvFilterReset;
    private FrameLayout mFlFilterKeepArea;
    private Button mBtnFilterPopupwindowRetry;
    private Context mContext;

    private FilterPopupWindow.OnConfirmButtonClickListener mOnConfirmButtonClickListener;
    private OnRetryButtonClickListener mOnRetryButtonClickListener;

    public FilterPopupWindow(Context context) {
        mContext = context;
        mContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.popupwindow_filter, null);
        mPopupWindow = new PopupWindow(mContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);

        // initViews must run before initListener, because the listeners are attached to the views
        // it looks up.
        initViews();
        initListener();
        initData();

    }

    private void initViews() {
        mLlFilter = (LinearLayout) mContainer.findViewById(R.id.linear_filter);
        mSvFilterContainer = mContainer.findViewById(R.id.sv_filter_container);
        mLlFilterContainer = mContainer.findViewById(R.id.linear_filter_container);
        //网络错误 layout
        mRlFilterNetworkBlocked = mContainer.findViewById(R.id.relative_filter_network_blocked);
        mBtnFilterPopupwindowRetry = mContainer.findViewById(R.id.btn_filter_popupwindow_retry);

        mRlFilterOperate = mContainer.findViewById(R.id.relative_filter_operate);
        mTvFileterSubmit = mContainer.findViewById(R.id.tv_filter_submit);
        mTvFilterReset = mContainer.findViewById(R.id.tv_filter_reset);

        mFlFilterKeepArea = mContainer.findViewById(R.id.frame_filter_keep_area);

    }

    private void initListener() {

        mTvFilterReset.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                resetFilter();
            }
        });

        mTvFileterSubmit.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // The listener runs before dismiss, so it can still read getValues while the popup
                // is open. Without a listener, the button only closes the popup.
                if (mOnConfirmButtonClickListener != null) {
                    mOnConfirmButtonClickListener.onConfirmButtonClick();
                }
                dismiss();
            }
        });

        // Tapping the strip below the filter panel closes the popup without calling the confirm
        // listener.
        mFlFilterKeepArea.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                dismiss();
            }
        });

        // Passes the clicked retry button to the listener and leaves the popup open.
        mBtnFilterPopupwindowRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnRetryButtonClickListener != null) {
                    mOnRetryButtonClickListener.onRetryButtonClick(view);
                }
            }
        });
    }


    private void initData() {

    }

    public void showAsDropDown(View anchor) {
        int location[] = new int[2];//[0]：控件左边在屏幕中的X位置 [1]：空间上边在屏幕中的Y位置
        anchor.getLocationOnScreen(location);//获取在屏幕上的绝对坐标
        int x = location[0];
        int y = location[1];
        // The anchor's bottom edge on screen is where the dropped-down window starts, so that much
        // height is taken from the display. Example: an anchor at y=200 that is 100 px tall gives
        // 300.
        refreshPopupWindowHeight(y + anchor.getHeight());
        mPopupWindow.showAsDropDown(anchor);
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        int location[] = new int[2];//[0]：控件左边在屏幕中的X位置 [1]：空间上边在屏幕中的Y位置
        anchor.getLocationOnScreen(location);//获取在屏幕上的绝对坐标
        int x = location[0];
        int y = location[1];
        // yoff moves the window further down, so it is added as well. Example: an anchor at y=200,
        // 100 px tall, with yoff 20 gives 320.
        refreshPopupWindowHeight(y + yoff + anchor.getHeight());
        mPopupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        int location[] = new int[2];//[0]：控件左边在屏幕中的X位置 [1]：空间上边在屏幕中的Y位置
        parent.getLocationOnScreen(location);//获取在屏幕上的绝对坐标
        int ax = location[0];
        int ay = location[1];
        // The window top is taken as the parent's top on screen plus y. Example: a parent at y=0
        // with y=150 gives 150.
        refreshPopupWindowHeight(ay + y);
        mPopupWindow.showAtLocation(parent, gravity, x, y);
    }

    private void refreshPopupWindowHeight(int adjustHeight) {
        int filterContainerHeight = mLlFilterContainer.getHeight();
        int filterOperateHeight = mRlFilterOperate.getHeight();
        // Space from the given top edge to the bottom of the display, used as the window height.
        // Example: a display height of 1920 with adjustHeight 300 gives 1620.
        int displayHeight = StaticUtils.getDisplayHeight() - adjustHeight;

        int keepHeight = StaticUtils.dpToPixel(100);
        int totalHeight = filterContainerHeight + filterOperateHeight;

        ViewGroup.LayoutParams layoutParams = mLlFilter.getLayoutParams();
        // The filter panel gets that height minus the 100 dp keep strip, so the strip stays
        // visible as the dismiss area. If dpToPixel(100) returns 300, the panel in the example is
        // 1320 px.
        layoutParams.height = displayHeight - keepHeight;
        mLlFilter.setLayoutParams(layoutParams);
        mPopupWindow.setHeight(displayHeight);

    }

    private void resetFilter() {
        // Delegates to each filter, because the popup keeps no filter state of its own.
        for (Filter filter : mFilterList) {
            filter.reset();
        }
    }

    public void setWidth(int width) {
        mPopupWindow.setWidth(width);
    }

    public int getWidth() {
        return mPopupWindow.getWidth();
    }

    /**
     * Any height set here is replaced the next time a show method runs refreshPopupWindowHeight.
     */
    public void setHeight(int height) {
        mPopupWindow.setHeight(height);
    }

    public int getHeight() {
        return mPopupWindow.getHeight();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public ContentValues getValues() {
        ContentValues contentValues = new ContentValues();
        // putAll overwrites keys that are already present, so when two filters use the same key,
        // the filter added later wins. Filters that return null are skipped.
        for (Filter filter : mFilterList) {
            ContentValues values = filter.getValues();
            if (values != null) {
                contentValues.putAll(values);
            }
        }
        return contentValues;
    }

    public void addFilterView(Filter filter) {
        View filterView = filter.getFilterView();
        ViewParent parent = filterView.getParent();
        // A view that already has a parent cannot be added again, so such a filter is neither
        // listed nor shown. This also makes a second addFilterView call with the same filter do
        // nothing.
        if (parent == null) {
            mFilterList.add(filter);
            mLlFilterContainer.addView(filterView);
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        mPopupWindow.setOnDismissListener(onDismissListener);
    }

    public void setOnConfirmButtonClickListener(FilterPopupWindow.OnConfirmButtonClickListener onConfirmButtonClickListener) {
        mOnConfirmButtonClickListener = onConfirmButtonClickListener;
    }

    public interface OnConfirmButtonClickListener{
        void onConfirmButtonClick();
    }

    /**
     * Hides the scrollable filter list and shows the network-blocked layout with its retry button;
     * general reverses this.
     */
    public void error() {
        mSvFilterContainer.setVisibility(View.GONE);
        mRlFilterNetworkBlocked.setVisibility(View.VISIBLE);
    }

    public void general() {
        mRlFilterNetworkBlocked.setVisibility(View.GONE);
        mSvFilterContainer.setVisibility(View.VISIBLE);
    }

    public void setOnRetryButtonClickListener(OnRetryButtonClickListener onRetryButtonClickListener) {
        mOnRetryButtonClickListener = onRetryButtonClickListener;
    }
    public interface OnRetryButtonClickListener{
        void onRetryButtonClick(View view);
    }




}
