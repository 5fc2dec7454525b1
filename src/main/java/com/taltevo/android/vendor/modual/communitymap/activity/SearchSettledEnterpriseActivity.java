/*
 * Shows a paged list of community-map search results (organizations, buildings or shops, depending
 * on the content type passed in) and opens the map activity for the tapped item. Extras are parsed
 * first; they pick one adapter, and that adapter renders the shared mDTOs list. The ParkMapHandler
 * sends each search, and its completion callback fills mDTOs and updates the loading footer and
 * status view. mPageAnchor carries pagination state: null requests the first page and clears old
 * results, and a non-null value appends the next page. A new search from the search box resets the
 * anchor, and scrolling to the bottom during a touch scroll loads the next page.
 */
package com.taltevo.android.vendor.modual.communitymap.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.vendor.modual.communitymap.ParkMapHandler;
import com.taltevo.android.vendor.modual.communitymap.adapter.BuildingAdapter;
import com.taltevo.android.vendor.modual.communitymap.adapter.OrganizationAdapter;
import com.taltevo.android.vendor.modual.communitymap.adapter.SearchShopAdapter;
import com.taltevo.android.vendor.modual.communitymap.model.SearchResultDTO;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.ApartmentDTO;
import com.taltevo.rest.community_map.CommunityMapBuildingDTO;
import com.taltevo.rest.community_map.CommunityMapGeoType;
import com.taltevo.rest.community_map.CommunityMapOrganizationDTO;
import com.taltevo.rest.community_map.CommunityMapSearchContentType;
import com.taltevo.rest.community_map.CommunityMapShopDTO;
import com.taltevo.rest.community_map.SearchCommunityMapContentsCommand;
import com.taltevo.rest.community_map.SearchCommunityMapContentsResponse;
import com.taltevo.rest.community_map.SearchCommunityMapContentsRestResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Implements OnScrollListener itself so that onScroll can trigger next-page loads on the list it
 * registers with.
 */
public class SearchSettledEnterpriseActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener {

    /**
     * Building filter read from the launching intent; it is passed unchanged into every search
     * request.
     */
    private Long buildingId;
    private String keyword;
    /**
     * Code of a CommunityMapSearchContentType; it chooses both the adapter and the branch of the
     * item-click handler, so it also fixes the runtime type of every element in mDTOs.
     */
    private String contentType;
    private EditText mEditSearch;
    private ListView mListView;
    private LoadingFooter mLoadingFooter;
    private BaseAdapter mAdapter;
    /**
     * Raw list shared by reference with the adapter, so it is mutated in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private List mDTOs = new ArrayList<>();
    /**
     * True only after a touch scroll has started. Fling is not handled in onScrollStateChanged, so
     * the flag stays true through a fling that follows a touch and is cleared only at idle.
     */
    private boolean isUserOperation;
    /**
     * Anchor for the next page, taken from the last response; null means the next request fetches
     * the first page.
     */
    private Long mPageAnchor;
    private ParkMapHandler mParkMapHandler;
    private String mTypeName;
    private String mType;
    private LinearLayout mLayoutContainer;
    private FrameLayout mRootContainer;
    private UiSceneView mUiSceneView;

    /**
     * Merges one search response into the list. Page state comes from the request's own command,
     * not from mPageAnchor, so a late first-page response still clears the list.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // A null adapter means contentType was empty or unmatched, so no results can be shown and
        // the screen stays in the empty state.
        if (mAdapter == null) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
            return;
        }
        SearchCommunityMapContentsCommand cmd = (SearchCommunityMapContentsCommand) request.getCommand();
        // A first-page request (no anchor) replaces earlier results, for example after the user
        // submits a new keyword.
        if (cmd.getPageAnchor() == null) {
            mDTOs.clear();
            mAdapter.notifyDataSetChanged();
        }

        SearchCommunityMapContentsResponse resp = ((SearchCommunityMapContentsRestResponse) response)
                .getResponse();
        if (resp != null) {
            List<CommunityMapOrganizationDTO> organizationDTOs = resp.getOrganizations();
            List<CommunityMapBuildingDTO> buildingDTOs = resp.getBuildings();
            List<CommunityMapShopDTO> shopDTOs = resp.getShops();

            // Each non-empty list is appended in turn, organizations before buildings before
            // shops. When both buildings and shops are present, the later setTitle call for shops
            // wins.
            if (CollectionUtils.isNotEmpty(organizationDTOs)) {
                mDTOs.addAll(organizationDTOs);
                mAdapter.notifyDataSetChanged();
            }

            if (CollectionUtils.isNotEmpty(buildingDTOs)) {
                setTitle("楼栋");
                mDTOs.addAll(buildingDTOs);
                mAdapter.notifyDataSetChanged();
            }

            if (CollectionUtils.isNotEmpty(shopDTOs)) {
                setTitle("入驻商户");
                mDTOs.addAll(shopDTOs);
                mAdapter.notifyDataSetChanged();
            }

            // The footer ends at TheEnd when the server returns no next anchor; onScroll then
            // stops requesting pages.
            mPageAnchor = resp.getNextPageAnchor();
            if (mPageAnchor != null) {
                mLoadingFooter.setState(LoadingFooter.State.Idle);
            } else {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            }
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }

        // Runs even when resp is null, so a first page with no usable results shows the empty
        // state rather than staying in loading.
        if (cmd.getPageAnchor() == null && mAdapter.getCount() == 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }
    }

    /**
     * When offline it switches straight to the network-unavailable scene and sends nothing.
     * Otherwise it requests the page at mPageAnchor, which is null on the first call from
     * onCreate.
     */
    private void loadData() {
        if (TaltevoApp.getNetHelper().isConnected()) {
            mParkMapHandler.searchCommunityMapContents(SceneHelper.getToken(), buildingId, keyword, contentType, mPageAnchor, null, CommunityMapGeoType.GAO_DE.getCode());
        } else {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.NETWORK_UNAVAILABLE);
        }
    }

    /**
     * The extra keys must match the ones read in parseArguments. buildingId goes in as a
     * Serializable Long and is read back with getSerializableExtra.
     */
    public static void actionActivity(Context context, Long buildingId, String keyWord, String contentType) {
        Intent intent = new Intent(context, SearchSettledEnterpriseActivity.class);
        intent.putExtra("buildingId", buildingId);
        intent.putExtra("keyWord", keyWord);
        intent.putExtra("contentType", contentType);
        context.startActivity(intent);
    }

    /**
     * Order matters: arguments must be parsed before initSearchBar pre-fills the keyword and
     * before getAdapter picks by contentType. The handler is created before loadData, which uses
     * it. The search listener also references the handler, but it only fires after onCreate
     * returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 布局
        setContentView(R.layout.activity_settled_enterprise1);

        // 解析数据
        parseArguments();

        // 初始化主title
        initSearchBar();

        // 初始化提示view
        initTipView();

        // 初始化ListView
        mListView = (ListView) findViewById(R.id.list);
        mLoadingFooter = new LoadingFooter(this);
        // Added as a non-selectable footer, so it counts in totalItemCount in onScroll but is not
        // an adapter item.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        mAdapter = getAdapter(contentType, mDTOs);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        // Builds a SearchResultDTO from the tapped item, with a category label, display fields,
        // coordinates and the full item as JSON. It then passes that DTO as a JSON string to
        // CommunityMapActivity. Nothing happens when contentType is empty.
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!Utils.isNullString(contentType)) {
                    SearchResultDTO resultDTO = new SearchResultDTO();
                    switch (CommunityMapSearchContentType.fromCode(contentType)) {
                        case ORGANIZATION:
                            CommunityMapOrganizationDTO organizationDTO = (CommunityMapOrganizationDTO) parent.getItemAtPosition(position);

                            resultDTO.contentType = CommunityMapSearchContentType.ORGANIZATION.getCode();
                            resultDTO.category = "企业";
                            resultDTO.id = organizationDTO.getId();
                            resultDTO.subject = organizationDTO.getName();
                            resultDTO.json = GsonHelper.toJson(organizationDTO);

                            // Builds the location text for each building: the building name
                            // directly followed by its apartment names joined with a full-width
                            // comma, with buildings separated by an ideographic comma. Example:
                            // building A with apartments 101 and 102, then building B with none,
                            // gives "A101，102、B".
                            if (CollectionUtils.isNotEmpty(organizationDTO.getBuildings())) {
                                List<CommunityMapBuildingDTO> buildings = organizationDTO.getBuildings();
                                StringBuilder sb = new StringBuilder();
                                CommunityMapBuildingDTO building;
                                List<ApartmentDTO> apartments;
                                ApartmentDTO apartmentDTO;
                                int len;
                                int count = buildings.size();
                                for (int k = 0; k < count; k++) {
                                    building = buildings.get(k);
                                    sb.append(building.getName());
                                    // Inside the loop, each building with coordinates overwrites
                                    // the previous ones, so the result holds those of the last
                                    // building that has them.
                                    if (building.getCenterLatitude() != null) {
                                        resultDTO.latitude = building.getCenterLatitude();
                                    }
                                    if (building.getCenterLongitude() != null) {
                                        resultDTO.longitude = building.getCenterLongitude();
                                    }
                                    if (CollectionUtils.isNotEmpty(building.getApartments())) {
                                        apartments = building.getApartments();
                                        len = apartments.size();
                                        for (int j = 0; j < len; j++) {
                                            apartmentDTO = apartments.get(j);
                                            sb.append(apartmentDTO.getApartmentName());
                                            // The separator is skipped after the last element so
                                            // that the text never ends with one.
                                            if (j != len - 1) {
                                                sb.append("，");
                                            }
                                        }
                                    }
                                    if (k != count - 1) {
                                        sb.append("、");
                                    }
                                }
                                resultDTO.content = sb.toString();
                            }

                            // The result DTO is serialized whole; its json field already holds the
                            // serialized source item, so the item is nested as a string inside the
                            // outer JSON.
                            String json = GsonHelper.toJson(resultDTO);
                            CommunityMapActivity.actionActivity(SearchSettledEnterpriseActivity.this, json);
                            break;
                        case BUILDING:
                            CommunityMapBuildingDTO buildingDTO = (CommunityMapBuildingDTO) parent.getItemAtPosition(position);

                            resultDTO.contentType = CommunityMapSearchContentType.BUILDING.getCode();
                            resultDTO.category = "楼栋";
                            resultDTO.id = buildingDTO.getId();
                            // Prefers the alias as the display subject and falls back to the plain
                            // name when the alias is empty.
                            if (!Utils.isNullString(buildingDTO.getAliasName())) {
                                resultDTO.subject = buildingDTO.getAliasName();
                            } else {
                                resultDTO.subject = buildingDTO.getName();
                            }
                            resultDTO.content = buildingDTO.getAddress();
                            if (buildingDTO.getCenterLatitude() != null) {
                                resultDTO.latitude = buildingDTO.getCenterLatitude();
                            }
                            if (buildingDTO.getCenterLongitude() != null) {
                                resultDTO.longitude = buildingDTO.getCenterLongitude();
                            }
                            resultDTO.json = GsonHelper.toJson(buildingDTO);

                            String json1 = GsonHelper.toJson(resultDTO);
                            CommunityMapActivity.actionActivity(SearchSettledEnterpriseActivity.this, json1);
                            break;
                        case SHOP:
                            // Unlike the other two branches, the shop branch sets no id and no
                            // coordinates; only the subject, the building/apartment text and the
                            // JSON are filled.
                            CommunityMapShopDTO shopDTO = (CommunityMapShopDTO) parent.getItemAtPosition(position);

                            resultDTO.contentType = CommunityMapSearchContentType.SHOP.getCode();
                            resultDTO.category = "商户";
                            resultDTO.subject = shopDTO.getShopName();
                            // Same building/apartment text format as the organization branch, but
                            // coordinates are not read here.
                            if (CollectionUtils.isNotEmpty(shopDTO.getBuildings())) {
                                List<CommunityMapBuildingDTO> buildings = shopDTO.getBuildings();
                                StringBuilder sb = new StringBuilder();
                                CommunityMapBuildingDTO building;
                                List<ApartmentDTO> apartments;
                                ApartmentDTO apartmentDTO;
                                int len;
                                int size = buildings.size();
                                for (int i = 0; i < size; i++) {
                                    building = buildings.get(i);
                                    sb.append(building.getName());
                                    if (CollectionUtils.isNotEmpty(building.getApartments())) {
                                        apartments = building.getApartments();
                                        len = apartments.size();
                                        for (int j = 0; j < len; j++) {
                                            apartmentDTO = apartments.get(j);
                                            sb.append(apartmentDTO.getApartmentName());
                                            if (j != len - 1) {
                                                sb.append("，");
                                            }
                                        }
                                    }
                                    if (i != size - 1) {
                                        sb.append("、");
                                    }
                                }
                                resultDTO.content = sb.toString();
                            }
                            resultDTO.json = GsonHelper.toJson(shopDTO);

                            String json2 = GsonHelper.toJson(resultDTO);
                            CommunityMapActivity.actionActivity(SearchSettledEnterpriseActivity.this, json2);
                            break;
                    }
                }
            }
        });

        // 初始化handler
        mParkMapHandler = new ParkMapHandler(this) {
            // RUNNING shows the footer spinner, which also blocks onScroll from firing duplicate
            // page requests. DONE returns the footer to Idle, and QUIT switches to the failure
            // scene.
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                switch (state) {
                    case RUNNING:
                        mLoadingFooter.setState(LoadingFooter.State.Loading);
                        break;
                    case QUIT:
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                        break;
                    case DONE:
                        mLoadingFooter.setState(LoadingFooter.State.Idle);
                        break;
                    default:
                        break;
                }
            }

            // Requests built by the handler are sent through the activity's executeRequest.
            @Override
            public void call(Request request) {
                SearchSettledEnterpriseActivity.this.executeRequest(request);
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

            // Passes the response on to onRequestComplete, which reads the page anchor from the
            // request's command.
            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                SearchSettledEnterpriseActivity.this.onRequestComplete(request, response);
            }

            // Any request error replaces the screen with the failure scene. Retry is disabled in
            // initTipView, so the user must search again or leave.
            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                return true;
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {}
        };

        // 加载数据
        loadData();
    }

    /**
     * Sets up the toolbar with the up button, an always-expanded search field with a hint, the
     * keyword passed in, and submit and cancel handling.
     */
    private void initSearchBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // 设置搜索框
        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        View searchPlate = searchView.findViewById(R.id.search_plate);
        // Tints the search plate background with a fixed color through a MULTIPLY filter.
        searchPlate.getBackground().setColorFilter(0xffc8c7cc, PorterDuff.Mode.MULTIPLY);
        // Expands the search view and keeps it out of iconified mode, so the text field shows at
        // once instead of a search icon.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        if (!Utils.isNullString(mTypeName)) {
            searchView.setQueryHint("搜索" + mTypeName);
        } else {
            searchView.setQueryHint("请输入搜索内容");
        }

        mEditSearch = (EditText) searchView.findViewById(R.id.search_src_text);
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Pre-fills the keyword from the intent and puts the cursor at its end.
        if (!Utils.isNullString(keyword)) {
            mEditSearch.setText(keyword);
            mEditSearch.setSelection(keyword.length());
        }
        // Only the IME search action is handled. Other actions return false so that the default
        // editor behavior still applies.
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    InputMethodManager imm = (InputMethodManager) mEditSearch
                            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);

                    // Trimmed before checking, so input made only of spaces counts as empty and
                    // gets a toast instead of a search.
                    String keyWord = mEditSearch.getText().toString().trim();
                    if (Utils.isNullString(keyWord)) {
                        ToastManager.showToastShort(SearchSettledEnterpriseActivity.this, "请输入搜索内容");
                    } else {
                        keyword = keyWord;
                        // Clearing the anchor makes this a first-page request, so
                        // onRequestComplete replaces the old results instead of appending.
                        mPageAnchor = null;
                        mParkMapHandler.searchCommunityMapContents(SceneHelper.getToken(), buildingId, keyword, contentType, mPageAnchor, null, CommunityMapGeoType.GAO_DE.getCode());
                        handled = true;
                    }
                }
                return handled;
            }
        });

        // Cancel closes the screen.
        View btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                SearchSettledEnterpriseActivity.this.finish();
            }
        });
    }

    /**
     * Adds the UiSceneView overlay to the root container. The layout container is passed in as the
     * view it manages.
     */
    private void initTipView() {
        mRootContainer = (FrameLayout) findViewById(R.id.root_container);
        mLayoutContainer = (LinearLayout) findViewById(R.id.layout_container);

        mUiSceneView = new UiSceneView(this, mLayoutContainer);

        mRootContainer.addView(mUiSceneView.getView());
        mUiSceneView.setFailedMsg("数据加载失败");
        mUiSceneView.setRetryOnFailEnable(false);
        // Starts in the loading scene until the first response or error replaces it.
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
    }

    /**
     * Missing extras leave buildingId, keyword or contentType null. A null contentType later makes
     * getAdapter return null.
     */
    private void parseArguments() {
        Intent intent = getIntent();
        buildingId = (Long) intent.getSerializableExtra("buildingId");
        keyword = intent.getStringExtra("keyWord");
        contentType = intent.getStringExtra("contentType");
    }

    /**
     * Records whether the current scroll comes from the user's touch, so that onScroll does not
     * page on scroll events that follow idle, such as those fired when the list is first laid out.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                isUserOperation = false;
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation = true;
                break;
        }
    }

    /**
     * Loads the next page when the last row is visible during user scrolling and no load is
     * running or finished. Example: 10 items plus the footer give totalItemCount 11;
     * firstVisibleItem 5 plus visibleItemCount 6 equals 11, so it fires. The check against header
     * plus footer count stops it when only the footer row exists.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(isUserOperation
                && mLoadingFooter.getState() != LoadingFooter.State.Loading
                && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                && firstVisibleItem + visibleItemCount >= totalItemCount
                && totalItemCount != 0
                && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                && mAdapter.getCount() > 0){
            mParkMapHandler.searchCommunityMapContents(SceneHelper.getToken(), buildingId, keyword, contentType, mPageAnchor, null, CommunityMapGeoType.GAO_DE.getCode());
        }
    }

    /**
     * Maps the content-type code to the matching adapter over the shared list. It returns null
     * when the code is empty or matches none of the three cases.
     */
    private BaseAdapter getAdapter(String contentType, List list) {
        BaseAdapter adapter = null;
        if (!Utils.isNullString(contentType)) {
            switch (CommunityMapSearchContentType.fromCode(contentType)) {
                case ORGANIZATION:
                    adapter = new OrganizationAdapter(list);
                    break;
                case BUILDING:
                    adapter = new BuildingAdapter(list);
                    break;
                case SHOP:
                    adapter = new SearchShopAdapter(list);
                    break;
            }
        }
        return adapter;
    }
}
