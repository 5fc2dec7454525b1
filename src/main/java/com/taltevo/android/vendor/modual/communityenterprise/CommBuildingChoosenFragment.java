/*
 * A building picker shown inside the FragmentLaunch host that fetches buildings page by page and
 * returns the tapped building's name as the activity result. initData wires the footer, adapter
 * and listeners, and loadData then asks a fresh EnterpriseHandler for the page at mPageAnchor.
 * onRequestComplete appends the page to mDtos, which the adapter shares, and stores the next
 * anchor. The footer state doubles as the paging lock: onScroll only asks for another page while
 * the footer is neither Loading nor TheEnd.
 */
package com.taltevo.android.vendor.modual.communityenterprise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.vendor.modual.communityenterprise.adapter.CommBuildingAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.community.BuildingDTO;
import com.taltevo.rest.community.ListBuildingCommand;
import com.taltevo.rest.community.ListBuildingsRestResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class CommBuildingChoosenFragment extends BaseFragment implements AbsListView.OnScrollListener {
	public static final String KEY_BUILDING_NAME = "key_building_name";
	private static final String KEY_CHECKED = "key_checked";

	/**
	 * The host activity reads "fragmentName" to create this fragment. initData reads the checked
	 * value back from the activity's intent, so it has to travel as an extra on this launching
	 * intent.
	 */
	public static Intent buildIntent(Context context, String checked){
		Intent intent = new Intent(context, FragmentLaunch.class);
		intent.putExtra("fragmentName", CommBuildingChoosenFragment.class.getName());
		intent.putExtra(KEY_CHECKED, checked);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	private String mChecked;
	private ListView mListView;
	private CommBuildingAdapter mAdapter;
	private LoadingFooter mLoadingFooter;
	/**
	 * The adapter is built on this same list, so onRequestComplete changes it in place and then
	 * calls notifyDataSetChanged instead of swapping lists.
	 */
	private List<BuildingDTO> mDtos = new ArrayList<BuildingDTO>();

	/**
	 * Null asks for the first page. After each response it holds the server's next anchor, and a
	 * null there means no more pages.
	 */
	private Long mPageAnchor = null;
	private EnterpriseHandler mHandler;
	/**
	 * Only a finger drag sets this to true, and only SCROLL_STATE_IDLE clears it. A fling keeps
	 * the earlier value, so a fling that starts from a drag can still trigger paging.
	 */
	private boolean isUserOperation;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_category_choosen, container, false);
		mListView = (ListView) v.findViewById(R.id.list_categories);
		setTitle(R.string.category_filter);
		return v;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
		loadData();
	}

	/**
	 * This must run before loadData, because the handler callbacks use mLoadingFooter and the
	 * adapter.
	 */
	private void initData() {
		mChecked = getActivity().getIntent().getStringExtra(KEY_CHECKED);
		mLoadingFooter = new LoadingFooter(getActivity());
		// The footer is added before setAdapter, which older ListView versions require.
		mListView.addFooterView(mLoadingFooter.getView());

		mAdapter = new CommBuildingAdapter(getActivity(), mDtos);
		mAdapter.setChecked(mChecked);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(mOnMildItemClickListener);
		mListView.setOnScrollListener(this);
	}

	private void loadData() {
		// Each call builds a new handler whose state callback drives the footer. RUNNING sets it
		// to Loading, and that blocks onScroll from asking again until DONE or QUIT sets it back
		// to Idle.
		mHandler = new EnterpriseHandler(getActivity()) {
			@Override
			public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
				switch (state) {
					case RUNNING:
						mLoadingFooter.setState(LoadingFooter.State.Loading);
						break;
					case DONE:
					case QUIT:
						mLoadingFooter.setState(LoadingFooter.State.Idle);
						break;
					default:
						break;
				}
			}

			@Override
			public void call(Request request) {
				executeRequest(request);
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
			public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

			}

			@Override
			public void onComplete(RestRequestBase request, RestResponseBase response) {
				onRequestComplete(request, response);
			}

			@Override
			public boolean onError(RestRequestBase request, int errCode, String errDesc) {
				// Error is not one of the states onScroll excludes, so scrolling to the bottom
				// again retries with the same anchor.
				mLoadingFooter.setState(LoadingFooter.State.Error);
				return false;
			}
		};
		mHandler.listBuilding(mPageAnchor);
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		switch(scrollState) {
			// 当不滚动时
			case SCROLL_STATE_IDLE:
				isUserOperation = false;
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				isUserOperation = true;
				break;
			case SCROLL_STATE_FLING:
				break;
		}
	}

	/**
	 * A new page is requested only during a user drag, with the last row visible, no load running,
	 * pages not exhausted, and real items present. The checks against totalItemCount and the
	 * header/footer counts stop the footer-only list from qualifying.
	 */
	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		//正在加载时不请求
		if(isUserOperation && mLoadingFooter.getState() != LoadingFooter.State.Loading
				&& mLoadingFooter.getState() != LoadingFooter.State.TheEnd
				&& firstVisibleItem + visibleItemCount >= totalItemCount
				&& totalItemCount != 0
				&& totalItemCount != mListView.getHeaderViewsCount() +mListView.getFooterViewsCount()
				&& mAdapter.getCount() > 0){
			loadData();
		}
	}

	private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
		// A null anchor on the request means this is the first page. The list is reset and an
		// "all" entry with only a name is put at index 0, and the picker returns that name like
		// any other.
		if(((ListBuildingCommand)request.getCommand()).getPageAnchor() == null){
			mDtos.clear();
			BuildingDTO buildingDTO = new BuildingDTO();
			buildingDTO.setBuildingName(getString(R.string.all));
			mDtos.add(0, buildingDTO);
		}
		// Example: a page that has buildings but a null next anchor sets the footer to Idle at 184
		// and then to TheEnd at 187.
		mPageAnchor = ((ListBuildingsRestResponse)response).getResponse().getNextPageAnchor();
		List<BuildingDTO> dtos = ((ListBuildingsRestResponse)response).getResponse().getBuildings();
		if(CollectionUtils.isEmpty(dtos)){
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
		}else{
			mDtos.addAll(dtos);
			mLoadingFooter.setState(LoadingFooter.State.Idle);
		}
		if(mPageAnchor == null){
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);
		}
		mAdapter.notifyDataSetChanged();
	}

	private OnMildItemClickListener mOnMildItemClickListener = new OnMildItemClickListener() {
		@Override
		public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer was added without data, so tapping it gives null and is ignored.
			BuildingDTO dto = (BuildingDTO) mListView.getItemAtPosition(position);
			if (dto == null) {
				return;
			}
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString(KEY_BUILDING_NAME, dto.getBuildingName());
			intent.putExtras(bundle);
			// CommunityEnterprisesActivity reads KEY_BUILDING_NAME from this result in
			// onActivityResult.
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	};
}
