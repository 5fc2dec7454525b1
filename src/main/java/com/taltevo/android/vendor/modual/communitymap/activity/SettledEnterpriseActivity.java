/*
 * Shows a paged list of community-map search results, filtered by the building id passed in, for a
 * single content type: organizations, shops or buildings. It also opens the matching detail screen
 * when a row is tapped. onCreate reads the intent extras, picks an adapter over the shared raw
 * list mDTOs and loads the first page. ParkMapHandler passes results back through
 * onRequestComplete, which appends rows and stores the next page anchor. onScroll asks for the
 * following page when the user drags to the bottom, and the LoadingFooter state doubles as the
 * guard against duplicate or past-the-end requests.
 */
package com.taltevo.android.vendor.modual.communitymap.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.router.Router;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.communitymap.ParkMapHandler;
import com.taltevo.android.vendor.modual.communitymap.adapter.BuildingAdapter;
import com.taltevo.android.vendor.modual.communitymap.adapter.SettledEnterpriseAdapter;
import com.taltevo.android.vendor.modual.communitymap.adapter.ShopAdapter;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.community_map.CommunityMapBuildingDTO;
import com.taltevo.rest.community_map.CommunityMapGeoType;
import com.taltevo.rest.community_map.CommunityMapOrganizationDTO;
import com.taltevo.rest.community_map.CommunityMapSearchContentType;
import com.taltevo.rest.community_map.CommunityMapShopDTO;
import com.taltevo.rest.community_map.CommunityMapShopFlag;
import com.taltevo.rest.community_map.SearchCommunityMapContentsCommand;
import com.taltevo.rest.community_map.SearchCommunityMapContentsResponse;
import com.taltevo.rest.community_map.SearchCommunityMapContentsRestResponse;
import com.taltevo.utils.Action2Router;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class SettledEnterpriseActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener{

    private LinearLayout mLayoutContainer;
    private UiSceneView mUiSceneView;
    private FrameLayout mRootContainer;

    private Long buildingId;
    private String keyword;
    private String contentType;

    private ListView mListView;
    private BaseAdapter mAdapter;
    private LoadingFooter mLoadingFooter;

    /**
     * Anchor of the next page to fetch. It is null for the first page; after each response it
     * holds the server's next anchor, where null means no more pages.
     */
    private Long mPageAnchor;
    /**
     * Raw, untyped list shared with the adapter built in getAdapter. It may hold organization,
     * building and shop DTOs, and the click handler casts rows by contentType, not by element
     * type.
     */
    private List mDTOs = new ArrayList();
    /**
     * True while the user is dragging the list. onScroll only requests more pages when it is set,
     * so scroll callbacks caused by layout alone do not start loads.
     */
    private boolean isUserOperation;

    /**
     * Connects network callbacks to this screen. Requests run through the activity's
     * executeRequest, progress callbacks do nothing, and both QUIT and errors switch the whole
     * page to the failed scene.
     */
    private ParkMapHandler mParkMapHandler = new ParkMapHandler(this) {
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

            switch (state) {
                case RUNNING:
                    // Setting Loading here also stops onScroll from firing a second page request
                    // while this one is in flight.
                    mLoadingFooter.setState(LoadingFooter.State.Loading);
                    break;
                case QUIT:
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                    break;
                case DONE:
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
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
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            return true;
        }

        @Override
        public void call(Request request) {
            SettledEnterpriseActivity.this.executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener l, Intent i, int c) {

        }
    };

    private void onRequestComplete(RestRequestBase request, RestResponseBase response){

        // A null anchor on the finished request marks it as a first-page load, so earlier rows are
        // dropped before the new ones are appended.
        Long requestPageAnchor = ((SearchCommunityMapContentsCommand) (request.getCommand())).getPageAnchor();
        if (requestPageAnchor == null) {
            mDTOs.clear();
            mAdapter.notifyDataSetChanged();
        }

        SearchCommunityMapContentsRestResponse restResponse = (SearchCommunityMapContentsRestResponse)response;
        SearchCommunityMapContentsResponse resp = restResponse.getResponse();
        if(resp != null){
            List<CommunityMapOrganizationDTO> organizationDTOs = resp.getOrganizations();
            List<CommunityMapBuildingDTO> buildingDTOs = resp.getBuildings();
            List<CommunityMapShopDTO> shopDTOs = resp.getShops();

            // Rows are appended organizations first, then buildings, then shops, each only when
            // its response list is non-empty.
            if(CollectionUtils.isNotEmpty(organizationDTOs)){
                mDTOs.addAll(organizationDTOs);
                mAdapter.notifyDataSetChanged();
            }

            if(CollectionUtils.isNotEmpty(buildingDTOs)){
                mDTOs.addAll(buildingDTOs);
                mAdapter.notifyDataSetChanged();
            }

            if(CollectionUtils.isNotEmpty(shopDTOs)){
                mDTOs.addAll(shopDTOs);
                mAdapter.notifyDataSetChanged();
            }

            // For example, a page that returns 20 rows with next anchor 20 leaves the footer Idle,
            // so scrolling can fetch more. A null next anchor sets TheEnd, which onScroll treats
            // as the stop signal.
            mPageAnchor = resp.getNextPageAnchor();
            if (mPageAnchor != null) {
                mLoadingFooter.setState(LoadingFooter.State.Idle);
            } else {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            }

            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }

        // Checked after the success update, so an empty first page ends on the EMPTY scene. This
        // also applies when resp is null, because the list was cleared above.
        if(requestPageAnchor == null && mAdapter.getCount() == 0){
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }

    }

    /**
     * Only used for the first load from onCreate, where mPageAnchor is still null. When offline,
     * no request is made and the page shows the network-unavailable scene. The stored keyword is
     * not passed to the search; it only feeds the adapters and the organization click matching.
     */
    private void loadData(){
        if(TaltevoApp.getNetHelper().isConnected()){
            mParkMapHandler.searchCommunityMapContents(SceneHelper.getToken(), buildingId, "", contentType, mPageAnchor, null, CommunityMapGeoType.GAO_DE.getCode());
        }else{
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.NETWORK_UNAVAILABLE);
        }
    }

    /**
     * The extra keys written here must match those read in parseArguments. buildingId is stored as
     * a serializable Long, so it can be null.
     */
    public static void actionActivity(Context context, Long buildingId, String keyWord, String contentType){
        Intent intent = new Intent(context, SettledEnterpriseActivity.class);
        intent.putExtra("buildingId", buildingId);
        intent.putExtra("keyWord", keyWord);
        intent.putExtra("contentType", contentType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settled_enterprise);

        // Arguments are parsed before the adapter is built, because getAdapter and the click
        // handler branch on contentType and keyword.
        parseArguments();
        initTipView();

        mListView = (ListView) findViewById(R.id.list);

        mLoadingFooter = new LoadingFooter(this);
        // The footer is not selectable and counts toward totalItemCount in onScroll.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        mAdapter = getAdapter(contentType, mDTOs);
        mListView.setAdapter(mAdapter);

        mListView.setOnScrollListener(this);

        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each branch casts the tapped row to the DTO type for contentType, so the row
                // type must match what getAdapter chose. A blank contentType makes the tap do
                // nothing.
                if(!Utils.isNullString(contentType)){
                    switch (CommunityMapSearchContentType.fromCode(contentType)) {
                        case ORGANIZATION:
                            CommunityMapOrganizationDTO organizationDTO = (CommunityMapOrganizationDTO)parent.getItemAtPosition(position);
                            if(CollectionUtils.isNotEmpty(organizationDTO.getBuildings())){
                                List<CommunityMapBuildingDTO> buildings = organizationDTO.getBuildings();
                                int size = buildings.size();
                                for(int i = 0; i < size; i++){
                                    CommunityMapBuildingDTO building = buildings.get(i);
                                    // Opens the organization detail for the first building whose
                                    // name or alias contains the keyword, then stops. With a blank
                                    // keyword or no matching building, the tap does nothing.
                                    if(!Utils.isNullString(keyword) && ((!Utils.isNullString(building.getName()) && building.getName().contains(keyword)) || (!Utils.isNullString(building.getAliasName()) && building.getAliasName().contains(keyword))) ){
                                        OrganizationDetailActivity.actionActivity(SettledEnterpriseActivity.this, organizationDTO.getId(), organizationDTO.getName(), keyword, building.getId());
                                        break;
                                    }
                                }
                            }
                            break;
                        case SHOP:
                            CommunityMapShopDTO shopDTO = (CommunityMapShopDTO)parent.getItemAtPosition(position);
                            // The null check comes before the comparison with the NOT_OPEN_IN_BIZ
                            // code, so a missing flag falls through to the URL branch. shopNo must
                            // be decimal digits, because Long.parseLong throws
                            // NumberFormatException on other text.
                            if (shopDTO.getShopFlag() != null && shopDTO.getShopFlag() == CommunityMapShopFlag.NOT_OPEN_IN_BIZ.getCode() && !Utils.isNullString(shopDTO.getShopNo())) {
                                ShopDetailActivity.actionActivity(SettledEnterpriseActivity.this, Long.parseLong(shopDTO.getShopNo()));
                            } else {
                                // Otherwise the shop's URL is added as the url parameter on this
                                // router path. With no URL, the tap does nothing.
                                String path = "zl://browser/i";
                                if(!Utils.isNullString(shopDTO.getAppUserShopUrl())){
                                    String url = new Action2Router.Route(path).withParam("url", shopDTO.getAppUserShopUrl()).build();
                                    Router.open(SettledEnterpriseActivity.this, url);
                                }
                            }
                            break;
                        case BUILDING:
                            CommunityMapBuildingDTO buildingDTO = (CommunityMapBuildingDTO)parent.getItemAtPosition(position);
                            // The title prefers the alias, falls back to the name, and stays null
                            // when both are blank.
                            String title = null;
                            if (!Utils.isNullString(buildingDTO.getAliasName())) {
                                title = buildingDTO.getAliasName();
                            } else if (!Utils.isNullString(buildingDTO.getName())) {
                                title = buildingDTO.getName();
                            }
                            BuildingDetailActivity.actionActivity(SettledEnterpriseActivity.this, buildingDTO.getId(), title);
                            break;
                    }
                }

            }
        });

        // Starts the first-page request while mPageAnchor is still null.
        loadData();
    }

    private void initTipView(){
        mRootContainer = (FrameLayout) findViewById(R.id.root_container);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_container);
        // The scene view is laid over the list container inside the root frame, starts in the
        // loading scene, and has retry on failure disabled.
        mUiSceneView = new UiSceneView(this, mLayoutContainer);
        mRootContainer.addView(mUiSceneView.getView());
        mUiSceneView.setFailedMsg("数据加载失败");
        mUiSceneView.setRetryOnFailEnable(false);
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
    }

    private void parseArguments(){
        Intent intent = getIntent();
        buildingId = (Long)intent.getSerializableExtra("buildingId");
        keyword = intent.getStringExtra("keyWord");
        contentType = intent.getStringExtra("contentType");

        // Only the organization and shop types set a title; the building type keeps the default
        // title.
        if(!Utils.isNullString(contentType)) {
            switch (CommunityMapSearchContentType.fromCode(contentType)) {
                case ORGANIZATION:
                    setTitle("入驻企业");
                    break;
                case SHOP:
                    setTitle("入驻商户");
                    break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A fling does not change isUserOperation, so a fling that follows a drag still counts as
        // user scrolling until the list comes to rest.
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isUserOperation = false;
                break;
            // 触屏滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation = true;
                break;
            // 由于用户的操作，屏幕产生惯性滑动时
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Requests the next page only when all of these hold: the user is scrolling, no load is
        // running, more pages exist, the last visible position reaches the end, and the list has
        // more than its header and footer rows. Example: 20 rows plus the footer give
        // totalItemCount 21, and firstVisibleItem 12 with 9 visible reaches 21, so the next page
        // is requested with the stored anchor.
        if(isUserOperation && mLoadingFooter.getState() != LoadingFooter.State.Loading
                        && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                        && mAdapter.getCount() > 0){
            mParkMapHandler.searchCommunityMapContents(SceneHelper.getToken(), buildingId, "", contentType, mPageAnchor, null, CommunityMapGeoType.GAO_DE.getCode());
        }
    }

    /**
     * Returns null when contentType is blank or maps to none of the listed cases. The organization
     * and shop adapters also receive the keyword.
     */
    private BaseAdapter getAdapter(String contentType, List list){
        BaseAdapter adapter = null;
        if(!Utils.isNullString(contentType)) {
            switch (CommunityMapSearchContentType.fromCode(contentType)) {
                case ORGANIZATION:
                    adapter = new SettledEnterpriseAdapter(list, keyword);
                    break;
                case SHOP:
                    adapter = new ShopAdapter(list, keyword);
                    break;
                case BUILDING:
                    adapter = new BuildingAdapter(list);
                    break;
            }
        }
        return adapter;
    }

}
