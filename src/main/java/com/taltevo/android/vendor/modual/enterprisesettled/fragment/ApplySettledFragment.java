/*
 * Shows a paged list of lease projects for one category, filtered by an optional city and an
 * optional district chosen from two drop-down popups. Loading goes through an
 * EnterpriseSettledHandler that reports back by request id: id 6 carries project pages, 8 carries
 * cities and 9 carries the districts of a city. The current filter and the next-page anchor live
 * in fields shared by the scroll listener, the filter listeners, the retry handler and the
 * completion handler. Views must be built in onCreateView before onActivityCreated creates the
 * handler and starts the first load.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.contacts.widget.module.CitySectionList;
import com.taltevo.android.contacts.widget.view.SectionSelectView;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.region.ListChildRequest;
import com.taltevo.android.rest.region.ListRequest;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.ListViewUtils;
import com.taltevo.android.tools.TintUtils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.enterprisesettled.EnterpriseSettledHandler;
import com.taltevo.android.vendor.modual.enterprisesettled.LeaseProjectDetailActivity;
import com.taltevo.android.vendor.modual.enterprisesettled.adapter.AllLeaseProjectAdapter;
import com.taltevo.android.vendor.modual.enterprisesettled.util.CityUtil;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.region.RegionDTO;
import com.taltevo.rest.techpark.expansion.EntryListLeaseProjectsRestResponse;
import com.taltevo.rest.techpark.expansion.LeaseProjectDTO;
import com.taltevo.rest.techpark.expansion.ListLeaseProjectsCommand;
import com.taltevo.rest.techpark.expansion.listLeaseProjectsResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Fragment that acts as the list's scroll listener, for paging, and as the retry listener of the
 * status overlay laid over the list.
 */
public class ApplySettledFragment extends BaseFragment implements AbsListView.OnScrollListener, UiSceneView.OnUiSceneRetryListener {
    private static final String TAG = ApplySettledFragment.class.getName();

    /**
     * Created in onActivityCreated; every load call goes through it, so it must exist before
     * loadData or any filter or scroll callback runs.
     */
    private EnterpriseSettledHandler mHandler;

    private FrameLayout mLayoutRoot;
    private UiSceneView mUiSceneView;

    private ListView mListView;
    private AllLeaseProjectAdapter mAdapter;
    private LoadingFooter mLoadingFooter;

    private LinearLayout mCityFilterContainer;
    private LinearLayout mAreaFilterContainer;
    private TextView mTvCity;
    private TextView mTvArea;
    private View mDivider;

    private PopupWindow mCityPopupWindow;
    private SectionSelectView mCitySectionSelectView;
    private PopupWindow mAreaPopupWindow;
    private SectionSelectView mAreaSectionSelectView;


    /**
     * Index 0 of both region lists holds a name-only "全部" entry that loadData adds; server regions
     * are appended after it.
     */
    private List<RegionDTO> mCityRegionDTOs = new ArrayList<>();
    private List<RegionDTO> mAreaRegionDTOs = new ArrayList<>();
    /**
     * Backing list handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private ArrayList<LeaseProjectDTO> mDTOs = new ArrayList<>();

    /**
     * True from a touch scroll until the list goes idle, so paging in onScroll reacts to the user
     * and not to layout or code-driven scrolls.
     */
    private boolean isUserOperation;

    /**
     * Null means the next list request fetches the first page; otherwise it holds the server's
     * anchor for the page after the last one shown.
     */
    private Long mPageAnchor;
    /**
     * Null city or district id means no filter on that level.
     */
    private Long mCityId;
    private Long mAreaId;
    private Long mCategoryId;

    /**
     * Stores the category id in the arguments so it survives recreation; onCreate reads it back,
     * and a null id is passed to every list request unchanged.
     */
    public static ApplySettledFragment newInstance(Long categoryId) {
        ApplySettledFragment applySettledFragment = new ApplySettledFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("categoryId", categoryId);
        applySettledFragment.setArguments(bundle);
        return applySettledFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCategoryId = (Long) getArguments().getSerializable("categoryId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settled_list, container, false);
        initViews(view);
        initListener();
        return view;
    }

    /**
     * Builds the handler whose callbacks drive the footer and route results, then sets up the
     * adapter and starts the first load, in that order, because loadData calls into the handler.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mHandler = new EnterpriseSettledHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                // Only project-page requests (id 6) move the footer: Loading while running, Idle
                // when done or quit; Loading also keeps onScroll from sending a second page
                // request.
                switch (state) {
                    case RUNNING:
                        switch (request.getId()) {
                            case 6:
                                mLoadingFooter.setState(LoadingFooter.State.Loading);
                                break;
                        }
                        break;
                    case DONE:
                    case QUIT:
                        switch (request.getId()) {
                            case 6:
                                mLoadingFooter.setState(LoadingFooter.State.Idle);
                                break;
                        }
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
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                onRequestComplete(request, response);
            }

            // On a page error the footer shows Error, which is neither Loading nor TheEnd, so a
            // later user scroll to the bottom requests the same anchor again; returns false.
            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                switch (request.getId()) {
                    case 6:
                        mLoadingFooter.setState(LoadingFooter.State.Error);
                        break;
                }
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent data, int requestCode) {

            }
        };
        initData();
        loadFirstPageAndScrollToTop();
    }

    /**
     * Finds the list and filter views and places the status overlay's view into the root layout on
     * top of the list.
     */
    private void initViews(View view) {
        mListView = (ListView) view.findViewById(R.id.list_shots);
        mLayoutRoot = (FrameLayout) view.findViewById(R.id.layout_root);
        mUiSceneView = new UiSceneView(getActivity(), mListView);
        mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed);
        mUiSceneView.setEmptyMsg("暂无内容，敬请期待");
        // A zero delay shows the empty or failed message at once instead of after a pause.
        mUiSceneView.setEmptyOrFailedShowDelayMillis(0L);
        mLayoutRoot.addView(mUiSceneView.getView());
        mCityFilterContainer = (LinearLayout) view.findViewById(R.id.city_filter_container);
        mAreaFilterContainer = (LinearLayout) view.findViewById(R.id.area_filter_container);
        mTvCity = (TextView) view.findViewById(R.id.tv_city);
        mTvArea = (TextView) view.findViewById(R.id.tv_area);
        mDivider = view.findViewById(R.id.divider);
    }

    private void initListener() {
        mCityFilterContainer.setOnClickListener(mMildClickListener);
        mAreaFilterContainer.setOnClickListener(mMildClickListener);
        mUiSceneView.setOnRetryListener(this);
    }

    /**
     * Hides the city popup and restores the grey fold arrow and text colour; needs the popup and
     * select view, which exist only after the first tap on the city filter.
     */
    public void cityCollapse() {
        mCitySectionSelectView.collapse();
        mCityPopupWindow.dismiss();
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_fold_grey);
        mTvCity.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        mTvCity.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_color_008));
    }

    /**
     * Opens the city popup just below the divider and turns the arrow and text orange.
     */
    public void cityExpand() {
        mCitySectionSelectView.expand();
        mCityPopupWindow.showAsDropDown(mDivider);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_unfold_grey);
        // Mutating first gives this drawable its own state, so tinting it does not recolour other
        // users of the same resource.
        drawable.mutate();
        Drawable rightDrawable = TintUtils.tintDrawable(drawable, ContextCompat.getColor(getContext(), R.color.sdk_color_orange));
        mTvCity.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        mTvCity.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_color_orange));
    }

    /**
     * Same as cityCollapse for the district filter, with the same precondition on the district
     * popup.
     */
    public void areaCollapse() {
        mAreaSectionSelectView.collapse();
        mAreaPopupWindow.dismiss();
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_fold_grey);
        mTvArea.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        mTvArea.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_color_008));
    }

    public void areaExpand() {
        mAreaSectionSelectView.expand();
        mAreaPopupWindow.showAsDropDown(mDivider);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_unfold_grey);
        drawable.mutate();
        Drawable rightDrawable = TintUtils.tintDrawable(drawable, ContextCompat.getColor(getContext(), R.color.sdk_color_orange));
        mTvArea.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        mTvArea.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_color_orange));
    }

    /**
     * Handles taps on both filter bars; each popup is built on the first tap and reused
     * afterwards, and a tap on an open filter closes it.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.city_filter_container: {
                    // The popup fills the screen from the divider's bottom edge down; for example
                    // a 1920 px display with the divider at y 400 and 2 px tall gives a 1518 px
                    // popup.
                    if (mCitySectionSelectView == null) {
                        mCitySectionSelectView = new SectionSelectView(getActivity());
                        mCitySectionSelectView.setRefreshSectionListener(mCityRefreshSectionListener);

                        FrameLayout frameLayout = new FrameLayout(getContext());
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        frameLayout.setLayoutParams(layoutParams);
                        frameLayout.addView(mCitySectionSelectView.getRecyclerView());

                        int[] location = new int[2];
                        mDivider.getLocationOnScreen(location);
                        int height = WidgetUtils.displayHeight(getContext()) - location[1] - mDivider.getHeight();

                        mCitySectionSelectView.setHeight(height);
                        mCitySectionSelectView.setIsWrapContent(true);


                        // Focusable popup, so touches and the back key reach it; its dismiss
                        // listener and a tap on the dark area outside the list both run
                        // cityCollapse so the bar's look matches the popup.
                        mCityPopupWindow = new PopupWindow(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
                        mCityPopupWindow.setTouchable(true);// 设置popupWindow可点击
                        mCityPopupWindow.setOutsideTouchable(true);// 设置popupWindow外部可点击
                        mCityPopupWindow.setAnimationStyle(R.style.Animation_Dialog);
                        mCityPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        mCityPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.sdk_color_black_opaque_more)));
                        mCityPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                cityCollapse();
                            }
                        });
                        frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sdk_color_black_opaque_more));
                        frameLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cityCollapse();
                            }
                        });
                    }
                    // The open state is read from the select view, not the popup, and decides
                    // between closing and opening.
                    boolean expand = mCitySectionSelectView.isExpand();
                    if (expand) {
                        cityCollapse();
                    } else {
                        // The section list is rebuilt from the current city list on every open,
                        // with the first entry marked selected each time.
                        mCitySectionSelectView.clear();
                        CitySectionList citySectionList = CityUtil.createSectionListRank(getActivity());
                        citySectionList.dtoList = mCityRegionDTOs;
                        citySectionList.currentSelectedPosition = 0;
                        mCitySectionSelectView.addSectionList(citySectionList);
                        cityExpand();
                    }
                    break;
                }
                case R.id.area_filter_container: {
                    // Districts depend on a chosen city, so without one the tap only shows a toast
                    // and builds nothing.
                    if(mCityId == null) {
                        ToastManager.show(getContext(), "请先选择城市");
                        return;
                    }
                    if (mAreaSectionSelectView == null) {
                        mAreaSectionSelectView = new SectionSelectView(getActivity());
                        mAreaSectionSelectView.setRefreshSectionListener(mAreaRefreshSectionListener);

                        FrameLayout frameLayout = new FrameLayout(getContext());
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        frameLayout.setLayoutParams(layoutParams);
                        frameLayout.addView(mAreaSectionSelectView.getRecyclerView());

                        int[] location = new int[2];
                        mDivider.getLocationOnScreen(location);
                        int height = WidgetUtils.displayHeight(getContext()) - location[1] - mDivider.getHeight();

                        mAreaSectionSelectView.setHeight(height);
                        mAreaSectionSelectView.setIsWrapContent(true);


                        mAreaPopupWindow = new PopupWindow(frameLayout, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
                        mAreaPopupWindow.setTouchable(true);// 设置popupWindow可点击
                        mAreaPopupWindow.setOutsideTouchable(true);// 设置popupWindow外部可点击
                        mAreaPopupWindow.setAnimationStyle(R.style.Animation_Dialog);
                        mAreaPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        mAreaPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.sdk_color_black_opaque_more)));
                        mAreaPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                areaCollapse();
                            }
                        });
                        frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sdk_color_black_opaque_more));
                        frameLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                areaCollapse();
                            }
                        });
                    }
                    // Reopening rebuilds the section from mAreaRegionDTOs, which holds only "全部"
                    // until the district request for the chosen city returns.
                    boolean expand = mAreaSectionSelectView.isExpand();
                    if (expand) {
                        areaCollapse();
                    } else {
                        mAreaSectionSelectView.clear();
                        CitySectionList citySectionList = CityUtil.createSectionListRank(getActivity());
                        citySectionList.dtoList = mAreaRegionDTOs;
                        citySectionList.currentSelectedPosition = 0;
                        mAreaSectionSelectView.addSectionList(citySectionList);
                        areaExpand();
                    }
                    break;
                }
            }

        }
    };

    /**
     * Runs when a city is picked. Both ids non-null and equal counts as no change; the name-only
     * "全部" entry has a null id, so picking it always reloads.
     */
    private SectionSelectView.RefreshSectionListener mCityRefreshSectionListener = new SectionSelectView.RefreshSectionListener<RegionDTO>() {
        @Override
        public void refresh(RegionDTO dto, RegionDTO preDto) {
            if (dto.getId() == null || preDto.getId() == null || !dto.getId().equals(preDto.getId())) {
                cityCollapse();
                if ("全部".equals(dto.getName())) {
                    // "全部" clears the city filter and restores the placeholder label; any other
                    // entry becomes the filter.
                    mCityId = null;
                    mTvCity.setText("城市");
                } else {
                    mCityId = dto.getId();
                    mTvCity.setText(dto.getName());
                }
                mTvArea.setText("区县");
                mAreaId = null;
                // 保留首项"全部"，去掉上一个城市的区县
                if (mAreaRegionDTOs.size() > 1) {
                    mAreaRegionDTOs.subList(1, mAreaRegionDTOs.size()).clear();
                }
                // A new city invalidates the page anchor and the shown rows, so paging restarts
                // from the first page.
                mPageAnchor = null;
                mDTOs.clear();
                mAdapter.notifyDataSetChanged();
                // 加载子列表
                if (mCityId != null) {
                    // Districts are fetched only for a real city; their result arrives as request
                    // id 9 and is appended after "全部".
                    mHandler.loadCitySub(mCityId);
                }
                // Requests the first page with the new city and a cleared district.
                mHandler.listAllLeaseProjects(BuildConfig.NAMESPACE, mCityId, mAreaId, "", mPageAnchor, mCategoryId);
            }
        }
    };

    /**
     * Runs when a district is picked, with the same change test as the city listener; the city
     * filter stays as it is.
     */
    private SectionSelectView.RefreshSectionListener mAreaRefreshSectionListener = new SectionSelectView.RefreshSectionListener<RegionDTO>() {
        @Override
        public void refresh(RegionDTO dto, RegionDTO preDto) {
            if (dto.getId() == null || preDto.getId() == null || !dto.getId().equals(preDto.getId())) {
                areaCollapse();
                if ("全部".equals(dto.getName())) {
                    mAreaId = null;
                    mTvArea.setText("区县");
                } else {
                    mAreaId = dto.getId();
                    mTvArea.setText(dto.getName());
                }
                // Resets paging and rows, then requests the first page for the city and district
                // pair.
                mPageAnchor = null;
                mDTOs.clear();
                mAdapter.notifyDataSetChanged();
                mHandler.listAllLeaseProjects(BuildConfig.NAMESPACE, mCityId, mAreaId, "", mPageAnchor, mCategoryId);
            }
        }
    };

    /**
     * Binds the adapter and footer and installs the scroll and item-click listeners; needs
     * mListView from onCreateView.
     */
    private void initData() {
        mAdapter = new AllLeaseProjectAdapter(getActivity(), mDTOs);
        mListView.setAdapter(mAdapter);

        mLoadingFooter = new LoadingFooter(getActivity());
        // The footer is added as not selectable, so taps on it produce no item click.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no header views, the clicked position is also the adapter index; the
                // project is sent to the detail screen as JSON.
                LeaseProjectDTO leaseProjectDTO = mAdapter.getItem(position);
                LeaseProjectDetailActivity.actionActivity(getContext(), GsonHelper.toJson(leaseProjectDTO));
            }
        });
    }

    /**
     * Routes completed requests by id: 6 pages of projects, 8 the city list and 9 the district
     * list; other ids are ignored.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case 6:
                ListLeaseProjectsCommand command = (ListLeaseProjectsCommand) request.getCommand();
                // A null anchor in the sent command marks a first-page result, which replaces the
                // rows instead of extending them.
                if (command.getPageAnchor() == null) {
                    mDTOs.clear();
                } else if (!command.getPageAnchor().equals(mPageAnchor)) {
                    // A next-page result whose anchor no longer matches was sent before a reset.
                    break;
                }
                // The response is cast to the list-projects type based on the request id alone.
                EntryListLeaseProjectsRestResponse entryListLeaseProjectsRestResponse = (EntryListLeaseProjectsRestResponse) response;
                listLeaseProjectsResponse listLeaseProjectsResponse = entryListLeaseProjectsRestResponse.getResponse();
                if (listLeaseProjectsResponse != null) {
                    List<LeaseProjectDTO> leaseProjectDTOs = listLeaseProjectsResponse.getProjects();
                    // An empty page ends paging. On a missing page, mPageAnchor keeps its previous
                    // value and the footer state is left as is.
                    if (CollectionUtils.isNotEmpty(leaseProjectDTOs)) {
                        mDTOs.addAll(leaseProjectDTOs);
                        mAdapter.notifyDataSetChanged();

                        // For example, a first page of 20 rows with next anchor 40 sets the footer
                        // Idle, and the next scroll request sends 40; a null next anchor sets
                        // TheEnd and stops paging.
                        mPageAnchor = listLeaseProjectsResponse.getNextPageAnchor();
                        if (mPageAnchor != null) {
                            mLoadingFooter.setState(LoadingFooter.State.Idle);
                        } else {
                            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                        }
                    } else {
                        mPageAnchor = null;
                        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                    }
                }

                // Empty is shown only when no further page is expected and the adapter holds no
                // rows; any other outcome shows the list.
                if (mPageAnchor == null && mAdapter.getCount() == 0) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                } else {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                }

                break;
            case 8:
                // Cities are appended to the list that already starts with "全部"; an empty or null
                // result leaves it unchanged.
                List<RegionDTO> cityRegionDTOs = ((ListRequest) request).getRegionDTOs();
                if (CollectionUtils.isNotEmpty(cityRegionDTOs)) {
                    mCityRegionDTOs.addAll(cityRegionDTOs);
                }
                break;
            case 9:
                // New districts are appended after "全部" kept by the city listener.
                List<RegionDTO> areaRegionDTOs = ((ListChildRequest) request).getRegionDTOs();
                if (CollectionUtils.isNotEmpty(areaRegionDTOs)) {
                    mAreaRegionDTOs.addAll(areaRegionDTOs);
                    // If the district select view already exists, it is rebuilt and redrawn so an
                    // open popup shows the newly loaded districts.
                    if(mAreaSectionSelectView != null) {
                        mAreaSectionSelectView.clear();
                        CitySectionList citySectionList = CityUtil.createSectionListRank(getActivity());
                        citySectionList.dtoList = mAreaRegionDTOs;
                        citySectionList.currentSelectedPosition = 0;
                        mAreaSectionSelectView.addSectionList(citySectionList);
                        mAreaSectionSelectView.updateUI();
                    }
                }
                break;
        }
    }


    /**
     * Starts over from the first page: scrolls to the top, sets the footer Idle and clears the
     * anchor before loading.
     */
    public void loadFirstPageAndScrollToTop() {
        ListViewUtils.smoothScrollListViewToTop(mListView);
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        mPageAnchor = null;
        loadData();
    }

    public void loadData() {
        // One name-only "全部" instance is put at the head of both region lists, so the filters can
        // offer "all" before any region loads.
        RegionDTO regionDTO = new RegionDTO();
        regionDTO.setName("全部");
        mCityRegionDTOs.clear();
        mAreaRegionDTOs.clear();
        mCityRegionDTOs.add(regionDTO);
        mAreaRegionDTOs.add(regionDTO);
        // Reloads the city list and requests a page using the current city, district and anchor,
        // which are not reset here.
        mHandler.loadAllCities();
        mHandler.listAllLeaseProjects(BuildConfig.NAMESPACE, mCityId, mAreaId, "", mPageAnchor, mCategoryId);
    }

    /**
     * Tracks whether the user is driving the scroll; a fling leaves the flag as it was, so a fling
     * that follows a touch scroll can still trigger paging.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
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
     * Requests the next page when the user reaches the bottom and no load is running and paging
     * has not ended.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isUserOperation) {
            if (mLoadingFooter.getState() != LoadingFooter.State.Loading && mLoadingFooter.getState() != LoadingFooter.State.TheEnd) {
                // The last visible index must reach the total, and the list must hold real rows,
                // not only header and footer; for example 20 rows plus the footer gives 21, and
                // first 14 plus 7 visible reaches 21.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount() && mAdapter.getCount() > 0) {
                    mHandler.listAllLeaseProjects(BuildConfig.NAMESPACE, mCityId, mAreaId, "", mPageAnchor, mCategoryId);
                }
            }
        }
    }

    /**
     * Retry from the status overlay keeps the city and district filters but clears rows and
     * anchor, then requests the first page again; the city list is not reloaded.
     */
    @Override
    public void onUiSceneRetry() {
        mPageAnchor = null;
        mDTOs.clear();
        mAdapter.notifyDataSetChanged();
        mHandler.listAllLeaseProjects(BuildConfig.NAMESPACE, mCityId, mAreaId, "", mPageAnchor, mCategoryId);
    }
}
