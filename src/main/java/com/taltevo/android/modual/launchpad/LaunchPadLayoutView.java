/*
 * Hosts a launch-pad screen in a frame of three containers (header, scrollable content and bottom
 * bar), inflated by every constructor. Its content comes from a LaunchPadLayoutController that
 * initLaunchPadLayoutView builds. The controller's main and footer views go into the content and
 * bottom containers. The controller calls back here to scroll to the top or to report that loading
 * finished, and that report is passed on to this view's own listener. update, loadOptionMenus and
 * destroy forward to the controller and do nothing while it is null.
 */
package com.taltevo.android.modual.launchpad;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.ObservableScrollView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RequestHandler;

/**
 * The class implements the controller's no-argument OnDataListener and declares its own
 * OnDataListener below, which also hands over this view.
 */
public class LaunchPadLayoutView extends LinearLayout implements LaunchPadLayoutController.OnHandleListener, LaunchPadLayoutController.OnDataListener {
	private static final String LAYOUT_NAME_DEFAULT = "ServiceMarketLayout";
	/**
	 * Holds the value exactly as passed in, even null; the default name is substituted only in the
	 * argument given to the controller.
	 */
	private String mLayoutName = LAYOUT_NAME_DEFAULT;
	private String mItemLocation = "";

	private LinearLayout mHeaderContainer;
	private ObservableScrollView mContentContainer;
	private LinearLayout mBottomContainer;

	/**
	 * Set true only once initLaunchPadLayoutView has finished, and set false again by destroy.
	 */
	private boolean mIsReady = false;

	private LaunchPadLayoutController mLaunchPadLayoutController;

	private OnDataListener mOnDataListener;

	public LaunchPadLayoutView(Context context) {
		super(context);
		init();
	}

	public LaunchPadLayoutView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}

	public LaunchPadLayoutView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflating with this as the root attaches the layout's children directly to this
		// LinearLayout, so the three findViewById calls below search the inflated tree.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_launchpad_layout, this);
		mHeaderContainer = (LinearLayout) findViewById(R.id.header_container);
		mContentContainer = (ObservableScrollView) findViewById(R.id.content_container);
		mBottomContainer = (LinearLayout) findViewById(R.id.bottom_container);
	}

	/**
	 * Must be called before update or loadOptionMenus can have any effect, since until then the
	 * controller is null.
	 */
	public void initLaunchPadLayoutView(FragmentActivity activity, String layoutName, String itemLocation,
										RequestHandler requestHandler, LaunchPadLayoutController.OnLayoutListener onLayoutListener) {
		this.mLayoutName = layoutName;
		this.mItemLocation = itemLocation;
		mLaunchPadLayoutController = new LaunchPadLayoutController(activity, requestHandler, Utils.isNullString(mLayoutName) ? LAYOUT_NAME_DEFAULT : mLayoutName,
				mItemLocation, onLayoutListener);
		mLaunchPadLayoutController.setOnHandleListener(this);
		mLaunchPadLayoutController.setOnDataListener(this);
		// Either controller view may be null, in which case its container is left empty.
		if (mLaunchPadLayoutController.getView() != null) {
			mContentContainer.addView(mLaunchPadLayoutController.getView());
		}
		if (mLaunchPadLayoutController.getFootView() != null) {
			mBottomContainer.addView(mLaunchPadLayoutController.getFootView());
		}
		// The first update runs only after both listeners are set, so callbacks triggered by
		// loading reach this view.
		mLaunchPadLayoutController.update();

		mIsReady = true;
	}

	public void loadOptionMenus(Menu menu) {
		if (mLaunchPadLayoutController != null) {
			mLaunchPadLayoutController.loadOptionMenus(menu);
		}
	}

	public void smoothScrollToTop() {
		if (mContentContainer != null) {
			mContentContainer.smoothScrollTo(0, 0);
		}
	}

	public void update() {
		if (mLaunchPadLayoutController != null) {
			mLaunchPadLayoutController.update();
		}
	}

	/**
	 * Clearing the controller turns later update and loadOptionMenus calls into no-ops; a second
	 * destroy does nothing.
	 */
	public void destroy() {
		if (mLaunchPadLayoutController != null) {
			mLaunchPadLayoutController.onDestroy();
			mLaunchPadLayoutController = null;

			mIsReady = false;
		}
	}

	@Override
	public void onHandleMessage(int message) {
		// Message 1 scrolls the content to the top; every other value is ignored.
		switch (message) {
			case 1:
				this.smoothScrollToTop();
				break;
			default:

				break;
		}
	}

	public boolean isReady() {
		return mIsReady;
	}

	public LinearLayout getHeaderContainer() {
		return mHeaderContainer;
	}

	public ObservableScrollView getContentContainer() {
		return mContentContainer;
	}

	public LinearLayout getBottomContainer() {
		return mBottomContainer;
	}

	public void setOnScrollListener(ObservableScrollView.OnScrollChangedListener listener) {
		mContentContainer.setOnScrollListener(listener);
	}

	public OnDataListener getOnDataListener() {
		return mOnDataListener;
	}

	public void setOnDataListener(OnDataListener onDataListener) {
		this.mOnDataListener = onDataListener;
	}

	public interface OnDataListener {
		void onDataLoadFinished(LaunchPadLayoutView view);
	}

	@Override
	public void onDataLoadFinished() {
		if (mOnDataListener != null) {
			mOnDataListener.onDataLoadFinished(this);
		}
	}
}
