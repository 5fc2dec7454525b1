/*
 * Hosts the file manager's entry screen, where a catalog index list and a search result list share
 * one container and only one of them is shown at a time. The activity switches between a title
 * mode and a search mode by toggling toolbar views and hiding or showing the two fragments. Each
 * fragment reports a load result code through its request-complete listener, and the activity maps
 * that code onto a shared Progress overlay (loading, success, error, network blocked, empty).
 * Before search mode opens, the overlay state is saved in mStatus, and back or home restores it.
 * Taps on list items open either another list activity or a file viewer fragment.
 */
package com.taltevo.android.oa.filemanager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.oa.filemanager.fragment.FileManagerIndexFragment;
import com.taltevo.android.oa.filemanager.fragment.FileManagerIndexSearchFragment;
import com.taltevo.android.oa.filemanager.fragment.FileManagerViewerFragment;
import com.taltevo.android.oa.filemanager.fragment.IFileManagerListFragment;
import com.taltevo.android.oa.filemanager.utils.FileManagerUtil;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.filemanagement.FileCatalogDTO;
import com.taltevo.rest.filemanagement.FileContentDTO;
import com.taltevo.rest.filemanagement.FileContentType;

/**
 * Its Progress.Callback methods are the retry handlers behind the overlay's buttons, and its focus
 * listener is attached to the search view's query field.
 */
public class FileManagerMainActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, Progress.Callback, View.OnFocusChangeListener {

    private static final String TAG = FileManagerMainActivity.class.getSimpleName();

    private SwipeRefreshLayout mSrlFileManagerRefreshLayout;
    private EditText mEtSearchKeyword;
    private Toolbar mTbFileManagerToolbar;
    private RelativeLayout mRlFileManagerSearchContainer;
    private SearchView mSvFileManagerSearchView;
    private RelativeLayout mRlFileManagerTitleContainer;
    private TextView mTvFileManagerTitle;
    private LinearLayout mLlFileManagerSearchHintContainer;
    private TextView mTvFileManagerSearchHint;
    private FrameLayout mFlFileManagerListContainer;
    private FrameLayout mFlFileManagerContent;
    private Progress mProgress;

    // 目录的显示名称
    private String mDisplayName;

    /**
     * Both fragments are created in initData and added to the same list container, so the other
     * init methods refer to them only from callbacks that run after onCreate.
     */
    private FileManagerIndexFragment mIndexFragment;
    private FileManagerIndexSearchFragment mIndexSearchFragment;

    // 保存点击搜索框之前的状态
    private int mStatus = 1;

    /**
     * Every entry in args is copied into the intent, so callers supply "displayName" here to set
     * the title.
     */
    public static void actionActivity(Context context, Bundle args){
        Intent intent = new Intent(context, FileManagerMainActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filemanager_main);
        parseArgument();
        initViews();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancels pending REST requests registered under this activity's toString() tag before the
        // activity is torn down.
        RestRequestManager.cancelAll(this.toString());
        super.onDestroy();
    }

    /**
     * 解析参数
     */
    private void parseArgument() {
        // If there are no extras, mDisplayName stays null and the title is left unset.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            mDisplayName = bundle.getString("displayName");
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        mSrlFileManagerRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_filemanager_refresh_layout);
        mSrlFileManagerRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sdk_color_theme));
        // The swipe gesture is disabled here and nothing in this class enables it again, but the
        // refresh spinner is still stopped in every request-complete callback.
        mSrlFileManagerRefreshLayout.setEnabled(false);
        mTbFileManagerToolbar = (Toolbar) findViewById(R.id.tb_filemanager_toolbar);
        mRlFileManagerSearchContainer = (RelativeLayout) findViewById(R.id.relative_filemanager_search_container);
        mSvFileManagerSearchView = (SearchView) findViewById(R.id.sv_filemanager_searchview);
        mRlFileManagerTitleContainer = (RelativeLayout) findViewById(R.id.relative_filemanager_title_container);
        mTvFileManagerTitle = (TextView) findViewById(R.id.tv_filemanager_title);
        mLlFileManagerSearchHintContainer = (LinearLayout) findViewById(R.id.linear_filemanager_search_hint_container);
        mTvFileManagerSearchHint = (TextView) findViewById(R.id.tv_filemanager_search_hint);
        mFlFileManagerListContainer = (FrameLayout) findViewById(R.id.frame_filemanager_list_container);
        mFlFileManagerContent = (FrameLayout) findViewById(R.id.frame_filemanager_content);

        mProgress = new Progress(this, this);
        // The overlay covers both the content frame and the refresh layout, and it starts in
        // loading until the index fragment reports its first result.
        mProgress.attach(mFlFileManagerContent, mSrlFileManagerRefreshLayout);
        mProgress.loading();

        /**
         * 初始化搜索组建
         */
        initToolbar();
    }

    /**
     * 初始化搜索组建
     */
    private void initToolbar() {
        // After this call, getSupportActionBar returns the toolbar's action bar, and the flags
        // that follow configure it.
        setSupportActionBar(mTbFileManagerToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.view_contacts_actionbar);

        // The view is opened and then collapsed with its focus cleared, so it starts closed with
        // the hint showing. Its text field stays disabled until the hint is tapped.
        mSvFileManagerSearchView.setIconified(false);
        mSvFileManagerSearchView.setQueryHint("搜索");
        mSvFileManagerSearchView.clearFocus();
        mSvFileManagerSearchView.onActionViewCollapsed();
        mEtSearchKeyword = (EditText)mSvFileManagerSearchView.findViewById(R.id.search_src_text);
        mEtSearchKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEtSearchKeyword.setTextSize(16f);
        mEtSearchKeyword.setTextColor(getResources().getColor(R.color.sdk_color_008));
        mEtSearchKeyword.setEnabled(false);
        // Tapping the hint enters search mode: title and hint are hidden, the search bar is shown
        // and expanded, and the index fragment is swapped for the search fragment.
        mLlFileManagerSearchHintContainer.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                mLlFileManagerSearchHintContainer.setVisibility(View.GONE);
                mRlFileManagerTitleContainer.setVisibility(View.GONE);
                mRlFileManagerSearchContainer.setVisibility(View.VISIBLE);
                mEtSearchKeyword.setEnabled(true);
                mSvFileManagerSearchView.onActionViewExpanded();
                getSupportFragmentManager().beginTransaction().hide(mIndexFragment).show(mIndexSearchFragment).commit();
                // 保存TransitionState
                mStatus = mProgress.getProgress();
                // The overlay is set to success after its state is saved, so an index error or
                // empty page does not cover the search list.
                mProgress.loadingSuccess();
            }
        });
        if (!Utils.isNullString(mDisplayName)) {
            mTvFileManagerTitle.setText(mDisplayName);
        }
    }

    /**
     * 初始化监听
     */
    private void initListener() {

        mSrlFileManagerRefreshLayout.setOnRefreshListener(this);

        mSvFileManagerSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String keyword) {
                hideSoftInputFromWindow();
                mProgress.loading();
                Bundle bundle = new Bundle();
                bundle.putString("keyword", keyword);
                String listFileCatalogResponseStr = LocalPreferences.getString(FileManagerMainActivity.this, "list_file_catalog_response", "");
                bundle.putString("list_file_catalog_response", listFileCatalogResponseStr);
                mIndexSearchFragment.setParameters(bundle);
                mIndexSearchFragment.load();
                return false;
            }
            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // See onFocusChange: when the query field loses focus, the search fragment is reloaded.
        mSvFileManagerSearchView.setOnQueryTextFocusChangeListener(this);
    }

    private void initData() {

        mIndexSearchFragment = new FileManagerIndexSearchFragment();
        // This listener is untyped, so the clicked item is dispatched by its runtime class below.
        mIndexSearchFragment.addOnItemClickListener(new IFileManagerListFragment.OnItemClickListener() {
            @Override
            public void onItemClick(final Object object) {
                // The task is tagged with the anonymous listener's toString(), and the navigation
                // is issued from its doInBackground.
                ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {
                    @Override
                    protected Object doInBackground(Object o, Object... args) {
                        Bundle bundle = new Bundle();
                        // A catalog hit opens the list activity at that catalog's root, with only
                        // "catalog_id" and "file_name".
                        if (object instanceof FileCatalogDTO) {
                            bundle.putLong("catalog_id", ((FileCatalogDTO) object).getId());
                            bundle.putString("file_name", ((FileCatalogDTO) object).getName());
                            FileManagerListActivity.actionActivity(FileManagerMainActivity.this, bundle);
                        }else if (object instanceof FileContentDTO){
                            FileContentDTO fileContentDTO = (FileContentDTO)object;
                            String contentType = fileContentDTO.getContentType();
                            // The content type string is mapped through FileContentType.fromCode.
                            // FOLDER also passes "folder_id" so the list opens inside that folder.
                            // FILE replaces the bundle with FileManagerUtil.getFileBundle and adds
                            // the download permission for the item's catalog. Other types do
                            // nothing.
                            FileContentType fileContentType = FileContentType.fromCode(contentType);
                            switch (fileContentType){
                                case FOLDER:
                                    bundle.putLong("catalog_id", ((FileContentDTO) object).getCatalogId());
                                    bundle.putLong("folder_id", ((FileContentDTO) object).getId());
                                    bundle.putString("file_name", ((FileContentDTO) object).getName());
                                    FileManagerListActivity.actionActivity(FileManagerMainActivity.this, bundle);
                                    break;
                                case FILE:
                                    bundle = FileManagerUtil.getFileBundle(fileContentDTO);
                                    bundle.putBoolean("download_permision", FileManagerUtil.havePermission(FileManagerMainActivity.this, fileContentDTO.getCatalogId()));
                                    FragmentLaunch.launch(FileManagerMainActivity.this, FileManagerViewerFragment.class.getName(), bundle);
                                    break;
                                default:
                                    break;
                            }
                        }
                        return null;
                    }
                });
            }
        });
        mIndexSearchFragment.addOnRequestCompeleteListener(new IFileManagerListFragment.OnRequestCompeleteListener() {
            @Override
            public void onRequestCompelete(int result) {
                mSrlFileManagerRefreshLayout.setRefreshing(false);
                switch (result) {
                    case -1:
                        mProgress.networkblocked(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
                        break;
                    case 0:
                        mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
                        break;
                    case 1:
                        mProgress.loadingSuccess();
                        break;
                    default:
                        mProgress.loadingSuccessButEmpty(R.drawable.filemanagement_blankpage_no_result_icon, "没有相关结果", null);
                        break;
                }
            }
        });

        mIndexFragment = new FileManagerIndexFragment();
        // Both fragments go into one container in a single transaction. The search fragment is
        // added first and hidden; the index fragment is added on top and shown.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.frame_filemanager_list_container, mIndexSearchFragment).hide(mIndexSearchFragment)
                .add(R.id.frame_filemanager_list_container, mIndexFragment).show(mIndexFragment)
                .commit();
        mIndexFragment.addOnItemClickListener(new IFileManagerListFragment.OnItemClickListener<FileCatalogDTO>() {
            @Override
            public void onItemClick(final FileCatalogDTO object) {
                ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {
                    @Override
                    protected Object doInBackground(Object o, Object... args) {
                        Bundle bundle = new Bundle();
                        bundle.putLong("catalog_id", object.getId());
                        bundle.putString("file_name", object.getName());
                        FileManagerListActivity.actionActivity(FileManagerMainActivity.this, bundle);
                        return null;
                    }
                });

            }
        });
        mIndexFragment.addOnRequestCompeleteListener(new IFileManagerListFragment.OnRequestCompeleteListener() {
            // This uses the same code mapping as the search listener, but its empty page tells the
            // user they have not joined any catalog.
            @Override
            public void onRequestCompelete(int result) {
                mSrlFileManagerRefreshLayout.setRefreshing(false);
                switch (result) {
                    case -1:
                        mProgress.networkblocked(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
                        break;
                    case 0:
                        mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
                        break;
                    case 1:
                        mProgress.loadingSuccess();
                        break;
                    default:
                        mProgress.loadingSuccessButEmpty(R.drawable.uikit_blankpage_empty_icon, "你还没加入目录，无法查看", null);
                        break;
                }
                // Kept for goBack, in case the index finished loading while search mode was open.
                mStatus = mProgress.getProgress();
            }
        });

        // The first index load; its result replaces the loading overlay set in initViews.
        mIndexFragment.load();
    }

    @Override
    public void onRefresh() {
        ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {
            @Override
            protected Object doInBackground(Object o, Object... args) {
                // 刷新当前fragemnt的数据
                if (mIndexFragment != null) {
                    mIndexFragment.load();
                }
                return null;
            }
        });
    }

    @Override
    public void todoAfterEmpty() {
        mProgress.loading();
        mIndexFragment.load();
    }

    @Override
    public void todoAfterError() {
        mProgress.loading();
        mIndexFragment.load();
    }

    @Override
    public void todoAfterNetworkBlocked() {
        mProgress.loading();
        mIndexFragment.load();
    }

    @Override
    public void onBackPressed() {
        boolean handler = goBack();
        if (!handler) {
            super.onBackPressed();
        }
    }

    /**
     * The title container is visible only outside search mode, so isSearched is true when no
     * search is open. The method acts only when the title is hidden, and it returns true only in
     * that case.
     */
    private boolean goBack() {
        boolean handler = false;
        boolean isSearched = mRlFileManagerTitleContainer.getVisibility() == View.VISIBLE;
        if (!isSearched) {
            handler = true;
            mSvFileManagerSearchView.clearFocus();
            mSvFileManagerSearchView.onActionViewCollapsed();
            mEtSearchKeyword.setEnabled(false);
            mRlFileManagerSearchContainer.setVisibility(View.GONE);
            mLlFileManagerSearchHintContainer.setVisibility(View.VISIBLE);
            mRlFileManagerTitleContainer.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().hide(mIndexSearchFragment).show(mIndexFragment).commit();
            // Clearing the search fragment here means the next search starts from an empty list.
            mIndexSearchFragment.clear();
            // 恢复TransitionState
            switch (mStatus) {
                case 1:
                    mProgress.loading();
                    break;
                case 2:
                    mProgress.loadingSuccess();
                    break;
                case 4:
                    mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
                    break;
                case 5:
                    mProgress.networkblocked(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
                    break;
                default:
                    mProgress.loadingSuccessButEmpty(R.drawable.uikit_blankpage_empty_icon, "你还没加入目录，无法查看", null);
                    break;
            }
            // 无论怎样，刷新当前创景
            mIndexFragment.reload();
        }
        return handler;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu and disables the placeholder item, so it cannot be chosen.
        getMenuInflater().inflate(R.menu.menu_filemanager_main, menu);
        menu.findItem(R.id.menu_action_none).setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handler = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves like back: it closes search mode first, and it falls
            // through to the parent only when goBack returns false.
            case android.R.id.home:
                handler = goBack();
                if (handler) {
                    break;
                }
                // 未处理时交给父类
            default:
                handler = super.onOptionsItemSelected(item);
                break;
        }
        return handler;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The clearFocus calls in initToolbar and goBack can trigger this when the field holds
        // focus, so leaving search mode may reload the search fragment before it is cleared.
        if (!hasFocus) {
            mIndexSearchFragment.reload();
        }
    }
}
