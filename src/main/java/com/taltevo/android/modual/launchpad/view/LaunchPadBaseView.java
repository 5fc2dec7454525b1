/*
 * Builds the shared frame for a launchpad widget. A subclass's content view sits in a vertical
 * LinearLayout inside a FrameLayout root, and a LoadingIndicatorView is overlaid on that same
 * root. bindData stores the layout group and location, then getView builds the view once through
 * newView and registers on the default EventBus, and then bindView runs. Subclasses report
 * progress through updateStatus, which switches the root, the content layout and the indicator,
 * and tells an OnDataLoadListener when loading ends. A matching update event, or one missing its
 * group or location, calls updateData, and onDestroy cancels that work and unregisters.
 */
package com.taltevo.android.modual.launchpad.view;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.everhomes.compat.launchpad.InstanceConfig;
import com.android.everhomes.compat.launchpad.LaunchPadLayoutGroupDTO;
import com.taltevo.android.events.launchpad.LaunchpadUpdateEvent;
import com.taltevo.android.modual.business.utils.AppManageUtils;
import com.taltevo.android.modual.launchpad.LaunchPadLayoutUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RequestHandler;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnRetryListener so that a tap on the indicator's failure message reaches onRetry
 * below.
 */
public abstract class LaunchPadBaseView implements LoadingIndicatorView.OnRetryListener {

    private static final String TAG = LaunchPadBaseView.class.getName();
    protected FragmentActivity mContext;
    protected LayoutInflater mLayoutInflater;

    protected Handler mHandler;
    protected RequestHandler mRequestHandler;

    protected LaunchPadLayoutGroupDTO mLayoutGroup;
    protected String mItemLocation;
    protected LaunchPadWidgetTitleView mLaunchPadWidgetTitleView;
    // 是否初始隐藏
    protected boolean mHiddenInitial = false;
    // 是否在数据为空的时候隐藏
    protected boolean mHiddenInEmpty = true;

    protected View mView;
    protected FrameLayout mRoot;
    protected LinearLayout mContentLayout;
    protected LoadingIndicatorView mLoadingIndicatorView;
    /**
     * Last value passed to updateStatus, one of the Status constants; it starts at 0, the same
     * value as IDLE.
     */
    protected int mCurrentStatus;

    private OnVisibilityChangedListener mOnVisibilityChangedListener;
    protected OnDataLoadListener mOnDataLoadListener;

    /**
     * Holds plain int constants and is retained only in source, so at runtime updateStatus takes
     * any int and does nothing for values outside these five.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
        int IDLE = 0;
        // 加载中
        int LOADING = 1;
        // 加载完毕
        int LOAD_FINISHED = 2;
        // 加载失败
        int LOAD_FAILED = 3;
        // 空数据
        int EMPTY = 4;
    }

    /**
     * Builds only the root and the content layout; the content is full width and wraps its height.
     * The loading indicator is created later in getView. The handler must be non-null before
     * LOAD_FAILED is used, because that case posts to it.
     */
    public LaunchPadBaseView(final FragmentActivity context, Handler handler,
                             RequestHandler requestHandler) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mRequestHandler = requestHandler;
        mRoot = new FrameLayout(context);
        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mRoot.addView(mContentLayout, layoutParams);
        mHandler = handler;
    }

    /**
     * Runs on the main thread. For example, with an event location "/home" and group "A", a widget
     * bound to "/home" whose config group is "A" reloads, while one whose group is "B" ignores the
     * event. An event with a null group or location makes every registered widget reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLaunchpadUpdateEvent(LaunchpadUpdateEvent event) {
        if (event != null && event.itemGroup != null && event.itemLocation != null) {
            String eventItemLocation = event.itemLocation;
            String eventItemGroup = event.itemGroup;
            String thisItemGroup = parseTargetGroup(mLayoutGroup);
            boolean isLocationValid = eventItemLocation != null &&
                    eventItemLocation.equals(mItemLocation);
            boolean isGroupValid = eventItemGroup != null && thisItemGroup != null &&
                    eventItemGroup.equals(thisItemGroup);
            if (isLocationValid && isGroupValid) {
                updateData();
            }
        } else {
            updateData();
        }

    }

    /**
     * No-op by default; it is reached from matching update events and from onRetry.
     */
    public void updateData() {
        // implement in sub class
    };

    public void cancelUpdateData() {
        //  implement in sub class
    };

    /**
     * Cancels pending work and unregisters before the views are cleared. Because mView becomes
     * null, a later getView builds a new view and registers again. The indicator stays attached to
     * the root.
     */
    public void onDestroy() {
        cancelUpdateData();
        EventBus.getDefault().unregister(this);
        mContentLayout.removeAllViews();
        mLaunchPadWidgetTitleView = null;
        mView = null;
    }

    /**
     * Registration happens only when mView is created, so repeated calls return the same root
     * without registering twice. The indicator is added after the content, so it draws on top of
     * it inside the FrameLayout.
     */
    public View getView() {
        if (mView == null) {
            mView = newView();
            // Clears EventBus's static caches of looked-up subscriber methods before this object
            // registers.
            EventBus.clearCaches();
            EventBus.getDefault().register(this);
            mContentLayout.addView(mView);
            if (mHiddenInitial) {
                hide();
            } else {
                show();
            }
        }
        if (mLoadingIndicatorView == null) {
            mLoadingIndicatorView = new LoadingIndicatorView(mContext);
            mLoadingIndicatorView.setOnRetryListener(this);
            mRoot.addView(mLoadingIndicatorView.getView());
        }
        return mRoot;
    }

    public abstract View newView();

    public abstract void bindView();

    /**
     * A location for which Utils.isNullString is true becomes "/home". bindView must come after
     * getView, because the subclass binds into the view that newView created.
     */
    public void bindData(LaunchPadLayoutGroupDTO layoutGroup, String itemLocation) {
        mLayoutGroup = layoutGroup;
        mItemLocation = Utils.isNullString(itemLocation) ? "/home" : itemLocation;
        getView(); // new View
        // after getView()
        bindView();
    }

    /**
     * Does nothing until bindData has set a layout group. The title row is created once and
     * inserted at index 0, above the content view; later calls only refresh its text, icon and
     * alignment.
     */
    public void configAndShowTitleView() {
        if (mLayoutGroup != null) {
            if (mLaunchPadWidgetTitleView == null) {
                mLaunchPadWidgetTitleView = new LaunchPadWidgetTitleView(mContext);
                mContentLayout.addView(mLaunchPadWidgetTitleView, 0);
            }
            mLaunchPadWidgetTitleView.setData(mLayoutGroup.getTitle(),mLayoutGroup.getIconUrl(),
                    AppManageUtils.transformTitleGravity(mLayoutGroup.getAlign()));
        }
    }

    /**
     * The listener is notified on every call, even when the root was already visible; hide behaves
     * the same way.
     */
    public void show() {
        if (mRoot != null) {
            if (mRoot.getVisibility() != View.VISIBLE) {
                mRoot.setVisibility(View.VISIBLE);
            }
            if (mOnVisibilityChangedListener != null) {
                mOnVisibilityChangedListener.onVisibilityChanged(true);
            }
        }
    }

    public void hide() {
        if (mRoot != null) {
            if (mRoot.getVisibility() != View.GONE) {
                mRoot.setVisibility(View.GONE);
            }
            if (mOnVisibilityChangedListener != null) {
                mOnVisibilityChangedListener.onVisibilityChanged(false);
            }
        }
    }

    /**
     * Returns "" when the group is null or has no InstanceConfig, so the group check in the event
     * handler compares against that value.
     */
    public String parseTargetGroup(LaunchPadLayoutGroupDTO groupDTO) {
        String previousItemGroup = "";
        if (groupDTO != null) {
            InstanceConfig instanceConfig = LaunchPadLayoutUtils.getInstanceConfig(groupDTO,
                    InstanceConfig.class);
            if (instanceConfig != null) {
                previousItemGroup = instanceConfig.getItemGroup();
            }
        }
        return previousItemGroup;
    }

    /**
     * IDLE only records the value. LOADING shows the root but hides the content behind the
     * spinner. LOAD_FINISHED shows the content and hides the indicator. EMPTY hides the whole root
     * when mHiddenInEmpty is true, which is the default; otherwise it shows the content like
     * LOAD_FINISHED. Every case except IDLE and LOADING notifies the data-load listener.
     */
    public void updateStatus(@Status int status) {
        mCurrentStatus = status;
        switch (status) {
            case Status.IDLE:
                break;
            case Status.LOADING:
                show();
                setVisibility(View.GONE);
                if (mLoadingIndicatorView != null) {
                    mLoadingIndicatorView.showIndicator();
                }
                break;
            case Status.LOAD_FINISHED:
                show();
                setVisibility(View.VISIBLE);
                if (mLoadingIndicatorView != null) {
                    mLoadingIndicatorView.hide();
                }
                notifyDataLoadFinished();
                break;
            case Status.LOAD_FAILED:
                {
                    show();
                    // The content is hidden and the retry message shown 100 ms later on mHandler,
                    // while the listener below is notified at once, before the message appears.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setVisibility(View.GONE);
                            if (mLoadingIndicatorView != null) {
                                mLoadingIndicatorView.showMsg();
                            }
                        }
                    }, 100);
                    notifyDataLoadFinished();
                }
                break;
            case Status.EMPTY:
                if (mHiddenInEmpty) {
                    hide();
                } else {
                    show();
                    setVisibility(View.VISIBLE);
                    if (mLoadingIndicatorView != null) {
                        mLoadingIndicatorView.hide();
                    }
                }
                notifyDataLoadFinished();
                break;
        }
    }

    /**
     * Puts the spinner up before asking the subclass to load again.
     */
    @Override
    public void onRetry() {
        updateStatus(Status.LOADING);
        updateData();
    }

    /**
     * Changes only the content layout; the root and the indicator overlay keep their own
     * visibility.
     */
    private void setVisibility(int visibility) {
        if (mContentLayout != null) {
            mContentLayout.setVisibility(visibility);
        }
    }

    public OnVisibilityChangedListener getOnVisibilityChangedListener() {
        return mOnVisibilityChangedListener;
    }

    public void setOnVisibilityChangedListener(
            OnVisibilityChangedListener onVisibilityChangedListener) {
        mOnVisibilityChangedListener = onVisibilityChangedListener;
    }

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(boolean isVisible);
    }

    public interface OnDataLoadListener {
        void onDataLoadFinished(LaunchPadBaseView launchPadBaseView);
    }

    public OnDataLoadListener getOnDataLoadListener() {
        return mOnDataLoadListener;
    }

    public void setOnDataLoadListener(OnDataLoadListener onDataLoadListener) {
        mOnDataLoadListener = onDataLoadListener;
    }

    private void notifyDataLoadFinished() {
        if (mOnDataLoadListener != null) {
            mOnDataLoadListener.onDataLoadFinished(this);
        }
    }

    public boolean isHiddenInitial() {
        return mHiddenInitial;
    }

}
