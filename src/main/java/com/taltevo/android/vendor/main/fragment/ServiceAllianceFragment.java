/*
 * Asks the server for the service alliance categories under a parentId and shows them in a list. A
 * status panel shows loading, empty, failed or no-network depending on uiScene. Tapping a category
 * stores it and requests that category's enterprises with a page size of 2. The reply then decides
 * whether to open a detail page directly or a category list page. Both requests use this fragment
 * as their RestCallback and are told apart by request ids 1000 and 1001. The values parentId and
 * type come from the arguments, and mServiceAllianceCategoryDTO is set on click and read when the
 * enterprise reply arrives.
 */
package com.taltevo.android.vendor.main.fragment;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceActionData;
import com.taltevo.android.vendor.modual.servicealliance.adapter.CategoryListAdapter;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceCategoryFragment;
import com.taltevo.android.vendor.modual.servicealliance.fragment.ServiceAllianceDetailFragment;
import com.taltevo.android.vendor.modual.servicealliance.rest.ListServiceAllianceCategoriesRequest;
import com.taltevo.android.vendor.modual.servicealliance.rest.ListServiceAllianceEnterpriseRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.yellowPage.GetServiceAllianceEnterpriseListCommand;
import com.taltevo.rest.yellowPage.ListServiceAllianceCategoriesCommand;
import com.taltevo.rest.yellowPage.ListServiceAllianceCategoriesRestResponse;
import com.taltevo.rest.yellowPage.ListServiceAllianceEnterpriseRestResponse;
import com.taltevo.rest.yellowPage.ServiceAllianceCategoryDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceListResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 服务联盟分类展示的页面
 * 支持以下几个功能：
 * 1. 根据传入的参数查询分类进行展示
 * 2. 点击分类时,如果结果允许直接跳转且只有一个,就进入详情页,否则到下一层列表页进行展示
 * 3. 如果查询结果为空,那么展示空页面
 */

public class ServiceAllianceFragment extends BaseFragment implements RestCallback {
    private static final String TAG = ServiceAllianceFragment.class.getSimpleName();
    private static final int LIST_SERVICE_ALLIANCE_CATEGORIES_REQUEST_ID = 1000;
    private static final int LIST_SERVICE_ALLIANCE_ENTERPRISE_REQUEST_ID = 1001;
    private ServiceAllianceCategoryDTO mServiceAllianceCategoryDTO;
    private static final String KEY_PARAM = "param";
    private static final String KEY_INDEX = "key_index";
    /**
     * Stays true when there are no arguments or the key is absent, and newInstance sets it to
     * false. When true, onCreateView adds top padding below the status bar and action bar.
     */
    public boolean mIndex = true;

    /**
     * The string is JSON that parseArguments reads as ServiceAllianceActionData to get parentId
     * and type. The index flag is false, so no extra top padding is added.
     */
    public static Fragment newInstance(String stringParam) {
        ServiceAllianceFragment fragment = new ServiceAllianceFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_INDEX, false);
        args.putString(KEY_PARAM, stringParam);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are parsed in onCreate so that parentId and type are already set when
        // onCreateView calls loadData.
        parseArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_alliance_type_list, container, false);
        if (mIndex) {
            // From KitKat on, the top padding is the status bar height plus the action bar height.
            // For example, 63 px plus 147 px gives 210 px. Below KitKat it is the action bar
            // height only, and there is no padding when there is no action bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                int actionBarHeight = getSupportActionBar() != null ? getSupportActionBar().getHeight() : 0;
                view.setPadding(0, DensityUtils.getStatusBarHeight(getActivity()) + actionBarHeight, 0, 0);
            } else {
                if (getSupportActionBar() != null) {
                    view.setPadding(0, getSupportActionBar().getHeight(), 0, 0);
                }
            }
        }
        // initView must run before loadData because the reply handler uses the adapter and the
        // status layouts that initView looks up.
        initView(view);
        loadData();
        return view;
    }

    private void initView(View view) {
        loadEmptyLayout = (RelativeLayout) view.findViewById(R.id.layout_empty);
        loadLoadingLayout = (LinearLayout) view.findViewById(R.id.layout_loading);
        loadResultLayout = (LinearLayout) view.findViewById(R.id.layout_result);
        loadHintTv = (TextView) view.findViewById(R.id.tv_hint);
        imgTips = (ImageView) view.findViewById(R.id.img_empty_post);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a bottom gap of divider_module_default under every item.
                outRect.bottom = getResources().getDimensionPixelOffset(R.dimen.divider_module_default);
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        // The adapter is built on mData, which onRestComplete refills in place before notifying
        // the adapter.
        mCategoryAdapter = new CategoryListAdapter(mData);
        mRecyclerView.setAdapter(mCategoryAdapter);
        mCategoryAdapter.setOnItemClickListener(new CategoryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ServiceAllianceCategoryDTO dto) {
                // The category is kept because the enterprise reply handler passes its id,
                // parentId, name and display mode to the category page.
                mServiceAllianceCategoryDTO = dto;
                getServiceAllianceEnterpriseList(dto.getId());
            }
        });
        // uiScene starts as LOADING, so this first call shows the loading panel.
        updateUi();
    }

    private void parseArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        // A missing key defaults to true.
        mIndex = arguments.getBoolean(KEY_INDEX, true);
        // When the param is empty, parentId and type keep their default of 0.
        String actionData = arguments.getString(KEY_PARAM);
        if (!TextUtils.isEmpty(actionData)) {
            ServiceAllianceActionData data = GsonHelper.fromJson(actionData, ServiceAllianceActionData.class);
            if (!StaticUtils.isDebuggable()) {
                if (data != null) {
                    parentId = data.parentId;
                    type = data.type;
                }
            } else {
                parentId = data.parentId;
                type = data.type;
            }
        }
    }

    private void updateUi() {
        // The empty icon is set again on every update, whatever the scene.
        imgTips.setBackgroundResource(R.drawable.uikit_blankpage_empty_icon);
        // LOADING shows the panel with its loading view. LOADING_SUCCESS only hides the panel. The
        // other three scenes show the panel's result view with their own hint text.
        switch (uiScene) {
            case LOADING:
                loadEmptyLayout.setVisibility(View.VISIBLE);
                loadLoadingLayout.setVisibility(View.VISIBLE);
                loadResultLayout.setVisibility(View.GONE);
                break;
            case LOADING_SUCCESS:
                loadEmptyLayout.setVisibility(View.GONE);
                break;
            case LOADING_FAILED:
                loadEmptyLayout.setVisibility(View.VISIBLE);
                loadHintTv.setText("数据加载失败");
                loadLoadingLayout.setVisibility(View.GONE);
                loadResultLayout.setVisibility(View.VISIBLE);
                break;
            case LOADING_EMPTY:
                loadEmptyLayout.setVisibility(View.VISIBLE);
                loadHintTv.setText("此处空荡荡~~~");
                loadLoadingLayout.setVisibility(View.GONE);
                loadResultLayout.setVisibility(View.VISIBLE);
                break;
            case NET_CONNECTED_OUT:
                loadEmptyLayout.setVisibility(View.VISIBLE);
                loadHintTv.setText("没有网络！没有网络！");
                loadLoadingLayout.setVisibility(View.GONE);
                loadResultLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void loadData() {
        // Without a connection no request is sent and the no-network scene is shown instead.
        if (TaltevoApp.getNetHelper().isConnected()) {
            String userCommunityOwnerTypeString = "community";
            Long userCommunityOwnerIdLong = EntityHelper.getCurrentCommunityId();
            listCategories(parentId, userCommunityOwnerTypeString, userCommunityOwnerIdLong);
        } else {
            uiScene = UiScene.NET_CONNECTED_OUT;
            updateUi();
        }
    }

    private void listCategories(Long parentId, String userCommunityOwnerType, Long userCommunityOwnerId) {
        ListServiceAllianceCategoriesCommand command = new ListServiceAllianceCategoriesCommand();
        command.setParentId(parentId);
        ListServiceAllianceCategoriesRequest lastWeekRequest = new ListServiceAllianceCategoriesRequest(getContext(), command);
        lastWeekRequest.setRestCallback(this);
        // The id routes this request's results to the categories branch of onRestComplete and
        // onRestError.
        lastWeekRequest.setId(LIST_SERVICE_ALLIANCE_CATEGORIES_REQUEST_ID);
        executeRequest(lastWeekRequest.call());
    }

    private void getServiceAllianceEnterpriseList(Long categoryId) {
        GetServiceAllianceEnterpriseListCommand command = new GetServiceAllianceEnterpriseListCommand();
        command.setOwnerId(EntityHelper.getCurrentCommunityId());
        command.setOwnerType("community");
        // The reply is scoped by the current community, the parentId and type from the arguments,
        // and the tapped category.
        command.setParentId(parentId);
        command.setCategoryId(categoryId);
        command.setType(type);
        // A page size of 2 is enough to tell one result from several: 1 entry can open the detail
        // page, while 2 go to the list page.
        command.setPageSize(2);
        ListServiceAllianceEnterpriseRequest lastWeekRequest = new ListServiceAllianceEnterpriseRequest(getContext(), command);
        lastWeekRequest.setRestCallback(this);
        lastWeekRequest.setId(LIST_SERVICE_ALLIANCE_ENTERPRISE_REQUEST_ID);
        executeRequest(lastWeekRequest.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case LIST_SERVICE_ALLIANCE_CATEGORIES_REQUEST_ID:
                ListServiceAllianceCategoriesRestResponse listServiceAllianceCategoriesRestResponse = (ListServiceAllianceCategoriesRestResponse) response;
                List<ServiceAllianceCategoryDTO> listServiceAllianceCategoriesResponse = listServiceAllianceCategoriesRestResponse.getResponse();
                // A null response counts as a failure. An empty list shows the empty scene. A
                // non-empty list replaces mData, notifies the adapter and hides the panel.
                if (listServiceAllianceCategoriesResponse != null) {
                    if (listServiceAllianceCategoriesResponse.size() > 0) {
                        mData.clear();
                        mData.addAll(listServiceAllianceCategoriesResponse);
                        mCategoryAdapter.notifyDataSetChanged();
                        uiScene = UiScene.LOADING_SUCCESS;
                    } else {
                        uiScene = UiScene.LOADING_EMPTY;
                    }
                    updateUi();
                } else {
                    uiScene = UiScene.LOADING_FAILED;
                    updateUi();
                }
                break;
            case LIST_SERVICE_ALLIANCE_ENTERPRISE_REQUEST_ID:
                ListServiceAllianceEnterpriseRestResponse listServiceAllianceEnterpriseRestResponse = (ListServiceAllianceEnterpriseRestResponse) response;
                ServiceAllianceListResponse serviceAllianceListResponse = listServiceAllianceEnterpriseRestResponse.getResponse();
                if (serviceAllianceListResponse != null) {
                    // The detail page opens only when skipType is 1 and the list holds exactly one
                    // entry. That entry is passed as JSON along with type. Any other non-null
                    // reply opens the category page from the stored category, and a null reply
                    // opens nothing.
                    if (serviceAllianceListResponse.getSkipType() != null && serviceAllianceListResponse.getSkipType().byteValue() == 1 && CollectionUtils.isNotEmpty(serviceAllianceListResponse.getDtos()) && serviceAllianceListResponse.getDtos().size() == 1) {
                        ServiceAllianceDTO dto = serviceAllianceListResponse.getDtos().get(0);
                        String param = GsonHelper.toJson(dto);
                        ServiceAllianceDetailFragment.actionActivity(getContext(), param,type);
                    } else {
                        ServiceAllianceCategoryFragment.actionActivity(getContext(), mServiceAllianceCategoryDTO.getId(), mServiceAllianceCategoryDTO.getParentId(), type, mServiceAllianceCategoryDTO.getName(),mServiceAllianceCategoryDTO.getDisplayMode());
                    }
                }
                break;
        }
        // Returns true for both request ids.
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // Only a failed category request changes the panel. A failed enterprise request leaves the
        // list as it is.
        if (request.getId() == LIST_SERVICE_ALLIANCE_CATEGORIES_REQUEST_ID) {
            uiScene = UiScene.LOADING_FAILED;
            updateUi();
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // The progress dialog is used only for the enterprise request: it is shown while RUNNING
        // and hidden on DONE or QUIT. The category request uses the status panel instead.
        switch (state) {
            case RUNNING:
                if (request.getId() == LIST_SERVICE_ALLIANCE_ENTERPRISE_REQUEST_ID) {
                    showProgress();
                }
                break;
            case DONE:
                if (request.getId() == LIST_SERVICE_ALLIANCE_ENTERPRISE_REQUEST_ID) {
                    hideProgress();
                }
                break;
            case QUIT:
                if (request.getId() == LIST_SERVICE_ALLIANCE_ENTERPRISE_REQUEST_ID) {
                    hideProgress();
                }
                break;
        }
    }

    //页面的几个状态
    private static enum UiScene { LOADING, LOADING_EMPTY, LOADING_SUCCESS, LOADING_FAILED, NET_CONNECTED_OUT}

    /**
     * Handed to the adapter in initView and refilled in place, never reassigned.
     */
    private ArrayList<ServiceAllianceCategoryDTO> mData = new ArrayList<>();

    /**
     * Both default to 0 unless parseArguments sets them. Both are sent with the enterprise
     * request; parentId is also sent with the category request.
     */
    private long parentId;
    private long type;

    /**
     * Starts as LOADING so that the first updateUi shows the loading view.
     */
    private UiScene uiScene = UiScene.LOADING;

    private RecyclerView mRecyclerView;
    private CategoryListAdapter mCategoryAdapter;
    private RelativeLayout loadEmptyLayout;
    private LinearLayout loadLoadingLayout;
    private LinearLayout loadResultLayout;
    private TextView loadHintTv;
    private ImageView imgTips;
}
