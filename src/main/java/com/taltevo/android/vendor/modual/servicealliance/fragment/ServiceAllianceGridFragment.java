/*
 * Shows a service alliance landing page: a banner and description at the top, then a grid of child
 * categories; a tap on a category opens either one enterprise's detail page or a category page.
 * Loading is chained. loadData asks for the topic by type, and the id 1 response fills the header
 * and then requests the categories for parentId. The id 2 response then fills mData behind the
 * grid. The tap flow is id 3: the tapped category waits in a field until the enterprise response
 * decides the target page. Loading, empty, failure and no-network displays go through a
 * UiSceneView placed inside the top layout.
 */
package com.taltevo.android.vendor.modual.servicealliance.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.router.Router;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.servicealliance.ServiceAllianceHandler;
import com.taltevo.android.vendor.modual.servicealliance.adapter.CategoryAdapter;
import com.taltevo.android.vendor.modual.servicealliance.widget.ExpandableTextView;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.yellowPage.GetServiceAllianceRestResponse;
import com.taltevo.rest.yellowPage.ListServiceAllianceCategoriesRestResponse;
import com.taltevo.rest.yellowPage.ListServiceAllianceEnterpriseRestResponse;
import com.taltevo.rest.yellowPage.ServiceAllianceCategoryDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceDTO;
import com.taltevo.rest.yellowPage.ServiceAllianceListResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class ServiceAllianceGridFragment extends BaseFragment {
    private FrameLayout mTopLayout;
    private NetworkImageView mBanner;
    private TextView mDesc;
    private ExpandableTextView mExpandableDesc;
    private GridView mGridView;
    private ServiceAllianceHandler mHandler;
    private CategoryAdapter mCategoryAdapter;
    private ArrayList<ServiceAllianceCategoryDTO> mData = new ArrayList<>();
    /**
     * Holds the category tapped last, which the id 3 response reads when it opens the category
     * page.
     */
    private ServiceAllianceCategoryDTO mServiceAllianceCategoryDTO;

    private long parentId;

    private long type;
    /**
     * Shows the empty, failed and no-network states. It is built over the container view in
     * initView and added into mTopLayout.
     */
    private UiSceneView mUiSceneView;

    /**
     * Starts the fragment through FragmentLaunch with the title under "displayName". newInstance
     * sets no title, so that path relies on mActionBarTitle or the default in parseArguments.
     */
    public static void actionActivity(Context context, String actionBarTitle, long type, long parentId) {
        Bundle bundle = new Bundle();
        bundle.putString("displayName", actionBarTitle);
        bundle.putLong(KEY_CATEGORY_PARENT_ID, parentId);
        bundle.putLong(KEY_TYPE, type);
        FragmentLaunch.launch(context, ServiceAllianceGridFragment.class.getName(), bundle);
    }

    public static ServiceAllianceGridFragment newInstance(long type, long parentId) {
        ServiceAllianceGridFragment fragment = new ServiceAllianceGridFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CATEGORY_PARENT_ID, parentId);
        bundle.putLong(KEY_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * These hold the same string values as the list fragment's keys, but each class reads only its
     * own constants.
     */
    private final static String KEY_CATEGORY_PARENT_ID = "key_category_parent_id";
    private final static String KEY_TYPE = "key_type";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments and the title are handled in onCreate, so type and parentId are set before any
        // view exists or any request is sent.
        super.onCreate(savedInstanceState);
        parseArguments();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_alliance, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before initListener, which needs mGridView, and before loadData and
        // onError, which use mUiSceneView. initHandler must come before loadData.
        initView();
        initHandler();
        initListener();
        loadData();
    }

    /**
     * The anonymous handler runs requests through executeRequest and sends completions to
     * onRequestComplete. Only the tap lookup (id 3) drives the progress indicator.
     */
    private void initHandler() {
        mHandler = new ServiceAllianceHandler(getActivity()) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case RUNNING:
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
                // This does not check the request id. A failed topic, category or tap lookup
                // request each switches mUiSceneView to the failed scene, showing the message set
                // in initView.
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                return false;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener onRequestForResultListener, Intent intent, int requestCode) {

            }
        };
    }

    private void parseArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            type = bundle.getLong(KEY_TYPE, 0);
            parentId = bundle.getLong(KEY_CATEGORY_PARENT_ID, 0);
        }

        // A null or empty mActionBarTitle falls back to the generic service alliance title.
        if (Utils.isNullString(mActionBarTitle)) {
            setTitle(R.string.service_alliance);
        } else {
            setTitle(mActionBarTitle);
        }
    }

    private void initView() {
        mTopLayout = (FrameLayout) findViewById(R.id.top_layout);
        mBanner = (NetworkImageView) findViewById(R.id.iv_enterprise_photo);
        mExpandableDesc = (ExpandableTextView) findViewById(R.id.expand_text_view);
        mDesc = (TextView) findViewById(R.id.desc);
        mGridView = (GridView) findViewById(R.id.grid_view);
        // With focus turned off, the grid cannot claim focus on layout or on touch. Item taps
        // still arrive through the listener set in initListener.
        mGridView.setFocusable(false);
        mGridView.setFocusableInTouchMode(false);
        mCategoryAdapter = new CategoryAdapter(mData);
        mGridView.setAdapter(mCategoryAdapter);
        // UiSceneView wraps the container view, and its own view is then added to mTopLayout.
        mUiSceneView = new UiSceneView(getActivity(), findViewById(R.id.container));
        mUiSceneView.setFailedMsg("数据加载失败");
        mTopLayout.addView(mUiSceneView.getView());
    }

    private void initListener() {
        mGridView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read back from the adapter and cast, so CategoryAdapter must return
                // ServiceAllianceCategoryDTO items. It is stored before the request goes out, for
                // use by the id 3 response.
                mServiceAllianceCategoryDTO = (ServiceAllianceCategoryDTO) parent.getItemAtPosition(position);
                mHandler.getServiceAllianceEnterpriseList(EntityHelper.getCurrentCommunityId(), "community",
                        parentId, mServiceAllianceCategoryDTO.getId(), type, null, 2);
            }
        });
    }

    private void loadData() {
        if(TaltevoApp.getNetHelper().isConnected()) {
            // Only the topic request is sent here. The category request is sent from the id 1 case
            // in onRequestComplete, so without a completed topic response the grid stays empty.
            mHandler.getYellowPageTopic(type);
        }else{
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.NETWORK_UNAVAILABLE);
        }
    }

    /**
     * Dispatch is by request id, and each case casts the response to the type that id carries. Any
     * other id is ignored.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case 1:
                GetServiceAllianceRestResponse getServiceAllianceRestResponse = (GetServiceAllianceRestResponse) response;
                final ServiceAllianceDTO resp = getServiceAllianceRestResponse.getResponse();
                if(resp != null) {
                    String posterUrl = resp.getPosterUrl();
                    String description = resp.getDescription();
                    // resp is final so the click listener can capture it. A tap opens the topic's
                    // routing string through Router, but only when that string is non-empty.
                    if(!Utils.isNullString(posterUrl)) {
                        RequestManager.applyPortrait(mBanner, posterUrl);
                        mBanner.setOnClickListener(new MildClickListener() {
                            @Override
                            public void onMildClick(View v) {
                                if (!Utils.isNullString(resp.getJumpServiceAllianceRouting())) {
                                    Router.open(getContext(), resp.getJumpServiceAllianceRouting());
                                }

                            }
                        });
                    } else{
                        mBanner.setVisibility(View.GONE);
                    }

                    if(!Utils.isNullString(description)) {
                        // A descriptionHeight that is null or 0 uses the plain TextView. Any other
                        // value, such as 120, uses the expandable view. Only one of the two is
                        // ever left visible.
                        if(resp.getDescriptionHeight() == null || resp.getDescriptionHeight() == 0) {
                            mDesc.setText(description);
                            mDesc.setVisibility(View.VISIBLE);
                            mExpandableDesc.setVisibility(View.GONE);
                        } else{
                            mExpandableDesc.setText(description);
                            mExpandableDesc.setVisibility(View.VISIBLE);
                            mDesc.setVisibility(View.GONE);
                        }
                    } else {
                        mExpandableDesc.setVisibility(View.GONE);
                        mDesc.setVisibility(View.GONE);
                    }
                } else{
                    // A null topic hides the whole header but still goes on to request the
                    // categories below.
                    mBanner.setVisibility(View.GONE);
                    mExpandableDesc.setVisibility(View.GONE);
                    mDesc.setVisibility(View.GONE);
                }


                // This runs after both null and non-null topic responses, so the grid loads
                // whenever the id 1 request completes.
                mHandler.listCategories(parentId);
                break;
            case 2:
                // 请求成功
                ListServiceAllianceCategoriesRestResponse listServiceAllianceCategoriesRestResponse = (ListServiceAllianceCategoriesRestResponse) response;
                List<ServiceAllianceCategoryDTO> dtos = listServiceAllianceCategoriesRestResponse.getResponse();
                // Null and empty lists both give the EMPTY scene here, while the list fragment
                // treats null as a failure. A non-empty list replaces whatever mData already
                // holds.
                if (CollectionUtils.isNotEmpty(dtos)) {
                    mData.clear();
                    mData.addAll(dtos);
                    mCategoryAdapter.notifyDataSetChanged();
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                } else{
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                }
                break;
            case 3:
                ListServiceAllianceEnterpriseRestResponse listServiceAllianceEnterpriseRestResponse = (ListServiceAllianceEnterpriseRestResponse) response;
                ServiceAllianceListResponse serviceAllianceListResponse = listServiceAllianceEnterpriseRestResponse.getResponse();
                // A null response opens nothing. The detail page opens only when skipType is 1 and
                // exactly one enterprise came back, and that enterprise is passed as Gson JSON.
                // Any other case, for example two enterprises, opens the category page for the
                // tapped category instead.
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
