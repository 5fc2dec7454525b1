/*
 * Hosts a LaunchpadFragment under its own toolbar for asset management, either as a home
 * navigation tab or as a standalone page. onViewCreated parses the arguments, builds the toolbar
 * and the child launchpad, wires the listeners and registers a ChangeNotifier on the launchpad
 * layout cache. When that cache changes, the layout's display name is loaded in the background and
 * set as the toolbar title. As a tab inside MainActivity, it records its tab index for statistics
 * and forwards current-page clicks to the child launchpad. The observer is unregistered in
 * onDestroyView.
 */
package com.taltevo.android.vendor.main.fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.cache.LaunchPadLayoutCache;
import com.taltevo.android.cache.observer.ChangeNotifier;
import com.taltevo.android.cache.provider.CacheProvider;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.statistics.StatisticsUtils;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.vendor.modual.search.SearchActivity;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;

/**
 * 资产管理
 */
public class AssetManagementFragment extends BaseFragment implements ChangeNotifier.ContentListener,
        MainFragment.OnCurrentPageListener {

    private static final String KEY_INDEX = "key_index";

    /**
     * Layout name and item location used when no arguments are given, and they are passed
     * unchanged to the child launchpad.
     */
    private static final String LAYOUT_NAME_DEFAULT = "SecondServiceMarketLayout";
    private static final String ITEM_LOCATION_DEFAULT = "/secondhome";

    private static final String KEY_LAYOUT_NAME = "key_layout_name";
    private static final String KEY_ITEM_LOCATION = "key_item_location";

    private String mLayoutName = LAYOUT_NAME_DEFAULT;
    private String mItemLocation = ITEM_LOCATION_DEFAULT;

    /**
     * Defaults to true, so an instance made without arguments behaves as a navigation tab.
     */
    private boolean mIndex = true;
    // 首页导航坐标
    private int mIndexTabPosition = -1;

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so it lives as long as the
     * view.
     */
    private ChangeNotifier mChangeNotifier;

    private Toolbar mToolbar;
    private View mView;

    private LaunchpadFragment mLaunchpadFragment;

    public static AssetManagementFragment newInstance(Bundle bundle) {
        AssetManagementFragment f = new AssetManagementFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_asset_management, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // parse arguments.
        parseArguments();
        // init view
        initViews();
        // set listener.
        initListeners();

        // register observer.
        mChangeNotifier = new ChangeNotifier(getActivity(), new Uri[]{CacheProvider.CacheUri.CONTENT_LAUNCHPAD_LAYOUT}, this).register();
    }

    @Override
    public void onDestroyView() {
        if (mChangeNotifier != null) {
            mChangeNotifier.unregister();
        }
        super.onDestroyView();
    }

    //-----------------------------------------------------------------------------------
    //-------------------------------------- tools --------------------------------------
    //-----------------------------------------------------------------------------------
    private void parseArguments() {
        if (getArguments() != null) {
            Bundle args = getArguments();
            // Runs in onViewCreated, before initViews and initListeners, because both of those
            // read mIndex and the layout values.
            mIndex = args.getBoolean(KEY_INDEX, true);
            mLayoutName = args.getString(KEY_LAYOUT_NAME, LAYOUT_NAME_DEFAULT);
            mItemLocation = args.getString(KEY_ITEM_LOCATION, ITEM_LOCATION_DEFAULT);
        }
    }

    private void initViews() {
        if (mIndex) {
            // 沉浸式状态栏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //android 版本4.4及以上
                // Index tabs pad only for the status bar, because the toolbar inside this layout
                // takes the action bar's place.
                mView.setPadding(0, DensityUtils.getStatusBarHeight(getActivity()), 0, 0);
            }
            // 设置标签
            if (getActivity() instanceof MainActivity) {
                MainFragment mainFragment = ((MainActivity) getActivity()).getMainFragment();
                if (mainFragment != null) {
                    mIndexTabPosition = mainFragment.getFragmentIndex(this);
                }
            }
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.sdk_color_002));
        mToolbar.setTitle(R.string.combo_asset_management);
        mToolbar.inflateMenu(R.menu.menu_main);
        updateMenu();

        // 界面
        Bundle args = new Bundle();
        // The child gets KEY_INDEX false along with this page's layout name and item location, so
        // only this host reacts to being a navigation tab.
        args.putBoolean(KEY_INDEX, false);
        args.putString(KEY_LAYOUT_NAME, mLayoutName);
        args.putString(KEY_ITEM_LOCATION, mItemLocation);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        mLaunchpadFragment = (LaunchpadFragment) Fragment.instantiate(getActivity(),
                LaunchpadFragment.class.getName(), args);
        ft.replace(R.id.container, mLaunchpadFragment, LaunchpadFragment.class.getName());
        // Commits even if the state has already been saved, at the cost of the transaction not
        // surviving a state restore.
        ft.commitAllowingStateLoss();
    }

    private void updateMenu() {
        // Turns the shared main menu into a search-only menu with a grey icon, hiding the QR code
        // and alert items.
        mToolbar.getMenu().findItem(R.id.menu_action_search).setIcon(R.drawable.ic_search_grey);
        mToolbar.getMenu().findItem(R.id.menu_action_qrcode).setVisible(false);
        mToolbar.getMenu().findItem(R.id.menu_alert).setVisible(false);
    }

    private Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // A click is handled only if access verification for AUTH passes, and true is returned
            // either way, so the click counts as consumed.
            if (AccessController.verify(getActivity(), Access.AUTH)) {
                switch (item.getItemId()) {
                    case R.id.menu_action_search:
                        // 用户搜索事件
                        SearchActivity.actionActivity(getContext());
                        // 统计操作
                        if (mIndex) {
                            // Search clicks are logged only for navigation tabs, using the
                            // recorded tab position.
                            StatisticsUtils.logNavigationClick("Search", mIndexTabPosition);
                        }
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    };

    private void initListeners() {
        mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);

        if (mIndex && getActivity() instanceof MainActivity) {
            MainFragment mainFragment = ((MainActivity) getActivity()).getMainFragment();
            if (mainFragment != null) {
                // Subscribes this fragment to current-page clicks from the main navigation, and
                // those clicks reach onCurrentPageClick.
                mainFragment.registOnCurrentPageListener(this, this);
            }
        }
    }

    //-----------------------------------------------------------------------------------
    //-------------------------------------- callback -----------------------------------
    //-----------------------------------------------------------------------------------

    @Override
    public void onContentDirty(Uri uri) {
        // Reacts only to the launchpad layout URI, compared by reference, and only while attached,
        // since the task needs the activity.
        if (uri == CacheProvider.CacheUri.CONTENT_LAUNCHPAD_LAYOUT && isAdded()) {
            ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, String, Object>(getActivity()) {
                @Override
                protected String doInBackground(Object o, Object... objects) {
                    // Reads the display name of this page's layout from the cache off the UI
                    // thread, using the current scene token.
                    return LaunchPadLayoutCache.getLaunchPadLayoutDisplayName(getActivity(), SceneHelper.getToken(), mLayoutName);
                }

                @Override
                protected void onPostExecute(Object o, String s) {
                    // A null or empty name is set as it stands, so the title follows whatever the
                    // cache holds.
                    mToolbar.setTitle(s);
                }
            });
        }
    }

    @Override
    public void onCurrentPageClick() {
        // Forwards the click to the child launchpad once initViews has created it.
        if (mLaunchpadFragment != null) {
            mLaunchpadFragment.onCurrentPageClick();
        }
    }
}
