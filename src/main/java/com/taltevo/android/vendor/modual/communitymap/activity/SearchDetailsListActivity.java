/*
 * Shows a paged, searchable list of community-map results of one content type, and opens the map
 * for a chosen item. The launch extras supply the keyword, type and type label. onCreate reads
 * them, builds the search bar, list and request handler, then fetches the first page if a keyword
 * was given. Responses reach onRequestComplete through the anonymous ParkMapHandler, where
 * organizations, buildings and shops are flattened into SearchResultDTO rows appended to mData.
 * mPageAnchor is the shared paging cursor, and the footer state set from each request's state
 * keeps onScroll from starting another load while one is Loading or after TheEnd.
 */
package com.taltevo.android.vendor.modual.communitymap.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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
 * Registers itself as the list's scroll listener, so bringing the footer into view can fetch the
 * next page.
 */
public class SearchDetailsListActivity extends BaseFragmentActivity implements AbsListView.OnScrollListener {
    /**
     * Extra keys used by both actionActivity and parseArguments; both sides must use the same
     * constants.
     */
    private static final String INTENT_TYPE = "type";
    private static final String INTENT_KEYWORD = "key_word";
    private static final String INTENT_TYPE_NAME = "type_name";
    private ListView mListView;
    private SearchResultCategoryAdapter mAdapter;
    /**
     * Backing rows handed to the adapter. They are cleared only when a first-page response arrives
     * and are otherwise appended to, and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<SearchResultDTO> mData = new ArrayList<>();
    private UiSceneView mUiSceneView;
    private FrameLayout mLayoutContainer;
    private RelativeLayout mLayoutResult;
    private EditText mEditSearch;
    private ParkMapHandler mParkMapHandler;
    private String mKeyword;
    private String mType;
    private String mTypeName;
    private LoadingFooter mLoadingFooter;
    /**
     * Paging cursor. It is null before a first-page response and after the last page; otherwise it
     * holds the next-page anchor from the latest accepted response.
     */
    private Long mPageAnchor;
    /**
     * Set to true by a touch-driven scroll and back to false when the list goes idle. A fling
     * leaves it unchanged, so momentum after a drag can still trigger a load.
     */
    private boolean isUserOperation;

    /**
     * Starts this screen with the three extras and applies the open animation. The context must be
     * an Activity because of the cast used for overridePendingTransition.
     */
    public static void actionActivity(Context context, String keyWord, String type, String typeName) {
        Intent intent = new Intent(context, SearchDetailsListActivity.class);
        intent.putExtra(INTENT_KEYWORD, keyWord);
        intent.putExtra(INTENT_TYPE, type);
        intent.putExtra(INTENT_TYPE_NAME, typeName);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_details_list);

        // Arguments must be read first: initSearchBar uses mTypeName for the hint and mKeyword to
        // prefill the field, and initView passes mKeyword to the adapter.
        parseArguments();
        initView();

        // The scene view and handler used by loadFirstPageData are created in initView, so loading
        // has to follow it. With no keyword, the screen stays blank until the user searches.
        if (!Utils.isNullString(mKeyword)){
            loadFirstPageData(mKeyword,mType);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and only finishes this screen, unlike the cancel button, which
        // also closes SearchActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {

        initSearchBar();
        initTipView();

        mListView = (ListView) findViewById(R.id.lv_result);
        mLoadingFooter = new LoadingFooter(this);
        // The footer is added before setAdapter and is marked not selectable. It counts toward the
        // list's totalItemCount, which onScroll relies on.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        mAdapter = new SearchResultCategoryAdapter(this, mData);
        mAdapter.setKeyWord(mKeyword);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(this);
        // Taps on any of the three known content types open the map screen with the row serialized
        // back to JSON.
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchResultDTO dto = (SearchResultDTO) parent.getItemAtPosition(position);
                String json = GsonHelper.toJson(dto);
                switch (CommunityMapSearchContentType.fromCode(dto.contentType)) {
                    case ORGANIZATION:
                        CommunityMapActivity.actionActivity(SearchDetailsListActivity.this, json);
                        break;
                    case BUILDING:
                        CommunityMapActivity.actionActivity(SearchDetailsListActivity.this, json);
                        break;
                    case SHOP:
                        CommunityMapActivity.actionActivity(SearchDetailsListActivity.this, json);
                        break;
                }
            }
        });
        // Hides the soft keyboard on any touch-down in the list. Returning false lets scrolling
        // and item clicks proceed as usual.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        break;
                }
                return false;
            }
        });

        // Request bridge whose state callbacks drive the footer; the footer's Loading and TheEnd
        // states are what stop onScroll from issuing more requests.
        mParkMapHandler = new ParkMapHandler(this) {
            @Override
            public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                // RUNNING marks the footer Loading, which blocks duplicate page loads. QUIT, like
                // onError, shows the failure scene, which has retry disabled.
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
                executeRequest(request);
            }

            @Override
            public void cancel(Request request) {
                request.cancel();
            }

            @Override
            public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                // Every successful response, first page or later page, goes to onRequestComplete.
                onRequestComplete(request, response);
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                // Any error shows the failure scene whatever its code or description.
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                return true;
            }
        };

    }

    private void initTipView() {
        // The scene view is built over the result layout and added to the container. It starts
        // BLANK, so nothing shows before a search.
        mLayoutContainer = (FrameLayout) findViewById(R.id.layout_container);
        mLayoutResult = (RelativeLayout) findViewById(R.id.layout_result);
        mUiSceneView = new UiSceneView(this, mLayoutResult);
        mLayoutContainer.addView(mUiSceneView.getView());
        mUiSceneView.setFailedMsg("数据加载失败");
        mUiSceneView.setRetryOnFailEnable(false);
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.BLANK);

    }

    private void initSearchBar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.getBackground().setColorFilter(0xffc8c7cc, PorterDuff.Mode.MULTIPLY);//去掉 输入框下面的蓝线
        searchView.onActionViewExpanded();//设置为展开模式
        searchView.setIconified(false);//如果设置为true， 将会是缩小状态
        // The hint names the searched type when a label was passed in; otherwise a generic prompt
        // is shown.
        if (!Utils.isNullString(mTypeName)){
            searchView.setQueryHint("搜索"+mTypeName);
        }else {
            searchView.setQueryHint("请输入搜索内容");
        }
        mEditSearch = (EditText) searchView.findViewById(R.id.search_src_text);
        mEditSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Prefilling the launch keyword and moving the cursor to its end lets the user edit the
        // search that is already loading.
        if (!Utils.isNullString(mKeyword)) {
            mEditSearch.setText(mKeyword);
            mEditSearch.setSelection(mKeyword.length());
        }
        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action runs a query, and the keyboard is hidden first. A
                // blank or whitespace-only entry shows a toast and returns false, leaving the
                // current results untouched.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) mEditSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus()
                                            .getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    String keyword = mEditSearch.getText().toString().trim();
                    if (Utils.isNullString(keyword)) {
                        ToastManager.showToastShort(SearchDetailsListActivity.this, "请输入搜索内容");
                        return false;
                    }
                    // The new keyword replaces mKeyword so later page loads from onScroll use it.
                    // loadFirstPageData resets the anchor, so the list is cleared when the new
                    // first page arrives.
                    mKeyword = keyword;
                    loadFirstPageData(mKeyword, mType);
                    mAdapter.setKeyWord(mKeyword);
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                // Cancel also finishes the SearchActivity held in its static instance field, when
                // set, so both search screens close together.
                if (null != com.taltevo.android.vendor.modual.search.SearchActivity.instance) {
                    com.taltevo.android.vendor.modual.search.SearchActivity.instance.finish();
                }
                finish();
            }
        });
    }

    /**
     * The anchor the request was sent with tells a first page from a later page: null clears the
     * rows before adding, while a non-null anchor is accepted only if it still equals mPageAnchor.
     * Example: a page returns next anchor 20 and a scroll load sends 20; if the user searches
     * again meanwhile, mPageAnchor becomes null and the late response for 20 is ignored.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        Long requestPageAnchor = ((SearchCommunityMapContentsCommand) request.getCommand()).getPageAnchor();
        // A next page whose anchor no longer matches belongs to an earlier search and is dropped.
        if (requestPageAnchor != null && !requestPageAnchor.equals(mPageAnchor)) {
            return;
        }
        // Clearing waits for the first-page response, so the old rows stay visible while the new
        // search loads.
        if (requestPageAnchor == null) {
            mData.clear();
            mAdapter.notifyDataSetChanged();
        }
        SearchCommunityMapContentsResponse resp = ((SearchCommunityMapContentsRestResponse) response).getResponse();
        if (resp != null) {
            List<CommunityMapOrganizationDTO> organizationDTOs = resp.getOrganizations();
            List<CommunityMapBuildingDTO> buildingDTOs = resp.getBuildings();
            List<CommunityMapShopDTO> shopDTOs = resp.getShops();
            // Rows are grouped by kind in a fixed order (organizations, then buildings, then
            // shops), each group appended after the existing rows.
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(organizationDTOs)) {
                List<SearchResultDTO> searchResultDtos = handlingData(CommunityMapSearchContentType.ORGANIZATION.getCode(), organizationDTOs);
                mData.addAll(searchResultDtos);
            }
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(buildingDTOs)) {
                List<SearchResultDTO> searchResultDtos = handlingData(CommunityMapSearchContentType.BUILDING.getCode(), buildingDTOs);
                mData.addAll(searchResultDtos);
            }
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(shopDTOs)) {
                List<SearchResultDTO> searchResultDtos = handlingData(CommunityMapSearchContentType.SHOP.getCode(), shopDTOs);
                mData.addAll(searchResultDtos);
            }

            mAdapter.notifyDataSetChanged();
            // The next anchor feeds the next onScroll load and also sets the footer: a value keeps
            // it Idle so more can load, while null sets TheEnd, which stops further loads.
            mPageAnchor = resp.getNextPageAnchor();
            if (mPageAnchor != null) {
                mLoadingFooter.setState(LoadingFooter.State.Idle);
            } else {
                mLoadingFooter.setState(LoadingFooter.State.TheEnd);
            }
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
        }

        // A first page that leaves the adapter reporting no rows, including one with a null
        // response body, replaces the success scene with EMPTY. An empty later page leaves the
        // list as it is.
        if (requestPageAnchor == null && mAdapter.getCount() == 0) {
            mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
        }
    }

    /**
     * Converts one kind of DTO list into display rows. contentType picks both the cast applied to
     * each element and the fields filled, so the list must hold that kind; a null or empty list
     * yields an empty result.
     */
    private List<SearchResultDTO> handlingData(String contentType, List<?> list) {
        ArrayList<SearchResultDTO> tempList = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(list)) {
            for (int i = 0, size = list.size(); i < size; i++) {
                SearchResultDTO resultDTO = new SearchResultDTO();
                switch (CommunityMapSearchContentType.fromCode(contentType)) {
                    case ORGANIZATION:
                        CommunityMapOrganizationDTO organizationDTO = (CommunityMapOrganizationDTO) list.get(i);
                        resultDTO.contentType = CommunityMapSearchContentType.ORGANIZATION.getCode();
                        resultDTO.category = "企业";
                        resultDTO.id = organizationDTO.getId();
                        resultDTO.subject = organizationDTO.getName();
                        resultDTO.json = GsonHelper.toJson(organizationDTO);
                        // Content lists the organization's buildings: each building name is
                        // followed directly by its apartment names joined with a full-width comma,
                        // and buildings are separated by an enumeration comma. Example: building A
                        // with apartments 101 and 102, then building B with none, gives
                        // A101，102、B. Latitude and longitude come from the last building that has
                        // them.
                        if (CollectionUtils.isNotEmpty(organizationDTO.getBuildings())) {
                            List<CommunityMapBuildingDTO> buildings = organizationDTO.getBuildings();
                            StringBuilder sb = new StringBuilder();
                            for (int j = 0, count = buildings.size(); j < count; j++) {
                                CommunityMapBuildingDTO building = buildings.get(j);
                                sb.append(building.getName());
                                if (building.getCenterLatitude() != null) {
                                    resultDTO.latitude = building.getCenterLatitude();
                                }
                                if (building.getCenterLongitude() != null) {
                                    resultDTO.longitude = building.getCenterLongitude();
                                }
                                if (CollectionUtils.isNotEmpty(building.getApartments())) {
                                    List<ApartmentDTO> apartments = building.getApartments();
                                    for (int k = 0, len = apartments.size(); k < len; k++) {
                                        ApartmentDTO apartmentDTO = apartments.get(k);
                                        // A null apartment adds no name but is still followed by a
                                        // separator, so the number of separators follows the list
                                        // size.
                                        if (apartmentDTO != null) {
                                            if (!Utils.isNullString(apartmentDTO.getApartmentName())) {
                                                Log.d("aaa", apartmentDTO.getApartmentName());
                                                sb.append(apartmentDTO.getApartmentName());
                                            }
                                        }
                                        if (k != len - 1) {
                                            sb.append("，");
                                        }
                                    }
                                }
                                if (j != count - 1) {
                                    sb.append("、");
                                }
                            }
                            resultDTO.content = sb.toString();
                        }
                        break;
                    case BUILDING:
                        CommunityMapBuildingDTO buildingDTO = (CommunityMapBuildingDTO) list.get(i);
                        resultDTO.contentType = CommunityMapSearchContentType.BUILDING.getCode();
                        resultDTO.category = "楼栋";
                        resultDTO.id = buildingDTO.getId();
                        // The alias is shown as the title unless Utils.isNullString rejects it, in
                        // which case the plain name is used.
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
                        break;
                    case SHOP:
                        CommunityMapShopDTO shopDTO = (CommunityMapShopDTO) list.get(i);
                        // Shop rows take their content type from the shop itself rather than a
                        // fixed code, and are given no id. The click handler switches on this
                        // value.
                        resultDTO.contentType = shopDTO.getContentType();
                        resultDTO.category = "商户";
                        resultDTO.subject = shopDTO.getShopName();
                        // Coordinates come from the last building with non-null values. Content is
                        // reassigned on every pass, so the last building's address is what
                        // remains.
                        if (CollectionUtils.isNotEmpty(shopDTO.getBuildings())) {
                            List<CommunityMapBuildingDTO> buildings = shopDTO.getBuildings();
                            StringBuilder sb = new StringBuilder();
                            for (int j = 0, count = buildings.size(); j < count; j++) {
                                CommunityMapBuildingDTO building = buildings.get(j);
                                sb.append(building.getName());
                                if (building.getCenterLatitude() != null) {
                                    resultDTO.latitude = building.getCenterLatitude();
                                }
                                if (building.getCenterLongitude() != null) {
                                    resultDTO.longitude = building.getCenterLongitude();
                                }
                                if (CollectionUtils.isNotEmpty(building.getApartments())) {
                                    List<ApartmentDTO> apartments = building.getApartments();
                                    for (int k = 0, len = apartments.size(); k < len; k++) {
                                        ApartmentDTO apartmentDTO = apartments.get(k);
                                        if (apartmentDTO != null) {
                                            if (!Utils.isNullString(apartmentDTO.getApartmentName())) {
                                                Log.d("aaa", apartmentDTO.getApartmentName());
                                                sb.append(apartmentDTO.getApartmentName());
                                            }
                                        }
                                        if (k != len - 1) {
                                            sb.append("，");
                                        }
                                    }
                                }
                                if (j != count - 1) {
                                    sb.append("、");
                                }
                                resultDTO.content = building.getAddress();
                            }
                        }
                        resultDTO.json = GsonHelper.toJson(shopDTO);
                        break;
                }
                tempList.add(resultDTO);
            }
        }
        return tempList;
    }


    /**
     * Extras that are missing leave these fields null; the search bar and onCreate check them with
     * Utils.isNullString.
     */
    private void parseArguments() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mType = bundle.getString(INTENT_TYPE);
            mKeyword = bundle.getString(INTENT_KEYWORD);
            mTypeName = bundle.getString(INTENT_TYPE_NAME);
        }
    }


    /**
     * Shows the loading scene and resets the anchor before requesting, so the response is treated
     * as a first page and any pending later-page response is dropped.
     */
    private void loadFirstPageData(String keyWord, String type) {
        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
        mPageAnchor = null;
        loadData(keyWord, type);
    }

    private void loadData(String keyWord, String type) {
        // mPageAnchor is read at call time and is null for a first page. The two null arguments
        // and the geo-type code are passed as they stand.
        mParkMapHandler.searchCommunityMapContents(SceneHelper.getToken(), null, keyWord, type, mPageAnchor, null, CommunityMapGeoType.GAO_DE.getCode());
    }

    //*************************LISTVIEW SCROLL********************

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only touch-driven scrolling arms loading and reaching idle disarms it. Fling is not
        // handled, so the flag keeps its last value during a fling.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                isUserOperation = false;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                isUserOperation = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page when the user has scrolled, no load is running, more pages exist and
        // the last item, the footer, is on screen. Example: 10 rows plus the footer give
        // totalItemCount 11; with firstVisibleItem 5 and 6 items visible, 5 + 6 >= 11 passes.
        if (isUserOperation
                && mLoadingFooter.getState() != LoadingFooter.State.Loading
                && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0) {
            // Rejects a list holding only the footer (a total of 1 with no headers) and an empty
            // adapter, so no next page is requested before any rows exist. The request reuses the
            // current keyword, type and anchor, as loadData does.
            if (totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                    && mAdapter.getCount() > 0) {
                mParkMapHandler.searchCommunityMapContents(SceneHelper.getToken(), null, mKeyword, mType, mPageAnchor, null, CommunityMapGeoType.GAO_DE.getCode());
            }
        }
    }

}
