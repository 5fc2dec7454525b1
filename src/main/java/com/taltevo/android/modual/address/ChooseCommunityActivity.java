/*
 * Lets the user pick a community in a city and returns its id and name to the calling activity as
 * a result. On create, the activity asks the server for the city's communities through the
 * AuthHandler, and each keystroke in the search box runs a local AuthCommunityCache search on a
 * background thread. Both paths rebuild the shared groups and items lists through loadCommunities,
 * then hand them to the BrandAdapter and the letter side bar. Tapping a community row sets
 * RESULT_OK with its id and name and finishes.
 */
package com.taltevo.android.modual.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.AuthCommunityCache;
import com.taltevo.android.modual.auth.AuthHandler;
import com.taltevo.android.modual.auth.enterpriseauth2.EnterpriseAuthConstant;
import com.taltevo.android.nirvana.base.Progress;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.sdk.widget.pinnedsectionlistview.PinnedSectionListView;
import com.taltevo.android.tools.PinyinUtil;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.apply.adapter.BrandAdapter;
import com.taltevo.android.vendor.modual.park.model.Item;
import com.taltevo.android.vendor.modual.park.widget.SideBar;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.SearchCommunitiesRestResponse;
import com.taltevo.rest.community.CommunityDoc;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 选择小区
 */
public class ChooseCommunityActivity extends BaseFragmentActivity implements EnterpriseAuthConstant, Progress.Callback, SideBar.OnTouchingLetterChangedListener{
	/**
	 * Read from the "cityId" extra, defaulting to 0, and reused by both retry callbacks so a retry
	 * queries the same city.
	 */
	private long mCityId;

	/**
	 * Null until the first text change, and sent as-is with the server search; search threads
	 * compare against it to drop results for an outdated keyword.
	 */
	protected String mKeyword;
	/** 搜索 输入框 */
	private CleanableEditText mEtSearch;

	private FrameLayout mRootContainer;
	private LinearLayout mContentContainer;
	private Progress mProgress;

	private BrandAdapter mAdapter;
	private SideBar mSideBar;
	private TextView mDialog;
	private PinnedSectionListView mListView;


	/**
	 * Sends requests through the activity's executeRequest and passes completions to
	 * onRequestComplete; errors return false, and progress show/hide and requestForResult do
	 * nothing here.
	 */
	private AuthHandler mHandler = new AuthHandler(this) {
		@Override
		public void call(Request request) {
			ChooseCommunityActivity.this.executeRequest(request);
		}

		@Override
		public void cancel(Request request) {
			request.cancel();
		}

		@Override
		public void progressShow() {

		}

		@Override
		public void progressHide() {

		}

		@Override
		public void onComplete(RestRequestBase request, RestResponseBase response) {
			ChooseCommunityActivity.this.onRequestComplete(request, response);
		}

		@Override
		public boolean onError(RestRequestBase request, int errCode, String errDesc) {
			return false;
		}

		@Override
		public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

		}

		@Override
		public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
			// Maps request state to the Progress view: RUNNING shows loading, QUIT shows
			// network-blocked, DONE shows success; any other state leaves the view as it is.
			switch (state) {
				case RUNNING:
					mProgress.loading();
					break;
				case QUIT:
					mProgress.networkblocked();
					break;
				case DONE:
					mProgress.loadingSuccess();
					break;
			}
		}
	};

	/**
	 * Assumes every completion is a community search. Both lists are cleared first because
	 * loadCommunities only appends to them, and a fresh adapter is set on each non-empty reply.
	 */
	private void onRequestComplete(RestRequestBase request, RestResponseBase response){
		List<CommunityDoc> list= ((SearchCommunitiesRestResponse) response).getResponse();
		if(CollectionUtils.isNotEmpty(list)){

			groups.clear();
			items.clear();

			loadCommunities(list);
			mAdapter = new BrandAdapter(this, -1, items);
			mListView.setAdapter(mAdapter);
			mProgress.loadingSuccess();
		}else {
			mProgress.loadingSuccessButEmpty();
		}
	}

	/**
	 * groups holds each distinct initial once, in first-seen order, for the side bar; items is the
	 * flat row list the adapter shows and the click handler indexes by position.
	 */
	private ArrayList<String> groups = new ArrayList<String>();
	private ArrayList<Item> items = new ArrayList<Item>();

	/**
	 * Adds no sorting, so headers follow input order: names with sort keys "beijing", "anhua",
	 * "baota" give rows B, beijing, A, anhua, baota. A header row (type 0) is added only the first
	 * time a letter appears.
	 */
	private void loadCommunities(List<CommunityDoc> communityList) {
		if (CollectionUtils.isNotEmpty(communityList)) {
			for (CommunityDoc community: communityList) {
				if (!Utils.isNullString(community.getName())) {
					String name = community.getName().trim();
					String pinyin = PinyinUtil.getSortKey(name);
					if (!Utils.isNullString(pinyin)) {
						// Takes only the first character of the sort key, so "beijing" becomes
						// "B".
						String firstUpperCasePinyin = pinyin.substring(0, 1).toUpperCase();
						if (!groups.contains(firstUpperCasePinyin)) {
							groups.add(firstUpperCasePinyin);

							Item item = new Item();
							item.type = 0;
							item.text = firstUpperCasePinyin;

							items.add(item);
						}
					}

					// A community row is added even when it has no sort key, so it falls under
					// whatever header came before it, or under none.
					Item item = new Item();
					item.type = 1;
					item.text = name;
					item.parentId = community.getId();

					items.add(item);
				}
			}
			// The side bar is shown only when at least one initial was found.
			if (CollectionUtils.isNotEmpty(groups)) {
				mSideBar.setLetters(groups.toArray(new String[groups.size()]));
				mSideBar.setVisibility(View.VISIBLE);
			}else{
				mSideBar.setVisibility(View.GONE);
			}
		} else{
			mProgress.loadingSuccessButEmpty();
			// 暂无数据
		}
	}

	/**
	 * The context must be an Activity because of the cast; the result comes back under request
	 * code 99 with extras key_community_id and key_community_name.
	 */
	public static void actionActivity(Context context, long cityId) {
		Intent intent = new Intent(context, ChooseCommunityActivity.class);
		intent.putExtra("cityId", cityId);
		((Activity) context).startActivityForResult(intent, 99);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_community);
		initViews();
		initListeners();
		loadData();
	}

	private void loadData(){
		mCityId = getIntent().getLongExtra("cityId", 0);

		mHandler.searchCommunities(mCityId, mKeyword);
	}

	private void initViews(){
		mRootContainer = (FrameLayout)findViewById(R.id.root_container);
		mContentContainer = (LinearLayout)findViewById(R.id.content_container);
		mProgress = new Progress(this,this);
		mProgress.attach(mRootContainer, mContentContainer);
		mProgress.loading();
		mEtSearch = (CleanableEditText)findViewById(R.id.txt_search);
		mEtSearch.addTextChangedListener(searchTextWatcher);
		mEtSearch.setHint("请输入小区");
		mSideBar = (SideBar) findViewById(R.id.side_bar);
		mDialog = (TextView) findViewById(R.id.dialog);
		mListView = (PinnedSectionListView) findViewById(R.id.list);
		mSideBar.setTextView(mDialog);

		mListView.setShadowVisible(false);
	}

	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Null or empty text becomes "", so search always gets a non-null keyword.
			mKeyword = !TextUtils.isEmpty(s) ? s.toString() : "";
			search(mKeyword);
		}
	};

	/**
	 * Starts a new thread on each change and checks the keyword twice, before querying and again
	 * on the UI thread. If "a" finishes after "ab" was typed, its results are dropped because
	 * mKeyword is already "ab".
	 */
	private void search(final String keyword) {
		synchronized (mKeyword) {
			mKeyword = keyword;
		}
		new Thread() {
			@Override
			public void run() {
				super.run();

				if(keyword.equals(mKeyword)) {
					// do search
					final List<CommunityDoc> list = AuthCommunityCache.searchCommunity(ChooseCommunityActivity.this, mHandler.getCommunityApiKey(), keyword);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if (!keyword.equals(mKeyword)) {
								return;
							}
							if (CollectionUtils.isNotEmpty(list)) {
								groups.clear();
								items.clear();

								loadCommunities(list);
								// The adapter already holds the same items list that was just
								// refilled in place, so notifying is enough.
								if (mAdapter == null) {
									mAdapter = new BrandAdapter(ChooseCommunityActivity.this, -1, items);
									mListView.setAdapter(mAdapter);
								} else {
									mAdapter.notifyDataSetChanged();
								}
								mProgress.loadingSuccess();
							} else {
								mProgress.loadingSuccessButEmpty();
							}
						}
					});
				}
			}
		}.start();
	}

	private void initListeners(){
		mListView.setOnItemClickListener(new OnMildItemClickListener() {
			@Override
			public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into items, which backs the list; taps on header rows
				// (type 0) do nothing.
				Item item = items.get(position);
				if (item.type == 1) {
					Intent data = new Intent();
					data.putExtra("key_community_id", item.parentId);
					data.putExtra("key_community_name", item.text);
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
		});
		mSideBar.setOnTouchingLetterChangedListener(this);
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		// Uses the touched letter's first character to find the first row of that section; -1
		// means the letter has no row, and the list does not scroll.
		int position = mAdapter.getPositionForSection(s.charAt(0));
		if (position != -1) {
			mListView.setSelection(position);
		}
	}

	@Override
	public void todoAfterEmpty() {
		// NOTE: do nothing
	}

	@Override
	public void todoAfterError() {
		// Retries with the same city and the current keyword.
		mHandler.searchCommunities(mCityId, mKeyword);
	}

	@Override
	public void todoAfterNetworkBlocked() {
		mHandler.searchCommunities(mCityId, mKeyword);
	}
}
