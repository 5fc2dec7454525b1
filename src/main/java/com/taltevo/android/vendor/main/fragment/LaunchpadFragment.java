/*
 * Hosts a LaunchPadLayoutView that onCreateView builds and onViewCreated sets up from the
 * arguments, falling back to defaults when a value is absent. The setup adds a request handler
 * that runs requests through the fragment, a guide shown after the first layout pass that follows
 * a data load, and a redraw when the layout changes. Context changes refresh the account view and
 * the layout on the UI thread. The toolbar wiring and current-tab taps apply only when key_index
 * is true and the host is MainActivity.
 */
package com.taltevo.android.vendor.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.modual.launchpad.LaunchPadLayoutController;
import com.taltevo.android.modual.launchpad.LaunchPadLayoutView;
import com.taltevo.android.sdk.widget.ObservableScrollView;
import com.taltevo.android.sdk.widget.dialog.SceneSwitchDialog;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.main.view.CurrentAccountInfoView;
import com.taltevo.android.vendor.modual.guide.GuideIndicateManager;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;

/**
 * The launchpad: the server's layout of service icons, banners and lists for the current scene.
 * As the main screen's first tab (key_index) it also puts the scene name into MainActivity's
 * toolbar (a tap switches the scene) and fades the toolbar in as the page scrolls.
 */
public class LaunchpadFragment extends BaseFragment implements MainFragment.OnCurrentPageListener, TaltevoApp.OnContextChangedListener {
    /**
     * Argument keys; key_index set to false marks an instance opened outside the main screen's
     * tab.
     */
    private static final String KEY_INDEX = "key_index";
    private static final String KEY_LAYOUT_NAME = "key_layout_name";
    private static final String KEY_ITEM_LOCATION = "key_item_location";
    /**
     * Used when the arguments omit the layout name or the item location.
     */
    private static final String LAYOUT_NAME_DEFAULT = "ServiceMarketLayout";
    private static final String ITEM_LOCATION_DEFAULT = "/home";

    /**
     * True for the main screen's tab; onViewCreated reads it from the arguments.
     */
    private boolean mIndex = true;
    private LaunchPadLayoutView mLaunchPadLayoutView;
    private CurrentAccountInfoView mCurrentAccountInfoView;

    public static LaunchpadFragment newInstance(Bundle args) {
        LaunchpadFragment fragment = new LaunchpadFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always sets key_index to false, so instances made from this bundle skip the toolbar and
     * main-tab wiring.
     */
    public static Bundle generateBundle(String layoutName, String itemLocation) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_INDEX, false);
        bundle.putString(KEY_LAYOUT_NAME, layoutName);
        bundle.putString(KEY_ITEM_LOCATION, itemLocation);
        return bundle;
    }

    /**
     * Opens the launchpad as its own screen through FragmentLaunch, with displayName carrying the
     * title.
     */
    public static void actionActivity(Context context, String title, String layoutName, String itemLocation) {
        Bundle bundle = generateBundle(layoutName, itemLocation);
        bundle.putString("displayName", title);
        FragmentLaunch.launch(context, LaunchpadFragment.class.getName(), bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is created in code, not inflated, and kept in a field for the rest of the
        // view's life.
        mLaunchPadLayoutView = new LaunchPadLayoutView(getActivity());
        return mLaunchPadLayoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments act as an empty bundle, so every default applies and the instance
        // counts as the index.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        mIndex = args.getBoolean(KEY_INDEX, true);
        // the layout's action bar widget puts its items into the options menu
        setHasOptionsMenu(true);
        // Hands each of the layout's requests to the fragment's executeRequest.
        RequestHandler requestHandler = new RequestHandler(getActivity()) {
            @Override
            public void call(Request request) {
                executeRequest(request);
            }
        };
        // the first-use guide over the launchpad's items (NavAdapter adds them) once they are laid out
        mLaunchPadLayoutView.setOnDataListener(new LaunchPadLayoutView.OnDataListener() {
            @Override
            public void onDataLoadFinished(final LaunchPadLayoutView view) {
                // Waits for the next layout pass so the items have positions before the guide is
                // placed; the listener removes itself so it runs once per load.
                view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // getActivity is checked because the fragment may be detached by the time
                        // layout happens.
                        if (getActivity() != null && GuideIndicateManager.getInstance(getActivity()).checkShow(getActivity())) {
                            GuideIndicateManager.getInstance(getActivity()).show();
                        }
                    }
                });
            }
        });
        // Of the layout callbacks below, only onLayoutChanged does anything.
        mLaunchPadLayoutView.initLaunchPadLayoutView(getActivity(), args.getString(KEY_LAYOUT_NAME, LAYOUT_NAME_DEFAULT),
                args.getString(KEY_ITEM_LOCATION, ITEM_LOCATION_DEFAULT), requestHandler, new LaunchPadLayoutController.OnLayoutListener() {
                    @Override
                    public void onLayoutStart() {
                    }

                    @Override
                    public void onLayoutFailed() {
                    }

                    @Override
                    public void onLayoutFinished() {
                    }

                    @Override
                    public void onLayoutEmpty() {
                    }

                    @Override
                    public void onLayoutChanged() {
                        // the server's layout (now cached) differs from the one shown: show it
                        mLaunchPadLayoutView.update();
                    }
                });
        TaltevoApp.bindContext(this);
        if (mIndex && getActivity() instanceof MainActivity) {
            initIndex((MainActivity) getActivity());
        }
    }

    private void initIndex(final MainActivity activity) {
        Toolbar toolbar = activity.getToolbar();
        // Adds the account view only if the toolbar has no view with its tag yet; if one is there,
        // mCurrentAccountInfoView stays null and onContextChanged does not update it.
        if (toolbar.findViewWithTag(CurrentAccountInfoView.VIEW_TAG) == null) {
            mCurrentAccountInfoView = new CurrentAccountInfoView(activity, new CurrentAccountInfoView.OnClick() {
                @Override
                public void onClick() {
                    // A tap opens the scene switch dialog.
                    new SceneSwitchDialog(activity).show();
                }
            });
            toolbar.addView(mCurrentAccountInfoView.getView());
        }
        mLaunchPadLayoutView.setOnScrollListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // Passes the vertical scroll offset y to MainActivity to compute the toolbar
                // alpha, then records that value against this fragment.
                activity.recordToolBarAlpha(LaunchpadFragment.this, activity.updateToolbarAlphaByDistance(LaunchpadFragment.this, y));
            }
        });
        // Without a main fragment, taps on the current tab are not delivered here.
        MainFragment mainFragment = activity.getMainFragment();
        if (mainFragment != null) {
            mainFragment.registOnCurrentPageListener(this, this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the layout's menu items after any added by the superclass.
        if (mLaunchPadLayoutView != null) {
            mLaunchPadLayoutView.loadOptionMenus(menu);
        }
    }

    @Override
    public void onDestroyView() {
        // Destroys the layout view before the superclass tears down the fragment's view.
        mLaunchPadLayoutView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onCurrentPageClick() {
        // Runs when the main tab that is already showing is tapped again.
        mLaunchPadLayoutView.smoothScrollToTop();
    }

    @Override
    public void onContextChanged() {
        // Views are touched only on the UI thread, so the refresh is posted through the activity;
        // a detached fragment drops the change.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Null when this is not the index, or when the toolbar already held an account
                    // view.
                    if (mCurrentAccountInfoView != null) {
                        mCurrentAccountInfoView.update();
                    }
                    if (mLaunchPadLayoutView != null) {
                        mLaunchPadLayoutView.update();
                    }
                }
            });
        }
    }
}
