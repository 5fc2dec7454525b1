/*
 * Shows community-map search results for a keyword as one list grouped by category, and pages
 * through them as the user scrolls. The keyword comes from the launch intent, or from the search
 * box when the user submits a new query. loadData sends it through the anonymous ParkMapHandler,
 * whose callbacks report back into onRequestComplete and into the footer and scene views.
 * onRequestComplete turns organizations, buildings and shops into SearchResultDTO rows via
 * handlingData and appends them to mData, the list the adapter renders. mPageAnchor holds the
 * server's next-page cursor and is shared by the first load, a new search and scroll paging, with
 * null meaning the first page.
 */
package com.taltevo.android.vendor.modual.communitymap.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.taltevo.android.vendor.modual.communitymap.adapter.SearchResultCategoryAdapter;
import com.taltevo.android.vendor.modual.communitymap.model.SearchResultDTO;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.ApartmentDTO;
import com.taltevo.rest.community_map.CommunityMapBuildingDTO;
import com.taltevo.rest.community_map.CommunityMapBuildingGeoDTO;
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

public class SearchCategoryListActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener {
    private static final String TAG = SearchCategoryListActivity.class.getSimpleName();
    /**
     * Extra key written by actionActivity and read back by parseArguments; both sides must use
     * this same constant.
     */
    private static final String INTENT_KEYWORD = "key_word";

    private ListView mListView;
    private FrameLayout mLayoutContainer;
    private RelativeLayout mLayoutResult;
    private EditText mEditSearch;

    /**
     * Overlay that switches the result area between the success, failure, empty and
     * network-unavailable scenes.
     */
    private UiSceneView mUiSceneView;
    private SearchResultCategoryAdapter mAdapter;
    private LoadingFooter mLoadingFooter;

    /**
     * Set when a touch scroll starts and cleared when scrolling goes idle; a fling keeps the value
     * it had, so paging can trigger during a drag or the fling that follows it, but not from
     * layout passes or adapter updates.
     */
    private boolean isUserOperation;

    /**
     * Backing list handed to the adapter by reference; it is changed in place and followed by
     * notifyDataSetChanged, so replacing it with a new list would detach it from what the adapter
     * shows.
     */
    private ArrayList<SearchResultDTO> mData = new ArrayList<>();
    private String mKeyword;
    /**
     * Next-page cursor from the last response; null asks the server for the first page, and a null
     * value after a response means no further pages.
     */
    private Long mPageAnchor;

    private ParkMapHandler mParkMapHandler = new ParkMapHandler(this) {

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            // Any request error, whether for the first page or a later one, swaps the result area
            // for the failure scene.
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
            return false;
        }

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            // RUNNING marks the footer Loading, which onScroll checks so that it does not send a
            // second page request while one is in flight; DONE returns the footer to Idle.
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
            // Requests built by searchCommunityMapContents are run through the activity's
            // executeRequest.
            executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }
    };

    /**
     * Merges one page of results. The anchor is read from the command that was sent, not from
     * mPageAnchor, so clearing depends on which page this response answers: a first-page response,
     * with a null anchor, replaces the list, and any later page appends to it.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        Long requestPageAnchor = ((SearchCommunityMapContentsCommand) request.getCommand()).getPageAnchor();
        if(requestPageAnchor == null) {
            mData.clear();
            mAdapter.notifyDataSetChanged();
        }
        // A null response body leaves the list, footer and scene unchanged; only the empty check
        // below still runs.
        SearchCommunityMapContentsResponse resp = ((SearchCommunityMapContentsRestResponse)response).getResponse();
        if (resp != null) {
            List<CommunityMapOrganizationDTO> organizationDTOs = resp.getOrganizations();
            List<CommunityMapBuildingDTO> buildingDTOs = resp.getBuildings();
            List<CommunityMapShopDTO> shopDTOs = resp.getShops();
            // Categories are appended in a fixed order, organizations, then buildings, then shops.
            // handlingData marks the first row of each category so the adapter can draw a group
            // header.
            if (CollectionUtils.isNotEmpty(organizationDTOs)) {
                List<SearchResultDTO> searchResultDtos = handlingData(CommunityMapSearchContentType.ORGANIZATION.getCode(), organizationDTOs);
                mData.addAll(searchResultDtos);
            }

            if (CollectionUtils.isNotEmpty(buildingDTOs)) {
                List<SearchResultDTO> searchResultDtos = handlingData(CommunityMapSearchContentType.BUILDING.getCode(), buildingDTOs);
                mData.addAll(searchResultDtos);
            }

            if (CollectionUtils.isNotEmpty(shopDTOs)) {
                List<SearchResultDTO> searchResultDtos = handlingData(CommunityMapSearchContentType.SHOP.getCode(), shopDTOs);
                mData.addAll(searchResultDtos);
            }
            mAdapter.notifyDataSetChanged();

            // A null next anchor means the server has no more pages. TheEnd then blocks scroll
            // paging until a new search sends a request again.
            mPageAnchor = resp.getNextPageAnchor();
            if (mPageAnchor != null) {
                mLoadingFooter.setState(LoadingFooter.State.Idle);
            } else {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            }

            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }
        // Only a first-page response can show the empty scene; an empty later page keeps the rows
        // already shown.
        if (requestPageAnchor == null) {
            if (mAdapter.getCount() == 0) {
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
            }
        }
    }

    /**
     * Starts this screen with the keyword extra and applies the open animation. context must be an
     * Activity, because it is cast for overridePendingTransition.
     */
    public static void actionActivity(Context context, String keyWord) {
        Intent intent = new Intent(context, SearchCategoryListActivity.class);
        intent.putExtra(INTENT_KEYWORD, keyWord);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_category_list);

        // Order matters here. The keyword must be parsed before initView prefills the search box
        // and the adapter, and the views must exist before loadData, because the handler callbacks
        // touch the footer, the scene view and the adapter.
        parseArguments();
        initView();
        loadData(mKeyword);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (keyCode) {
            // Back closes only this screen, while the cancel button also closes SearchActivity.
            case KeyEvent.KEYCODE_BACK:
                finish();
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    private void initView() {
        initSearchBar();
        initTipView();
        mListView = (ListView) findViewById(R.id.lv_result);
        mLoadingFooter = new LoadingFooter(this);
        // The footer is added before setAdapter and as non-selectable, so tapping it gives no item
        // click; onScroll counts it when it detects a list holding no rows.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        mAdapter = new SearchResultCategoryAdapter(this, mData);
        // Keeps the adapter's keyword in step with the one being searched; it is set again on each
        // new search.
        mAdapter.setKeyWord(mKeyword);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each of the three content types opens CommunityMapActivity with the whole row
                // serialized to JSON, including the row's nested json field.
                SearchResultDTO dto = (SearchResultDTO) parent.getItemAtPosition(position);
                String json = GsonHelper.toJson(dto);
                switch (CommunityMapSearchContentType.fromCode(dto.contentType)) {
                    case ORGANIZATION:
                        CommunityMapActivity.actionActivity(SearchCategoryListActivity.this, json);
                        break;
                    case BUILDING:
                        CommunityMapActivity.actionActivity(SearchCategoryListActivity.this, json);
                        break;
                    case SHOP:
                        CommunityMapActivity.actionActivity(SearchCategoryListActivity.this, json);
                        break;

                }
            }
        });
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                                .getSystemService(INPUT_METHOD_SERVICE);
                        // Hides the keyboard on the first touch of the list; returning false lets
                        // the list still scroll and handle item clicks.
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        break;
                }
                return false;
            }
        });
    }

    private void initTipView() {
        mLayoutContainer = (FrameLayout) findViewById(R.id.layout_container);
        mLayoutResult = (RelativeLayout) findViewById(R.id.layout_result);
        // The scene view is built over the result layout and added to the container. It starts at
        // the success scene so that the list is visible before the first response arrives.
        mUiSceneView = new UiSceneView(this, mLayoutResult);
        mLayoutContainer.addView(mUiSceneView.getView());
        mUiSceneView.setFailedMsg("数据加载失败");
        // The failure scene offers no retry, so a failed load stays failed until the user searches
        // again.
        mUiSceneView.setRetryOnFailEnable(false);
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
    }

    private void initSearchBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        View searchPlate = searchView.findViewById(R.id.search_plate);
        // Tints the search field's background with a multiply color filter.
        searchPlate.getBackground().setColorFilter(0xffc8c7cc, PorterDuff.Mode.MULTIPLY);
        // Expanded and not iconified, so the text field is shown at once instead of a collapsed
        // search icon.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.setQueryHint("输入搜索内容");

        mEditSearch = (EditText) searchView.findViewById(R.id.search_src_text);
        // Turns the keyboard's action key into a search key, which the editor listener below
        // reacts to.
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        if (!Utils.isNullString(mKeyword)) {
            mEditSearch.setText(mKeyword);
            // Places the cursor after the prefilled keyword.
            mEditSearch.setSelection(mKeyword.length());
        }

        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Other editor actions return false, so their default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) mEditSearch.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String keyword = mEditSearch.getText().toString().trim();
                    // A blank or whitespace-only query shows a toast and starts no request.
                    if (Utils.isNullString(keyword)) {
                        ToastManager.showToastShort(SearchCategoryListActivity.this, "请输入搜索内容");
                        handled = false;
                    } else {
                        handled = true;
                        mAdapter.setKeyWord(keyword);
                        // A new search starts from the first page and pages with the new keyword
                        mKeyword = keyword;
                        mPageAnchor = null;
                        // loadData reads mPageAnchor, so it must be reset before this call; the
                        // response then carries a null anchor and onRequestComplete clears the old
                        // rows.
                        loadData(keyword);
                    }
                }
                return handled;
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                // Closes the earlier search screen through its static instance, if one is alive,
                // so cancel leaves the whole search flow.
                if (SearchActivity.instance != null) {
                    SearchActivity.instance.finish();
                }
                finish();
            }
        });
    }

    private void parseArguments() {
        // Without extras mKeyword stays null. The search box is then left empty, and the first
        // request is still sent with a null keyword.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mKeyword = bundle.getString(INTENT_KEYWORD);
        }
    }

    private void loadData(String keyWord) {
        // When offline, this shows the network-unavailable scene and leaves the current list as it
        // was.
        if(TaltevoApp.getNetHelper().isConnected()){
            // Sends the keyword and the current page anchor; the other filters are passed as null.
            mParkMapHandler.searchCommunityMapContents(SceneHelper.getToken(), null, keyWord, null, mPageAnchor, null, CommunityMapGeoType.GAO_DE.getCode());
        }else{
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.NETWORK_UNAVAILABLE);
        }
    }

    /**
     * Converts one category's DTOs into list rows. contentType decides which DTO class each
     * element is cast to, so the list must hold only that category's type or the cast fails. A
     * null or empty list gives back an empty list.
     */
    private List<SearchResultDTO> handlingData(String contentType, List<?> list) {
        ArrayList<SearchResultDTO> tempList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(list)) {
            int sameCount = 0;
            for (int i = 0, size = list.size(); i < size; i++) {
                SearchResultDTO resultDTO = new SearchResultDTO();
                switch (CommunityMapSearchContentType.fromCode(contentType)) {
                    case ORGANIZATION:
                        CommunityMapOrganizationDTO organizationDTO = (CommunityMapOrganizationDTO) list.get(i);
                        resultDTO.contentType = CommunityMapSearchContentType.ORGANIZATION.getCode();
                        // Organization rows take their id and name as the title; content is built
                        // from the organization's buildings and their apartments.
                        resultDTO.category = "企业";
                        resultDTO.id = organizationDTO.getId();
                        resultDTO.subject = organizationDTO.getName();
                        resultDTO.json = GsonHelper.toJson(organizationDTO);
                        if (CollectionUtils.isNotEmpty(organizationDTO.getBuildings())) {
                            List<CommunityMapBuildingDTO> buildings = organizationDTO.getBuildings();
                            // Buildings are joined with 、, and each building's apartments follow
                            // its name directly, joined with ，. For building A with apartments 101
                            // and 102, and building B with none, content becomes A101，102、B.
                            StringBuilder sb = new StringBuilder();
                            for (int k = 0, count = buildings.size(); k < count; k++) {
                                CommunityMapBuildingDTO building = buildings.get(k);
                                sb.append(building.getName());
                                if (CollectionUtils.isNotEmpty(building.getGeos())) {
                                    List<CommunityMapBuildingGeoDTO> communityMapBuildingGeoDTOs = building.getGeos();
                                    for (CommunityMapBuildingGeoDTO communityMapBuildingGeoDTO : communityMapBuildingGeoDTOs) {
                                        // The coordinates are overwritten on each pass, so the row
                                        // keeps the last geo of the last building that has any
                                        // geos.
                                        resultDTO.latitude = communityMapBuildingGeoDTO.getLatitude();
                                        resultDTO.longitude = communityMapBuildingGeoDTO.getLongitude();
                                    }
                                }
                                if (CollectionUtils.isNotEmpty(building.getApartments())) {
                                    List<ApartmentDTO> apartments = building.getApartments();
                                    for (int j = 0, len = apartments.size(); j < len; j++) {
                                        ApartmentDTO apartmentDTO = apartments.get(j);
                                        sb.append(apartmentDTO.getApartmentName());
                                        if (j != len - 1) {
                                            sb.append("，");
                                        }

                                    }

                                }
                                if (k != count - 1) {
                                    sb.append("、");
                                }
                            }
                            // An organization with no buildings leaves content unset.
                            resultDTO.content = sb.toString();
                        }

                        break;
                    case BUILDING:
                        CommunityMapBuildingDTO buildingDTO = (CommunityMapBuildingDTO) list.get(i);
                        resultDTO.contentType = CommunityMapSearchContentType.BUILDING.getCode();
                        resultDTO.category = "楼栋";
                        resultDTO.id = buildingDTO.getId();
                        // An alias, when present, is used as the row title instead of the building
                        // name.
                        if (!Utils.isNullString(buildingDTO.getAliasName())) {
                            resultDTO.subject = buildingDTO.getAliasName();
                        } else {
                            resultDTO.subject = buildingDTO.getName();
                        }
                        resultDTO.content = buildingDTO.getAddress();
                        // Null centre coordinates leave the row's default values in place.
                        if (buildingDTO.getCenterLatitude() != null) {
                            resultDTO.latitude = buildingDTO.getCenterLatitude();
                        }
                        if (buildingDTO.getCenterLongitude() != null) {
                            resultDTO.longitude = buildingDTO.getCenterLongitude();
                        }
                        resultDTO.json = GsonHelper.toJson(buildingDTO);
                        break;
                    case SHOP:
                        CommunityMapShopDTO shopDTO = (CommunityMapShopDTO) list.get(i);
                        resultDTO.contentType = CommunityMapSearchContentType.SHOP.getCode();
                        resultDTO.category = "商户";
                        // Shop rows build content the same way as organization rows, but take
                        // their coordinates from each building's centre point; the last building
                        // with a non-null value wins.
                        resultDTO.subject = shopDTO.getShopName();
                        if (CollectionUtils.isNotEmpty(shopDTO.getBuildings())) {
                            List<CommunityMapBuildingDTO> buildings = shopDTO.getBuildings();
                            StringBuilder sb = new StringBuilder();
                            for (int k = 0, count = buildings.size(); k < count; k++) {
                                CommunityMapBuildingDTO building = buildings.get(k);
                                sb.append(building.getName());
                                if (building.getCenterLatitude() != null) {
                                    resultDTO.latitude = building.getCenterLatitude();
                                }
                                if (building.getCenterLongitude() != null) {
                                    resultDTO.longitude = building.getCenterLongitude();
                                }
                                if (CollectionUtils.isNotEmpty(building.getApartments())) {
                                    List<ApartmentDTO> apartments = building.getApartments();
                                    for (int j = 0, len = apartments.size(); j < len; j++) {
                                        ApartmentDTO apartmentDTO = apartments.get(j);
                                        sb.append(apartmentDTO.getApartmentName());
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
                        resultDTO.json = GsonHelper.toJson(shopDTO);
                        break;
                    default:
                        break;
                }
                // Decide whether the item shows the group header and footer
                if (i == 0) {
                    sameCount++;
                    resultDTO.isShowHeader = true;
                    resultDTO.isShowFooter = false;
                } else if (i > 0) {
                    Object lastDto = list.get(i - 1);
                    switch (CommunityMapSearchContentType.fromCode(contentType)) {
                        default:
                            String lastContentType = resultDTO.contentType;
                            if (lastDto == null || Utils.isNullString(lastContentType) || Utils.isNullString(resultDTO.contentType) || lastContentType.equalsIgnoreCase(resultDTO.contentType)) {
                                resultDTO.isShowHeader = false;
                            } else {
                                resultDTO.isShowHeader = true;
                            }

                            if (i + 1 < list.size()) {
                                Object nextDto = list.get(i + 1);
                                String nextContentType = null;
                                if (nextDto == null || Utils.isNullString(nextContentType) || nextContentType.equalsIgnoreCase(resultDTO.contentType)) {
                                    resultDTO.isShowFooter = false;
                                    sameCount++;
                                } else {
                                    if (sameCount >= 2) {
                                        resultDTO.isShowFooter = true;
                                    } else {
                                        resultDTO.isShowFooter = false;
                                    }
                                    sameCount = 0;
                                }
                            } else {
                                // On the last row of the list, a footer appears only when the
                                // running count has reached at least two.
                                if (sameCount >= 2) {
                                    resultDTO.isShowFooter = true;
                                } else {
                                    resultDTO.isShowFooter = false;
                                }
                            }
                            break;
                    }
                }
                // Rows keep the server's order within their category.
                tempList.add(resultDTO);
            }
        }
        return tempList;
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation = true;
                break;
            case SCROLL_STATE_IDLE:
                isUserOperation = false;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Asks for the next page when a user scroll reaches the end of the list.
        if (isUserOperation) {
            // Loading means a request is already in flight, and TheEnd means no next page exists,
            // so either one stops paging here.
            if (mLoadingFooter.getState() == LoadingFooter.State.Loading ||
                    mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                return;
            }

            // With 20 rows plus the footer, totalItemCount is 21; showing items 12 to 20 gives 12
            // + 9 = 21, which reaches the end and fires. A list holding only the footer has
            // totalItemCount equal to the header and footer count, so it is skipped.
            if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                    && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) {
                if (mAdapter.getCount() > 0) {
                    // Reuses mKeyword and mPageAnchor as set by the last search and response, so
                    // the new page continues the current search.
                    mParkMapHandler.searchCommunityMapContents(SceneHelper.getToken(), null, mKeyword, null, mPageAnchor, null, CommunityMapGeoType.GAO_DE.getCode());
                }
            }
        }
    }
}
