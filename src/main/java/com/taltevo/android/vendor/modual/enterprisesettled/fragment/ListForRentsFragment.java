/*
 * Shows a paged list of buildings for rent or sale, narrowed by a project dropdown and a filter
 * popup. newInstance packs the arguments, onCreate reads them, and onActivityCreated builds the
 * request handler, then asks for the first page and the project list. onRequestComplete merges
 * each page into mDTOs, the list the adapter shows, and sets the footer and empty scene. Every new
 * query (project pick, filter submit, retry, removal broadcast) resets mPageAnchor to null and
 * calls listBuildingForRent with the shared filter fields. Scrolling to the end fetches the next
 * page with the stored anchor, and a local broadcast updates loaded rows when a building changes
 * elsewhere.
 */
package com.taltevo.android.vendor.modual.enterprisesettled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.contacts.widget.module.BuildingSectionList;
import com.taltevo.android.contacts.widget.view.SectionSelectView;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.TintUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.enterprisesettled.BuildingSpaceDetailActivity;
import com.taltevo.android.vendor.modual.enterprisesettled.EnterpriseSettledHandler;
import com.taltevo.android.vendor.modual.enterprisesettled.PublishLeaseInfoActivity;
import com.taltevo.android.vendor.modual.enterprisesettled.adapter.RentBuildingAdapter;
import com.taltevo.android.vendor.modual.enterprisesettled.util.EnterpriseUtil;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.TrueOrFalseFlag;
import com.taltevo.rest.techpark.expansion.BuildingForRentDTO;
import com.taltevo.rest.techpark.expansion.EntryListForRentsRestResponse;
import com.taltevo.rest.techpark.expansion.EntryListLeaseProjectsRestResponse;
import com.taltevo.rest.techpark.expansion.HouseResourceType;
import com.taltevo.rest.techpark.expansion.LeaseProjectDTO;
import com.taltevo.rest.techpark.expansion.ListBuildingForRentCommand;
import com.taltevo.rest.techpark.expansion.ListBuildingForRentResponse;
import com.taltevo.rest.techpark.expansion.listLeaseProjectsResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 *  厂房租售列表
 */
public class ListForRentsFragment extends BaseFragment implements AbsListView.OnScrollListener, UiSceneView.OnUiSceneRetryListener {

    /**
     * Built in initData over mDTOs itself, so changes to that list show once notifyDataSetChanged
     * is called.
     */
    private RentBuildingAdapter mAdapter;
    /**
     * Rows shown by the adapter. The list is only changed in place (clear, add, set) and never
     * reassigned, because the adapter keeps this same instance.
     */
    private List<BuildingForRentDTO> mDTOs = new ArrayList<>();
    private EnterpriseSettledHandler mHandler;
    /**
     * A null mPageAnchor means the next request is for the first page. It takes the next-page
     * anchor from each response that has rows. mCategoryId comes from the arguments and goes into
     * both request kinds.
     */
    private Long mPageAnchor, mCategoryId;
    private ListView mListView;
    private LoadingFooter mLoadingFooter;
    /**
     * True only between a touch scroll and the next idle state, so onScroll fetches pages only
     * while the user is scrolling, not on layout or programmatic scrolls.
     */
    private boolean isUserOperation;

    private UiSceneView mUiSceneView;
    private FrameLayout mLayoutRoot;
    /**
     * Default value, replaced in onCreate by the "rentType" argument and passed as the action type
     * in every list request and to the adapter.
     */
    private String mActionType = "1";
    /**
     * These three flags and the unit are replaced in onCreate by the arguments. Each flag is
     * compared against TrueOrFalseFlag.TRUE's code to turn a feature on.
     */
    private Byte mRentAmountFlag = TrueOrFalseFlag.FALSE.getCode();//是否显示租厂房金额限制
    private Byte mIsLeaseIssuerFlag = TrueOrFalseFlag.FALSE.getCode();//是不是租厂发布者
    private Byte mAreaSearchFlag = TrueOrFalseFlag.FALSE.getCode();//是否显示最小建筑面积和最大建筑面积
    private String mRentAmountUnit = "元/㎡/月";//租厂金额单位

    private LinearLayout mProjectFilterContainer, mFilterContainer;
    private TextView mTvProject, mTvFilter;
    private LinearLayout mPublishLeaseInfoContainer;
    /**
     * Dropdown entries: the name-only "全部" entry first, then "我发布的" when the issuer flag is TRUE,
     * then the server projects appended by the project-list completion.
     */
    private List<LeaseProjectDTO> projects = new ArrayList<>();
    private SectionSelectView mSectionSelectView;
    private PopupWindow mPopupWindow, mFilterPopupWindow;
    private LinearLayout mListContainer;
    private View mDivider;
    private ViewStub mViewStub;
    private EditText etMinimumArea, etMaximumArea, etLowestPrice, etHighestPrice;
    private TextView tvAmountUnit;
    private CheckBox cbRent, cbSell;//厂房类型：出租、出售
    /**
     * Null means that bound is left out of the request. They are set only when the filter is
     * submitted, so text typed in the popup has no effect until then.
     */
    private BigDecimal minimumArea, maximumArea, lowestPrice, highestPrice;//最小建筑面积、最大建筑面积、最低租金、最高租金
    /**
     * Null until the first submit, then either an empty string or a bracketed, quoted list of one
     * or two HouseResourceType codes, built in the submit branch.
     */
    private String houseResourceType;//厂房类型
    /**
     * The dropdown sets at most one of projectId and userId and clears the other, so a request is
     * narrowed by project or by publisher, not both.
     */
    private Long projectId = null;//项目 id
    private Long userId; //厂房发布者 id
    private Long buildingId;//楼栋 id

    /**
     * Keys written here must match the ones onCreate reads. Boxed Byte and Long values go in as
     * Serializable so a null argument, such as a missing category, survives the round trip.
     */
    public static ListForRentsFragment newInstance(String rentType, Byte rentAmountFlag, Byte isLeaseIssuerFlag,
                                                   Byte areaSearchFlag, String rentAmountUnit, Long categoryId) {
        ListForRentsFragment fragment = new ListForRentsFragment();
        Bundle args = new Bundle();
        args.putString("rentType", rentType);
        args.putSerializable("rentAmountFlag", rentAmountFlag);
        args.putSerializable("isLeaseIssuerFlag", isLeaseIssuerFlag);
        args.putSerializable("areaSearchFlag", areaSearchFlag);
        args.putString("rentAmountUnit", rentAmountUnit);
        args.putSerializable("categoryId", categoryId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so the receiver stays active
        // across view recreation while the fragment exists.
        initReceiver();
        // Expects the Bundle set by newInstance. A fragment created another way has no arguments
        // to read here.
        final Bundle args = getArguments();
        mActionType = args.getString("rentType");
        mRentAmountFlag = (Byte) args.getSerializable("rentAmountFlag");
        mIsLeaseIssuerFlag = (Byte) args.getSerializable("isLeaseIssuerFlag");
        mAreaSearchFlag = (Byte) args.getSerializable("areaSearchFlag");
        mRentAmountUnit = args.getString("rentAmountUnit");
        mCategoryId = (Long) args.getSerializable("categoryId");
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // onReceive checks for this same action string, so a sender must use it exactly.
        intentFilter.addAction("com.taltevo.android.kaitai.cshidai.localaction.sync_rent_list");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, which uses the same receiver instance.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs before initListener because the listeners attach to the containers and
        // the UiSceneView that initViews creates.
        View view = inflater.inflate(R.layout.fragment_rents_list, container, false);
        initViews(view);
        initListener();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creates the adapter and the loading footer. This must happen before onActivityCreated,
        // whose request callbacks update both.
        initData();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //数据获取
        mHandler = new EnterpriseSettledHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (request.getId()) {
                    case 10:
                        switch (state) {
                            case RUNNING:
                                // Loading also makes onScroll return early, so no second page
                                // request starts while one is running.
                                mLoadingFooter.setState(LoadingFooter.State.Loading);
                                break;
                            case DONE:
                            case QUIT:
                                // Back to Idle so scrolling can page again. onRequestComplete
                                // separately sets Idle or TheEnd based on the returned anchor.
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

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                // Only a list-request failure is marked as handled here. Other ids return false.
                // The Error footer is neither Loading nor TheEnd, so the next scroll to the end
                // tries the same anchor again.
                boolean handled = false;
                switch (request.getId()) {

                    case 10:
                        mLoadingFooter.setState(LoadingFooter.State.Error);
                        handled = true;
                        break;
                }
                return handled;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

            }
        };
        // First page: the anchor and all bounds are still null, and houseResourceType is null
        // rather than empty, because no filter has been submitted yet.
        mHandler.listBuildingForRent(minimumArea, maximumArea, lowestPrice, highestPrice, mPageAnchor, mActionType,
                userId, buildingId, projectId, mCategoryId, houseResourceType);
        //获取项目列表
        LeaseProjectDTO leaseProjectDTO = new LeaseProjectDTO();
        leaseProjectDTO.setName("全部");
        projects.add(leaseProjectDTO);
        if (mIsLeaseIssuerFlag == TrueOrFalseFlag.TRUE.getCode()) {
            LeaseProjectDTO leaseProjectDTO1 = new LeaseProjectDTO();
            leaseProjectDTO1.setName("我发布的");
            projects.add(leaseProjectDTO1);
        }
        // Its completion (id 6) appends the server projects after the synthetic entries already in
        // projects.
        mHandler.listAllLeaseProjects(BuildConfig.NAMESPACE, null, null, "", null, mCategoryId);
    }

    /**
     * Routes a finished request by id: 10 merges a page of buildings, 6 adds projects to the
     * dropdown source, and any other id is ignored.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case 10:
                ListBuildingForRentCommand cmd = (ListBuildingForRentCommand) request.getCommand();
                // The anchor is read from the request's own command, not from the field. A
                // first-page response therefore drops older rows even if other code has already
                // cleared them.
                if (cmd.getPageAnchor() == null) {
                    mDTOs.clear();
                }
                EntryListForRentsRestResponse restResponse = (EntryListForRentsRestResponse) response;
                ListBuildingForRentResponse listBuildingForRentResponse = restResponse.getResponse();
                // When the response body is null, mPageAnchor and the footer are left as they
                // were, and only the scene status below is updated.
                if (listBuildingForRentResponse != null) {
                    List<BuildingForRentDTO> dtos = listBuildingForRentResponse.getDtos();
                    if (CollectionUtils.isNotEmpty(dtos)) {
                        mDTOs.addAll(dtos);
                        mAdapter.notifyDataSetChanged();
                        // The anchor and the footer follow each page with rows. An empty page
                        // ends paging, and a missing page leaves the previous anchor and footer
                        // state as they were.
                        mPageAnchor = listBuildingForRentResponse.getNextPageAnchor();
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
                // Example: a first page with no rows sets the anchor to null, and the adapter
                // count is 0, so the EMPTY scene shows. With a null body on a first page, the
                // earlier anchor decides the scene instead.
                if (mPageAnchor == null && mAdapter.getCount() == 0) {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                } else {
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                }
                break;
            case 6:
                // Server projects are appended with no duplicate check, so each completion of this
                // request adds its projects again.
                EntryListLeaseProjectsRestResponse entryListLeaseProjectsRestResponse = (EntryListLeaseProjectsRestResponse) response;
                listLeaseProjectsResponse listLeaseProjectsResponse = entryListLeaseProjectsRestResponse.getResponse();
                if (listLeaseProjectsResponse != null && CollectionUtils.isNotEmpty(listLeaseProjectsResponse.getProjects())) {
                    projects.addAll(listLeaseProjectsResponse.getProjects());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Finds the filter bar and list views, lays a UiSceneView over the list inside the root frame,
     * and shows the publish bar only for lease issuers.
     */
    private void initViews(View view) {
        mListView = (ListView) view.findViewById(R.id.list_shots);
        mLayoutRoot = (FrameLayout) view.findViewById(R.id.layout_root);
        mUiSceneView = new UiSceneView(getActivity(), mListView);
        mUiSceneView.setFailedMsg(R.string.activity_shots_loading_failed);
        mUiSceneView.setEmptyMsg("暂无内容，敬请期待");
        // A delay of zero shows the empty or failed message as soon as the status changes.
        mUiSceneView.setEmptyOrFailedShowDelayMillis(0);
        mLayoutRoot.addView(mUiSceneView.getView());

        //项目、筛选过滤
        mProjectFilterContainer = (LinearLayout) view.findViewById(R.id.project_filter_container);
        mFilterContainer = (LinearLayout) view.findViewById(R.id.filter_container);
        mTvProject = (TextView) view.findViewById(R.id.tv_project);
        mTvFilter = (TextView) view.findViewById(R.id.tv_filter);
        mDivider = view.findViewById(R.id.divider);
        mListContainer = (LinearLayout) view.findViewById(R.id.list_container);
        mViewStub = (ViewStub) view.findViewById(R.id.view_stub);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        //发布租厂信息
        if (mIsLeaseIssuerFlag == TrueOrFalseFlag.TRUE.getCode()) {
            View stubbedView = mViewStub.inflate();
            params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.btn_status_height);
            mPublishLeaseInfoContainer = (LinearLayout) stubbedView.findViewById(R.id.publish_lease_info_container);
            mPublishLeaseInfoContainer.setOnClickListener(mMildClickListener);
        } else {
            params.bottomMargin = 0;
        }
        // Applied in both branches, so the list container always gets MATCH_PARENT size with the
        // chosen bottom margin.
        mListContainer.setLayoutParams(params);

    }

    private void initListener() {
        // Both containers share mMildClickListener, which dispatches on the view id.
        mProjectFilterContainer.setOnClickListener(mMildClickListener);
        mFilterContainer.setOnClickListener(mMildClickListener);
        // A retry from the failed or empty scene calls onUiSceneRetry.
        mUiSceneView.setOnRetryListener(this);
    }

    /**
     * Needs mSectionSelectView and mPopupWindow, which the first project-container click creates.
     * mutate() lets the tint apply to this drawable without changing other users of the same
     * resource.
     */
    public void expand() {
        mSectionSelectView.expand();
        mPopupWindow.showAsDropDown(mDivider);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_unfold_grey);
        drawable.mutate();
        Drawable rightDrawable = TintUtils.tintDrawable(drawable, ContextCompat.getColor(getContext(), R.color.sdk_color_orange));
        mTvProject.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
        mTvProject.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_color_orange));
    }

    /**
     * Reached from a row pick, a backdrop tap and the popup's dismiss listener, so it can run more
     * than once per close. Each call only sets the closed state again: grey fold icon and normal
     * label colour.
     */
    public void collapse() {
        mSectionSelectView.collapse();
        mPopupWindow.dismiss();
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_fold_grey);
        mTvProject.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        mTvProject.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_color_008));
    }

    @SuppressWarnings("unchecked")
    private SectionSelectView.RefreshSectionListener mRefreshSectionListener = new SectionSelectView.RefreshSectionListener<LeaseProjectDTO>() {
        @Override
        public void refresh(LeaseProjectDTO selectedDTO, LeaseProjectDTO preSelectedDTO) {
            collapse();
            // "全部" clears both the project and publisher filters and restores the "项目" label.
            if ("全部".equals(selectedDTO.getName())) {
                projectId = null;
                mTvProject.setText("项目");
                userId = null;
            } else if ("我发布的".equals(selectedDTO.getName())) {
                // "我发布的" filters by the cached current user's id, with no project filter.
                userId = UserCacheSupport.get(getContext()).getId();
                mTvProject.setText("我发布的");
                projectId = null;
            } else {
                projectId = selectedDTO.getProjectId();
                mTvProject.setText(selectedDTO.getName());
                userId = null;
            }
            // The rows are cleared at once so the old results disappear before the first page of
            // the new query arrives.
            mPageAnchor = null;
            mDTOs.clear();
            mAdapter.notifyDataSetChanged();
            mHandler.listBuildingForRent(minimumArea, maximumArea, lowestPrice, highestPrice, mPageAnchor, mActionType,
                    userId, buildingId, projectId, mCategoryId, houseResourceType);
        }
    };

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.project_filter_container:
                    // The dropdown and its popup are built only on the first click. Height =
                    // display height − divider top − divider height, e.g. 1920 − 300 − 2 = 1618
                    // px. It is measured once, so later layout changes do not resize the popup.
                    if (mSectionSelectView == null) {
                        mSectionSelectView = new SectionSelectView<>(getActivity());
                        mSectionSelectView.setRefreshSectionListener(mRefreshSectionListener);

                        FrameLayout rootFramelayout = new FrameLayout(getContext());
                        ViewGroup.LayoutParams flp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        rootFramelayout.setLayoutParams(flp);
                        rootFramelayout.addView(mSectionSelectView.getRecyclerView());

                        int[] location = new int[2];
                        mDivider.getLocationOnScreen(location);
                        int height = WidgetUtils.displayHeight(getContext()) - location[1] - mDivider.getHeight();
                        mSectionSelectView.setHeight(height);
                        mSectionSelectView.setIsWrapContent(true);

                        mPopupWindow = new PopupWindow(rootFramelayout, FrameLayout.LayoutParams.MATCH_PARENT, height, true);
                        mPopupWindow.setTouchable(true);
                        mPopupWindow.setOutsideTouchable(true);
                        mPopupWindow.setAnimationStyle(R.style.Animation_Dialog);
                        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        mPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.sdk_color_black_opaque_more)));

                        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                collapse();
                            }
                        });


                        // A tap on the dimmed area outside the list closes the dropdown.
                        rootFramelayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sdk_color_black_opaque_more));
                        rootFramelayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                collapse();
                            }
                        });
                    }

                    // The same container both opens and closes the dropdown, depending on the
                    // current state.
                    if (mSectionSelectView.isExpand()) {
                        collapse();
                    } else {

                        // The section is rebuilt from projects on every open, so entries added
                        // since the last open appear. The highlight always starts at position 0
                        // whatever was picked before.
                        mSectionSelectView.clear();
                        BuildingSectionList buildingSectionList = EnterpriseUtil.createSectionListRank(getActivity());
                        buildingSectionList.dtoList = projects;
                        buildingSectionList.currentSelectedPosition = 0;
                        mSectionSelectView.addSectionList(buildingSectionList);

                        expand();
                    }
                    break;
                case R.id.filter_container:
                    // The filter popup is built once. Its EditTexts and CheckBoxes are kept in
                    // fields so the submit branch reads their current values.
                    if (mFilterPopupWindow == null) {
                        LinearLayout rootLinearLayout = new LinearLayout(getContext());
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        rootLinearLayout.setLayoutParams(lp);

                        View filterView = View.inflate(getContext(), R.layout.popup_project_filter, null);
                        //租厂金额
                        View amountFilterContainer = filterView.findViewById(R.id.amount_filter_container);
                        // The rent amount fields show only when the amount flag equals TRUE's
                        // code.
                        amountFilterContainer.setVisibility(
                                mRentAmountFlag == TrueOrFalseFlag.TRUE.getCode() ? View.VISIBLE : View.GONE);
                        //最小租赁面积
                        etMinimumArea = (EditText) filterView.findViewById(R.id.et_minimum_area);
                        //最大租赁面积
                        etMaximumArea = (EditText) filterView.findViewById(R.id.et_maximum_area);
                        //最低租金
                        etLowestPrice = (EditText) filterView.findViewById(R.id.et_lowest_price);
                        //最高租金
                        etHighestPrice = (EditText) filterView.findViewById(R.id.et_highest_price);
                        //租金单位
                        tvAmountUnit = (TextView) filterView.findViewById(R.id.tv_amount_unit);
                        tvAmountUnit.setText(mRentAmountUnit);
                        //出租
                        cbRent = (CheckBox) filterView.findViewById(R.id.cb_rent);
                        //出售
                        cbSell = (CheckBox) filterView.findViewById(R.id.cb_sell);
                        //重置按钮
                        TextView tvReset = (TextView) filterView.findViewById(R.id.tv_reset);
                        //确定按钮
                        TextView tvSubmit = (TextView) filterView.findViewById(R.id.tv_submit);

                        // The only watcher that acts: it centres the minimum-area text on any
                        // change. The other three watchers do nothing.
                        etMinimumArea.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                etMinimumArea.setGravity(Gravity.CENTER);
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        etMaximumArea.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        etLowestPrice.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        etHighestPrice.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });

                        // Reset clears the inputs and houseResourceType but leaves the numeric
                        // bound fields and does not reload. houseResourceType is cleared at once,
                        // so a page fetched by scrolling before the next submit drops the type
                        // filter while the old bounds stay.
                        tvReset.setOnClickListener(new MildClickListener() {
                            @Override
                            public void onMildClick(View v) {
                                etMinimumArea.setText("");
                                etMaximumArea.setText("");
                                etLowestPrice.setText("");
                                etHighestPrice.setText("");
                                if (cbRent.isChecked()) {
                                    cbRent.setChecked(false);
                                }
                                if (cbSell.isChecked()) {
                                    cbSell.setChecked(false);
                                }
                                houseResourceType = "";
                            }
                        });

                        // Submit is routed through the shared listener and handled in its
                        // tv_submit case.
                        tvSubmit.setOnClickListener(mMildClickListener);

                        rootLinearLayout.addView(filterView);
                        // Same height rule as the project dropdown: the space from below the
                        // divider to the bottom of the display.
                        int[] location = new int[2];
                        mDivider.getLocationOnScreen(location);
                        int height = WidgetUtils.displayHeight(getContext()) - location[1] - mDivider.getHeight();
                        mFilterPopupWindow = new PopupWindow(rootLinearLayout, FrameLayout.LayoutParams.MATCH_PARENT, height, true);
                        mFilterPopupWindow.setTouchable(true);
                        mFilterPopupWindow.setOutsideTouchable(true);
                        mFilterPopupWindow.setAnimationStyle(R.style.Animation_Dialog);
                        mFilterPopupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getContext(), R.color.sdk_color_black_opaque_more)));
                        rootLinearLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sdk_color_black_opaque_more));
                        // A backdrop tap dismisses the popup and greys the filter label. It does
                        // not change any filter value.
                        rootLinearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mFilterPopupWindow.dismiss();
                                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_fold_grey);
                                mTvFilter.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                                mTvFilter.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_color_gray_dark));
                            }
                        });
                    }

                    // Opens only when the popup is not already showing, and marks the filter label
                    // orange while open.
                    if (mFilterPopupWindow != null && !mFilterPopupWindow.isShowing()) {
                        mFilterPopupWindow.showAsDropDown(mDivider);
                        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_unfold_grey);
                        drawable.mutate();
                        Drawable rightDrawable = TintUtils.tintDrawable(drawable, ContextCompat.getColor(getContext(), R.color.sdk_color_orange));
                        mTvFilter.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
                        mTvFilter.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_color_orange));
                    }

                    // The dismiss listener is set again on every filter click. It restores the
                    // grey fold icon whenever the popup closes.
                    mFilterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            mFilterPopupWindow.dismiss();
                            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_fold_grey);
                            mTvFilter.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                            mTvFilter.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_color_gray_dark));
                        }
                    });

                    break;
                // Opens the publish screen with the same flags and category this list uses.
                case R.id.publish_lease_info_container: {
                    PublishLeaseInfoActivity.actionActivity(getContext(), mRentAmountFlag, mAreaSearchFlag, mCategoryId);
                }
                break;
                case R.id.tv_submit:
                    // Blank text becomes null, so that bound is not sent. Text that is not a
                    // decimal number also becomes null.
                    String minimumAreaStr = etMinimumArea.getText().toString().trim();
                    if (Utils.isNullString(minimumAreaStr)) {
                        minimumArea = null;
                    } else {
                        minimumArea = toDecimal(minimumAreaStr);
                    }
                    String maximumAreaStr = etMaximumArea.getText().toString().trim();
                    if (Utils.isNullString(maximumAreaStr)) {
                        maximumArea = null;
                    } else {
                        maximumArea = toDecimal(maximumAreaStr);
                    }
                    // Only the field shows 0. minimumArea stays null for this request. Example:
                    // min blank and max "500" send min null and max 500. The next submit parses
                    // "0" and sends min 0.
                    if (minimumArea == null && maximumArea != null) {
                        etMinimumArea.setText("0");
                    }

                    String lowestPriceStr = etLowestPrice.getText().toString().trim();
                    if (Utils.isNullString(lowestPriceStr)) {
                        lowestPrice = null;
                    } else {
                        lowestPrice = toDecimal(lowestPriceStr);
                    }
                    String highestPriceStr = etHighestPrice.getText().toString().trim();
                    if (Utils.isNullString(highestPriceStr)) {
                        highestPrice = null;
                    } else {
                        highestPrice = toDecimal(highestPriceStr);
                    }
                    if (lowestPrice == null && highestPrice != null) {
                        etLowestPrice.setText("0");
                    }

                    // One box checked gives a one-code list such as ["code"]. Both boxes give two
                    // codes. Neither gives an empty string.
                    if (cbRent.isChecked() && !cbSell.isChecked()) {//出租
                        houseResourceType = "[\"" + HouseResourceType.RENT_HOUSE.getCode() + "\"]";
                    } else if (!cbRent.isChecked() && cbSell.isChecked()) {//出售
                        houseResourceType = "[\"" + HouseResourceType.SELL_HOUSE.getCode() + "\"]";
                    } else if (cbRent.isChecked() && cbSell.isChecked()) {//全部
                        houseResourceType = "[\"" + HouseResourceType.RENT_HOUSE.getCode() + "\",\""
                                + HouseResourceType.SELL_HOUSE.getCode() + "\"]";
                    } else {
                        houseResourceType = "";
                    }

                    if (mFilterPopupWindow != null && mFilterPopupWindow.isShowing()) {
                        mFilterPopupWindow.dismiss();
                    }

                    // Runs after the dismiss above, whose listener sets the grey icon. The orange
                    // fold icon set here therefore remains, marking an applied filter.
                    Drawable drawable1 = ContextCompat.getDrawable(getContext(), R.drawable.ic_fold_grey);
                    drawable1.mutate();
                    Drawable tintDrawable = TintUtils.tintDrawable(drawable1, ContextCompat.getColor(getContext(), R.color.sdk_color_orange));
                    mTvFilter.setCompoundDrawablesWithIntrinsicBounds(null, null, tintDrawable, null);
                    mTvFilter.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_color_orange));

                    // Starts the new query from the first page with the submitted bounds, type and
                    // the current project or publisher.
                    mPageAnchor = null;
                    mDTOs.clear();
                    mAdapter.notifyDataSetChanged();
                    mHandler.listBuildingForRent(minimumArea, maximumArea, lowestPrice, highestPrice, mPageAnchor, mActionType,
                            userId, buildingId, projectId, mCategoryId, houseResourceType);
                    break;
            }
        }
    };

    /**
     * Parses the trimmed text with BigDecimal: "12.5" gives 12.5, "1e3" gives 1E+3, and "abc"
     * gives null, the same as a blank field.
     */
    private static BigDecimal toDecimal(String text) {
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void initData() {
        // The adapter reads mDTOs directly and receives the action type and amount flag for
        // display.
        mAdapter = new RentBuildingAdapter(mDTOs, mActionType, mRentAmountFlag);
        mListView.setAdapter(this.mAdapter);
        //loading
        mLoadingFooter = new LoadingFooter(getActivity());
        // The footer is added as not selectable. It counts in getFooterViewsCount, which onScroll
        // uses to tell an empty list apart.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        mListView.setOnScrollListener(this);
        //点击item
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                BuildingForRentDTO buildingForRentDTO = mAdapter.getItem(position);
                BuildingSpaceDetailActivity.actionActivity(getContext(), GsonHelper.toJson(buildingForRentDTO), mRentAmountFlag, mAreaSearchFlag);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only touch scrolling sets the flag. A fling keeps it as it was, and idle clears it.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                isUserOperation = false;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation = true;
                break;
        }
    }


    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isUserOperation == false) {
            return;
        }
        // Error and Idle let paging go on. Loading and TheEnd stop it.
        if (mLoadingFooter.getState() == LoadingFooter.State.Loading || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
            return;
        }
        // Example: no header, one footer, 20 rows gives a total of 21. First visible 15 plus 6
        // visible is 21 ≥ 21, and 21 ≠ 1, so the next page is requested with mPageAnchor. With
        // only the footer, the total is 1 and nothing is requested.
        if (firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != 0
                && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                && mAdapter.getCount() > 0) {
            mHandler.listBuildingForRent(minimumArea, maximumArea, lowestPrice, highestPrice, mPageAnchor, mActionType,
                    userId, buildingId, projectId, mCategoryId, houseResourceType);
        }
    }

    /**
     * Clears the rows and reloads the first page with all current filters kept.
     */
    @Override
    public void onUiSceneRetry() {
        mPageAnchor = null;
        mDTOs.clear();
        mAdapter.notifyDataSetChanged();
        mHandler.listBuildingForRent(minimumArea, maximumArea, lowestPrice, highestPrice, mPageAnchor, mActionType,
                userId, buildingId, projectId, mCategoryId, houseResourceType);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.taltevo.android.kaitai.cshidai.localaction.sync_rent_list")) {
                String json = intent.getStringExtra("json");
                // isEdit defaults to true, so a sender must pass isEdit=false to reach the removal
                // or insertion branch.
                boolean isEdit = intent.getBooleanExtra("isEdit", true);
                boolean isRemove = intent.getBooleanExtra("isRemove", false);
                // The JSON extra is turned back into a DTO. Its id is compared against the loaded
                // rows.
                BuildingForRentDTO buildingForRentDTO = GsonHelper.fromJson(json, BuildingForRentDTO.class);

                // Nothing happens when no rows are loaded, so a new building is not inserted into
                // an empty list.
                if (CollectionUtils.isNotEmpty(mDTOs)) {
                    if (isEdit) {
                        int size = mDTOs.size();
                        // Every loaded row with a matching id is replaced by the received DTO, and
                        // the adapter is told after each replacement.
                        for (int i = 0; i < size; i++) {
                            BuildingForRentDTO b = mDTOs.get(i);
                            if (b.getId().equals(buildingForRentDTO.getId())) {
                                mDTOs.set(i, buildingForRentDTO);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (isRemove) {
                        // A removal is handled by requesting the list again from the first page
                        // with the current filters.
                        mPageAnchor = null;
                        mHandler.listBuildingForRent(minimumArea, maximumArea, lowestPrice, highestPrice, mPageAnchor, mActionType,
                                userId, buildingId, projectId, mCategoryId, houseResourceType);

                    } else {
                        // A broadcast that is neither an edit nor a removal puts the received
                        // building at the top of the loaded rows.
                        mDTOs.add(0, buildingForRentDTO);
                        mAdapter.notifyDataSetChanged();
                    }

                }
            }
        }
    };
}
