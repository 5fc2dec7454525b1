/*
 * Shows one file catalog or folder as a list fragment, lets the user search inside it, and opens
 * catalogs and folders as new instances of this activity or files in a viewer fragment. onCreate
 * reads the launch extras, builds the views and toolbar, wires listeners and then loads the first
 * listing fragment. Opening search hides the current fragment and pushes it onto a stack, then
 * adds a fresh fragment that receives the query. goBack pops that stack and restores the progress
 * overlay that was saved when search opened. Two request-complete listeners turn the fragments'
 * result codes into progress overlay states.
 */
package com.taltevo.android.oa.filemanager.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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
import com.taltevo.android.oa.filemanager.fragment.FileManagerDirectoryFragment;
import com.taltevo.android.oa.filemanager.fragment.FileManagerViewerFragment;
import com.taltevo.android.oa.filemanager.fragment.IFileManagerListFragment;
import com.taltevo.android.oa.filemanager.utils.FileManagerUtil;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.rest.filemanagement.FileCatalogDTO;
import com.taltevo.rest.filemanagement.FileContentDTO;
import com.taltevo.rest.filemanagement.FileContentType;

import java.util.ArrayList;
import java.util.List;

/**
 * List screen that acts as the swipe-refresh listener, the retry callback target of its Progress
 * overlay, the item-click listener of its fragments and the focus listener of the search view.
 */
@SuppressWarnings("unused")
public class FileManagerListActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, Progress.Callback, IFileManagerListFragment.OnItemClickListener, View.OnFocusChangeListener {
	private static final String TAG = "FileManagerMainActivity";

	/**
	 * These are boxed and stay null when the intent has no extras, yet initToolbar and initData
	 * unbox them, so the activity must be launched with a bundle, as actionActivity does.
	 */
	private Long mCatalogId;
	private Long mFolderId;
	private String mFileName;

	private SwipeRefreshLayout mSrlFileManagerRefreshLayout;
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
	private EditText mEtSearchKeyword;

	/**
	 * The fragment now shown and the target of load, reload and search parameters; the list below
	 * holds hidden fragments in push order, and goBack removes from its end.
	 */
	private IFileManagerListFragment mCurrentFileManagerListFragment;
	private List<IFileManagerListFragment> mIFileManagerListFragmentList = new ArrayList<>();

	/**
	 * Progress state captured when search mode opens, so goBack can replay the listing's empty,
	 * error or blocked overlay.
	 */
	private int mStatus;
	/**
	 * Starts another instance with the bundle as extras; onItemClick uses it to drill into
	 * catalogs and folders.
	 */
	public static void actionActivity(Context context, Bundle bundle) {
		Intent intent = new Intent(context, FileManagerListActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filemanager_list);
		// The order matters: initToolbar reads mFolderId and mFileName, and initData needs the
		// views that the listeners update.
		parseArgument();
		initViews();
		initListener();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Cancels pending REST requests tagged with this activity's toString, the same tag given
		// to the WeakAsyncTasks below.
		RestRequestManager.cancelAll(this.toString());
		super.onDestroy();
	}

	private void parseArgument() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (null != bundle) {
			// getLong returns 0 for a missing key, so a catalog opened without folder_id gets
			// folder id 0.
			mCatalogId = bundle.getLong("catalog_id");
			mFolderId = bundle.getLong("folder_id");
			mFileName = bundle.getString("file_name");
		}
	}

	private void initViews() {
		mSrlFileManagerRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_filemanager_refresh_layout);
		mSrlFileManagerRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.sdk_color_theme));
		// Swipe-to-refresh starts disabled, so a swipe gesture cannot trigger onRefresh unless
		// something re-enables it.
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
		// The overlay covers the list container and shows loading until the first request-complete
		// callback replaces it.
		mProgress = new Progress(this, this);
		mProgress.attach(mFlFileManagerContent, mFlFileManagerListContainer);
		mProgress.loading();

		initToolbar();
	}

	private void initToolbar() {
		setSupportActionBar(mTbFileManagerToolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);// 设置默认的标题不显示
		actionBar.setDisplayShowHomeEnabled(true);// 设置ActionBar显示HOME图标
		actionBar.setDisplayShowCustomEnabled(true);// 设置自定义的标题
		actionBar.setCustomView(R.layout.view_contacts_actionbar);

		// The search view is expanded, then collapsed and unfocused, and its text field is
		// disabled, so it stays inert until the hint container is tapped.
		mSvFileManagerSearchView.setIconified(false);

		// A folder id of 0 or less means a catalog root is shown, so the hint names the catalog;
		// otherwise it names the folder.
		if (mFolderId <= 0) {
			mSvFileManagerSearchView.setQueryHint("在目录内搜索");
		} else {
			mSvFileManagerSearchView.setQueryHint("在文件夹内搜索");
		}
		mSvFileManagerSearchView.clearFocus();
		mSvFileManagerSearchView.onActionViewCollapsed();

		mEtSearchKeyword = (EditText) mSvFileManagerSearchView.findViewById(R.id.search_src_text);
		mEtSearchKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mEtSearchKeyword.setTextSize(16);
		mEtSearchKeyword.setTextColor(getResources().getColor(R.color.sdk_color_008));
		mEtSearchKeyword.setEnabled(false);

		// Tapping the hint switches to search mode: the title and hint are hidden, the search box
		// is shown, the current fragment is hidden and pushed, and an empty fragment with the
		// search listener is added; it gets no parameters until a query is submitted.
		mLlFileManagerSearchHintContainer.setOnClickListener(new MildClickListener() {
			@Override
			public void onMildClick(View v) {
				mLlFileManagerSearchHintContainer.setVisibility(View.GONE);
				mRlFileManagerTitleContainer.setVisibility(View.GONE);
				mRlFileManagerSearchContainer.setVisibility(View.VISIBLE);
				mEtSearchKeyword.setEnabled(true);
				mSvFileManagerSearchView.onActionViewExpanded();

				mIFileManagerListFragmentList.add(mCurrentFileManagerListFragment);
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
				fragmentTransaction.hide((Fragment) mCurrentFileManagerListFragment);

				mCurrentFileManagerListFragment = new FileManagerDirectoryFragment();
				mCurrentFileManagerListFragment.addOnItemClickListener(FileManagerListActivity.this);
				mCurrentFileManagerListFragment.addOnRequestCompeleteListener(mOnSearcgRequestComepeleteListener);
				fragmentTransaction.add(R.id.frame_filemanager_list_container, (Fragment) mCurrentFileManagerListFragment).show((Fragment) mCurrentFileManagerListFragment).commit();

				// Saves the listing's state before forcing success, so the search page never opens
				// under an error or empty overlay.
				mStatus = mProgress.getProgress();
				mProgress.loadingSuccess();
			}
		});

		if(!Utils.isNullString(mFileName)) {
			mTvFileManagerTitle.setText(mFileName);
		}

	}

	private void initListener() {
		mSrlFileManagerRefreshLayout.setOnRefreshListener(this);

		mSvFileManagerSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				hideSoftInputFromWindow();
				mProgress.loading();
				Bundle bundle = new Bundle();
				bundle.putString("keyword", query);
				bundle.putLong("catalog_id", mCatalogId);
				bundle.putLong("folder_id", mFolderId);
				mCurrentFileManagerListFragment.setParameters(bundle);
				mCurrentFileManagerListFragment.load();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {

				return false;
			}
		});

		mSvFileManagerSearchView.setOnQueryTextFocusChangeListener(this);
	}

	/**
	 * The first fragment gets its ids before it is committed; the listeners are attached before
	 * load so the first result reaches mOnRequestComepeleteListener.
	 */
	private void initData() {

		mCurrentFileManagerListFragment = new FileManagerDirectoryFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("catalog_id", mCatalogId);
		bundle.putLong("folder_id", mFolderId);
		mCurrentFileManagerListFragment.setParameters(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.frame_filemanager_list_container, (Fragment) mCurrentFileManagerListFragment).show((Fragment) mCurrentFileManagerListFragment).commit();

		mCurrentFileManagerListFragment.addOnItemClickListener(this);
		mCurrentFileManagerListFragment.addOnRequestCompeleteListener(mOnRequestComepeleteListener);
		mCurrentFileManagerListFragment.load();
	}

	// Request result codes: -1 network blocked, 0 error, 1 success, others empty
	private IFileManagerListFragment.OnRequestCompeleteListener mOnRequestComepeleteListener = new IFileManagerListFragment.OnRequestCompeleteListener() {
		@Override
		public void onRequestCompelete(int requestResult) {
			// Stops any refresh spinner whatever the outcome; the search hint stays visible only
			// after a successful listing load.
			mSrlFileManagerRefreshLayout.setRefreshing(false);
			switch (requestResult) {
				case -1:
					mLlFileManagerSearchHintContainer.setVisibility(View.GONE);
					mProgress.networkblocked(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
					break;
				case 0:
					mLlFileManagerSearchHintContainer.setVisibility(View.GONE);
					mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
					break;
				case 1:
					mLlFileManagerSearchHintContainer.setVisibility(View.VISIBLE);
					mProgress.loadingSuccess();
					break;
				default:
					mLlFileManagerSearchHintContainer.setVisibility(View.GONE);
					mProgress.loadingSuccessButEmpty(R.drawable.uikit_blankpage_empty_icon, "没有文档", null);
					break;
			}
		}
	};

	/**
	 * Handles results in search mode with the same codes as the listing listener but leaves the
	 * hint container alone and shows a no-results empty page.
	 */
	private IFileManagerListFragment.OnRequestCompeleteListener mOnSearcgRequestComepeleteListener = new IFileManagerListFragment.OnRequestCompeleteListener() {
		@Override
		public void onRequestCompelete(int requestResult) {
			mSrlFileManagerRefreshLayout.setRefreshing(false);
			switch (requestResult) {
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
	};

	@Override
	public void onRefresh() {
		// Loads the current fragment from a WeakAsyncTask tagged with this activity, skipping the
		// load when no fragment is set.
		ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {

			@Override
			protected Object doInBackground(Object o, Object... objects) {
				if (null != mCurrentFileManagerListFragment) {
					mCurrentFileManagerListFragment.load();
				}
				return null;
			}
		});
	}

	/**
	 * The retry actions of the empty, error and blocked pages all reload whichever fragment is
	 * current, listing or search.
	 */
	@Override
	public void todoAfterEmpty() {
		mCurrentFileManagerListFragment.load();
	}

	@Override
	public void todoAfterError() {
		mCurrentFileManagerListFragment.load();
	}

	@Override
	public void todoAfterNetworkBlocked() {
		mCurrentFileManagerListFragment.load();
	}

	@Override
	public void onBackPressed() {
		// goBack returns true only when it popped a fragment; otherwise the default back handling
		// runs.
		boolean flag = goBack();
		if (!flag) {
			super.onBackPressed();
		}
	}

	private boolean goBack() {
		boolean flag = false;
		// A visible title container means listing mode; a hidden one means search mode is open.
		boolean bool = mRlFileManagerTitleContainer.getVisibility() == View.VISIBLE ? true : false;

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Leaving search mode always restores the title and hint UI, even when the stack is empty
		// and false is returned.
		if (!bool) {
			mSvFileManagerSearchView.clearFocus();
			mSvFileManagerSearchView.onActionViewCollapsed();
			mEtSearchKeyword.setEnabled(false);

			mRlFileManagerSearchContainer.setVisibility(View.GONE);
			mLlFileManagerSearchHintContainer.setVisibility(View.VISIBLE);
			mRlFileManagerTitleContainer.setVisibility(View.VISIBLE);

			if (mIFileManagerListFragmentList.size() > 0) {
				flag = true;
				fragmentTransaction.remove((Fragment) mCurrentFileManagerListFragment);
				mCurrentFileManagerListFragment = mIFileManagerListFragmentList.remove(mIFileManagerListFragmentList.size() - 1);
				fragmentTransaction.show((Fragment) mCurrentFileManagerListFragment).commit();

				// Restore the progress state saved before searching: 3 empty, 4 error, 5 network blocked
				switch (mStatus) {
					case 3:
						mProgress.loadingSuccessButEmpty();
						break;
					case 4:
						mProgress.error(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
						break;
					case 5:
						mProgress.networkblocked(R.drawable.uikit_blankpage_no_wifi_icon, "网络连接异常", "重试");
						break;
					default:
						mProgress.loadingSuccess();
						break;
				}

				mCurrentFileManagerListFragment.reload();
			} else {
				flag = false;
			}
		} else {
			// In listing mode a pop calls load on the restored fragment, where search mode calls
			// reload.
			if (mIFileManagerListFragmentList.size() > 0) {
				flag = true;
				fragmentTransaction.remove((Fragment) mCurrentFileManagerListFragment);
				mCurrentFileManagerListFragment = mIFileManagerListFragmentList.remove(mIFileManagerListFragmentList.size() - 1);
				fragmentTransaction.show((Fragment) mCurrentFileManagerListFragment).commit();

				mCurrentFileManagerListFragment.load();
			} else {
				flag = false;
			}
		}
		return flag;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_filemanager_main, menu);
		MenuItem menuItem = menu.findItem(R.id.menu_action_none);
		// The menu item is inflated but disabled, so selecting it does nothing.
		menuItem.setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The toolbar Up button goes through goBack like the back key and falls through to
			// super only when nothing was popped.
			case android.R.id.home:
				boolean handled = goBack();
				if(handled) {
					return true;
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(final Object obj) {

		// A catalog item opens a new instance with its id and name, and without folder_id, so that
		// instance gets folder id 0. A FOLDER item opens a new instance with its catalog and
		// folder ids. A FILE item opens the viewer with a bundle from FileManagerUtil plus the
		// download permission for its catalog. Other content types do nothing.
		ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(this.toString()) {

			@Override
			protected Object doInBackground(Object o, Object... objects) {
				Bundle bundle = new Bundle();
				if (obj instanceof FileCatalogDTO) {
					bundle.putLong("catalog_id", ((FileCatalogDTO) obj).getId());
					bundle.putString("file_name", ((FileCatalogDTO) obj).getName());
					actionActivity(FileManagerListActivity.this, bundle);
				} else if (obj instanceof FileContentDTO) {
					FileContentDTO fileContentDTO = (FileContentDTO) obj;
					String fileContentType = fileContentDTO.getContentType();
					FileContentType type = FileContentType.fromCode(fileContentType);
					switch (type) {
						case FOLDER:
							bundle.putLong("catalog_id", ((FileContentDTO) obj).getCatalogId());
							bundle.putLong("folder_id", ((FileContentDTO) obj).getId());
							bundle.putString("file_name", ((FileContentDTO) obj).getName());
							actionActivity(FileManagerListActivity.this, bundle);
							break;
						case FILE:
							bundle = FileManagerUtil.getFileBundle(fileContentDTO);
							bundle.putBoolean("download_permision", FileManagerUtil.havePermission(FileManagerListActivity.this, fileContentDTO.getCatalogId()));
							FragmentLaunch.launch(FileManagerListActivity.this, FileManagerViewerFragment.class.getName(), bundle);
							break;
					}
				}
				return null;
			}
		});
	}

	/**
	 * Called when the focus state of a view has changed.
	 *
	 * @param v        The view whose state has changed.
	 * @param hasFocus The new focus state of v.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing search focus reloads the current fragment.
		if (!hasFocus) {
			mCurrentFileManagerListFragment.reload();
		}
	}

}
