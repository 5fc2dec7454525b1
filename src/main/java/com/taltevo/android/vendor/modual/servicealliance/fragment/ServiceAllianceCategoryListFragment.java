/*
 * Shows the child categories of one service alliance parent as a vertical list; a tap on a
 * category opens either one enterprise's detail page or a category page. onViewCreated reads type
 * and parentId from the arguments, builds the views, creates the request handler and, if the
 * network is up, asks for the category list. Responses come back through the handler's onComplete
 * into onRequestComplete, which switches on the request id. Id 2 fills mData behind the adapter,
 * and id 3 decides where a tap leads. The uiScene field holds the current loading state, and
 * updateUi redraws the empty, loading and result layouts from it.
 */
package com.taltevo.android.vendor.modual.servicealliance.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.sdk.widget.decorator.DividerItemDecoration;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceHandler;
import com.taltevo.android.vendor.modual.servicealliance.adapter.CategoryListAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.yellowPage.ListServiceAllianceCategoriesRestResponse;
import com.taltevo.rest.yellowPage.ListServiceAllianceEnterpriseRestResponse;
import com.taltevo.rest.yellowPage.ServiceAllianceCategoryDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceListResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ServiceAllianceCategoryListFragment extends BaseFragment {
    /**
     * These keys are written by actionActivity and newInstance and read back by parseArguments. If
     * the two sides disagree, the read falls back to 0.
     */
    private final static String KEY_CATEGORY_PARENT_ID = "key_category_parent_id";
    private final static String KEY_TYPE = "key_type";

    private final static String TAG = ServiceAllianceCategoryListFragment.class.getSimpleName();
    /**
     * Starts the fragment in its own host through FragmentLaunch, with the title under
     * "displayName". newInstance sets no title, so that path relies on mActionBarTitle or on the
     * default string chosen in initView.
     */
    public static void actionActivity(Context context, String actionBarTitle, long type, long parentId) {
        Bundle bundle = new Bundle();
        bundle.putString("displayName", actionBarTitle);
        bundle.putLong(KEY_CATEGORY_PARENT_ID, parentId);
        bundle.putLong(KEY_TYPE, type);
        FragmentLaunch.launch(context, ServiceAllianceCategoryListFragment.class.getName(), bundle);
    }

    public static ServiceAllianceCategoryListFragment newInstance(long type, long parentId) {
        ServiceAllianceCategoryListFragment fragment = new ServiceAllianceCategoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CATEGORY_PARENT_ID, parentId);
        bundle.putLong(KEY_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each state maps to a set of layout visibilities in updateUi.
     */
    private enum UiScene {
        LOADING,
        LOADING_EMPTY,
        LOADING_SUCCESS,
        LOADING_FAILED,
        NET_CONNECTED_OUT
    }

    private long type;
    private long parentId;
    private RecyclerView mRecyclerView;
    private ServiceAllianceHandler mHandler;
    private CategoryListAdapter mCategoryAdapter;
    private ArrayList<ServiceAllianceCategoryDTO> mData = new ArrayList<>();
    /**
     * Holds the category tapped last. The id 3 response arrives later and reads its id, parent id,
     * name and display mode from here.
     */
    private ServiceAllianceCategoryDTO mServiceAllianceCategoryDTO;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_alliance_type_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // parseArguments must run before loadData, which sends parentId. initView must run before
        // any updateUi call because updateUi touches the layouts it looks up. initHandler must
        // come before loadData, which calls mHandler.
        parseArguments();
        initView();
        initHandler();
        loadData();
    }

    /**
     * The anonymous handler runs requests through executeRequest and hands completions to
     * onRequestComplete. Its progress and error hooks switch on the request id.
     */
    private void initHandler() {
        mHandler = new ServiceAllianceHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case RUNNING:
                        // Only the enterprise lookup after a tap (id 3) shows the progress
                        // indicator; the category load uses the in-page loading layout instead.
                        // DONE and QUIT both hide it, so it goes away whether the request finishes
                        // or stops.
                        if(request.getId() == 3){
                            showProgress();
                        }
                        break;
                    case DONE:
                        if(request.getId() == 3){
                            hideProgress();
                        }
                        break;
                    case QUIT:
                        if (request.getId() == 3) {
                            hideProgress();
                        }
                        break;
                }
            }

            @Override
            public void progressShow() {

            }

            @Override
            public void progressHide() {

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
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                onRequestComplete(request, response);
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                // Only a failed category list (id 2) moves to the failure scene. A failed id 3
                // lookup leaves the list as it is.
                if (request.getId() == 2) {
                    uiScene = UiScene.LOADING_FAILED;
                    updateUi();
                }
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener onRequestForResultListener, Intent intent, int requestCode) {

            }
        };
    }

    private TextView loadHintTv;
    private ImageView imgTips;
    private RelativeLayout loadEmptyLayout;
    private LinearLayout loadLoadingLayout;
    private LinearLayout loadResultLayout;
    /**
     * Starts at LOADING, so the updateUi call at the end of initView shows the loading layout
     * before any request is sent.
     */
    private UiScene uiScene = UiScene.LOADING;

    private void initView() {
        // A null or empty mActionBarTitle falls back to the generic service alliance title.
        if (Utils.isNullString(mActionBarTitle)) {
            setTitle(R.string.service_alliance);
        } else {
            setTitle(mActionBarTitle);
        }
        loadEmptyLayout = (RelativeLayout) findViewById(R.id.layout_empty);
        loadLoadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
        loadResultLayout = (LinearLayout) findViewById(R.id.layout_result);
        loadHintTv = (TextView) findViewById(R.id.tv_hint);
        imgTips = (ImageView) findViewById(R.id.img_empty_post);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setHasFixedSize(true);
        // The divider drawable is transparent, so the decoration only adds a gap of
        // divider_module_default pixels between rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL, new ColorDrawable(Color.TRANSPARENT));
        dividerItemDecoration.setHeight(getResources().getDimensionPixelOffset(R.dimen.divider_module_default));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        // The adapter is given mData itself. onRequestComplete therefore refreshes the list by
        // changing mData in place and calling notifyDataSetChanged.
        mCategoryAdapter = new CategoryListAdapter(mData);
        mRecyclerView.setAdapter(mCategoryAdapter);

        mCategoryAdapter.setOnItemClickListener(new CategoryListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, ServiceAllianceCategoryDTO serviceAllianceCategoryDTO) {
                // The category is stored before the request goes out because the id 3 response
                // needs it when it opens the category page.
                mServiceAllianceCategoryDTO = serviceAllianceCategoryDTO;
                mHandler.getServiceAllianceEnterpriseList(EntityHelper.getCurrentCommunityId(), "community",
                        parentId, mServiceAllianceCategoryDTO.getId(), type, null, 2);
            }
        });

        updateUi();
    }

    /**
     * Without a bundle, type and parentId keep their default 0. With a bundle, a missing key also
     * yields 0.
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            type = bundle.getLong(KEY_TYPE, 0);
            parentId = bundle.getLong(KEY_CATEGORY_PARENT_ID, 0);
        }
    }

    /**
     * The empty-page icon is reset on every call. LOADING_SUCCESS only hides loadEmptyLayout and
     * leaves the loading and result layouts unchanged. The three other non-loading scenes differ
     * only in the hint text.
     */
    private void updateUi() {
        imgTips.setBackgroundResource(R.drawable.uikit_blankpage_empty_icon);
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
        // With no network, no request is sent and the no-network scene is shown straight away.
        if(TaltevoApp.getNetHelper().isConnected()) {
            mHandler.listCategories(parentId);
        }else{
            uiScene = UiScene.NET_CONNECTED_OUT;
            updateUi();
        }
    }

    /**
     * Dispatch is by request id, and each case casts the response to the type that id carries. Any
     * other id is ignored.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case 2:
                // 请求成功
                ListServiceAllianceCategoriesRestResponse listServiceAllianceCategoriesRestResponse = (ListServiceAllianceCategoriesRestResponse) response;
                List<ServiceAllianceCategoryDTO> dtos = listServiceAllianceCategoriesRestResponse.getResponse();
                // A null list goes to the failure lines below. An empty list gives LOADING_EMPTY
                // and keeps the old mData. A list of, say, 3 categories replaces mData with those
                // 3 rows and gives LOADING_SUCCESS.
                if (dtos != null) {
                    if (dtos.size() > 0) {
                        mData.clear();
                        mData.addAll(dtos);
                        mCategoryAdapter.notifyDataSetChanged();
                        uiScene = UiScene.LOADING_SUCCESS;
                    } else {
                        uiScene = UiScene.LOADING_EMPTY;
                    }
                    updateUi();
                    // The break sits inside the null check, so only a null list reaches the
                    // failure lines that follow.
                    break;
                }
                // 请求失败
                uiScene = UiScene.LOADING_FAILED;
                updateUi();
                break;
            case 3:
                ListServiceAllianceEnterpriseRestResponse restResponse = (ListServiceAllianceEnterpriseRestResponse) response;
                ServiceAllianceListResponse serviceAllianceListResponse = restResponse.getResponse();
                // A null response opens nothing. The detail page opens only when skipType is 1 and
                // exactly one enterprise came back, and that enterprise is passed as Gson JSON.
                // For example, skipType 1 with two enterprises, or a null skipType, opens the
                // category page for the tapped category instead.
                if (serviceAllianceListResponse != null) {
                    // 跳转详情页面
                    if (serviceAllianceListResponse.getSkipType() != null && serviceAllianceListResponse.getSkipType() == 1
                            && CollectionUtils.isNotEmpty(serviceAllianceListResponse.getDtos()) && serviceAllianceListResponse.getDtos().size() == 1){
                        ServiceAllianceDTO serviceAllianceDTO = serviceAllianceListResponse.getDtos().get(0);
                        String json = GsonHelper.toJson(serviceAllianceDTO);
                        ServiceAllianceDetailFragment.actionActivity(getContext(), json, type);
                    } else {
                        ServiceAllianceCategoryFragment.actionActivity(getContext(), mServiceAllianceCategoryDTO.getId(),
                                mServiceAllianceCategoryDTO.getParentId(), type, mServiceAllianceCategoryDTO.getName(),
                                mServiceAllianceCategoryDTO.getDisplayMode());
                    }
                }
                break;
        }
    }
}
