/*
 * Lets the user pick a residential community and returns the choice to the calling activity as a
 * result. After the device location arrives, it loads nearby communities page by page; typing in
 * the search box switches to keyword search within the selected region. Both modes fill the one
 * shared list behind the adapter, and the loading footer's state gates every request so only one
 * page loads at a time. Recent picks are kept in SharedPreferences as a ';'-joined string and
 * shown as a history list above the results. Picking a history entry, a result, or a newly added
 * community writes the result and finishes.
 */
package com.taltevo.android.modual.address;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.modual.address.adapter.CommunitySimpleAdapter;
import com.taltevo.android.modual.address.adapter.SimpleListAdapter;
import com.taltevo.android.modual.address.fragment.AddCommunityFragment;
import com.taltevo.android.modual.region.RegionActivity;
import com.taltevo.android.rest.address.ListNearbyCommunitiesRequest;
import com.taltevo.android.rest.address.SearchCommunitiesRequest;
import com.taltevo.android.sdk.map.LocateResultListener;
import com.taltevo.android.sdk.map.LocationMsg;
import com.taltevo.android.sdk.map.MapHelper;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.CommunityDTO;
import com.taltevo.rest.address.ListNearbyCommunitiesRestResponse;
import com.taltevo.rest.address.ListNearbyCommunityCommand;
import com.taltevo.rest.address.SearchCommunitiesRestResponse;
import com.taltevo.rest.address.SearchCommunityCommand;
import com.taltevo.rest.community.CommunityDoc;
import com.taltevo.rest.community.CommunityType;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own REST callback and swipe-refresh listener, so responses and refreshes for both
 * modes arrive in the same methods and are told apart by request id and mCurrentMode.
 */
public class LocateActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, RestCallback {
    public static final int REQUEST_CODE_SEARCH_RESULT = 20001;
    public static final int REQUEST_CODE_REGION = 20002;
    public static final int REQUEST_CODE_COMMUNITY_ADD = 20004;
    /**
     * The city keys are read from the launch extras and also written into the result bundle by
     * resultCommunity.
     */
    public static final String KEY_CITY_ID = "city-communityId";
    public static final String KEY_CITY_NAME = "city-communityName";
    /**
     * Read in parseArguments; when true, an empty result list shows the add-community button
     * instead of the blank hint.
     */
    public static final String KEY_SUPPORT_COMMUNITY_ADD = "key_support_community_add";

    private static final String TAG = LocateActivity.class.getSimpleName();
    /**
     * Preference file name; PREF_KEY_COMMUNITY inside it holds up to five HistoryItem strings
     * joined by ';'.
     */
    private static final String PREF_KEY_LOCATION = "pref_key_location";
    private static final String PREF_KEY_COMMUNITY = "pref_key_community";

    /**
     * Request ids set on each request, so onRestComplete can cast the response to the matching
     * type.
     */
    private static final int REST_COMMUNITY_NEARBY = 1;
    private static final int REST_SEARCH_COMMUNITY = 2;

    /**
     * The current mode picks what loadData, onRefresh and the scroll listener load next.
     */
    private static final int MODE_NEARBY = 1;
    private static final int MODE_SEARCH = 2;

    private LinearLayout blankLayout;
    private TextView blankHint;

    private ListView mListView;
    private ListView mHistoryListView;
    private Button btnAddCommunity;
    private EditText etSearch;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private TextView mCityView;
    private LinearLayout mHistoryLayout;

    private LoadingFooter mLoadingFooter;
    private CommunitySimpleAdapter mAdapter;
    private SimpleListAdapter mHistoryAdapter;
    private int mCurrentMode = MODE_NEARBY;
    /**
     * Set false in parseArguments when the caller supplies a city, which stops taps on the city
     * view from opening the region picker.
     */
    private boolean isCitySelecteEnable = true;
    private boolean isSupportCommunityAdd = false;

    /**
     * The adapter is built over this same list, so clearing or appending here changes what the
     * list shows once notifyDataSetChanged runs in updateUI.
     */
    private List<CommunityDTO> mCommunityDTOs = new ArrayList<>();
    /**
     * Entry 0 is the current community when the member is active, followed by stored entries; the
     * history click listener relies on this order.
     */
    private ArrayList<HistoryItem> mHistoryItems;
    private HistoryItem mHistoryItem;
    private LocationMsg mLocationMsg;
    private MapHelper mMapHelper;

    private long mRegionId;
    private String mRegionName;
    private String mKeyword;

    /**
     * Each page counter is incremented before its request, so the first request after a reset
     * sends page 1, and a response seen with page 1 replaces the list instead of appending.
     */
    private long mNearbyPage = 0;
    private int mSearchPage = 0;

    public static void actionActivityForResult(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, LocateActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate);
        // Order matters: parseArguments sets mRegionId before initLocate tests it, and initView
        // creates mLoadingFooter before the location callback can call loadCommunitiesNearby.
        parseArguments();
        initView();
        initLocate();
        initListeners();
    }

    public void parseArguments() {
        Bundle bundle = getIntent().getExtras();
        // A missing bundle leaves the add option off.
        isSupportCommunityAdd = null != bundle && bundle.getBoolean(KEY_SUPPORT_COMMUNITY_ADD, false);
        // Both keys must be present to lock the city; otherwise the user's own city is used, and
        // if that id is 0 initLocate opens the region picker.
        if (null != bundle && bundle.containsKey(KEY_CITY_ID) && bundle.containsKey(KEY_CITY_NAME)) {
            mRegionId = bundle.getLong(KEY_CITY_ID);
            mRegionName = bundle.getString(KEY_CITY_NAME);
            isCitySelecteEnable = false;
        } else {
            mRegionId = EntityHelper.getMyCityId();
            mRegionName = EntityHelper.getMyCityName();
        }
    }

    private void initView() {
        blankLayout = (LinearLayout) findViewById(R.id.blank);
        blankHint = (TextView) findViewById(R.id.blank_hint);
        etSearch = (EditText) findViewById(R.id.txt_search);
        etSearch.addTextChangedListener(mTextWatcher);
        btnAddCommunity = (Button) findViewById(R.id.btn_add_community);

        mListView = (ListView) findViewById(R.id.list_search_result);
        mAdapter = new CommunitySimpleAdapter(this, mCommunityDTOs);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mCommunityItemClickListener);
        mListView.setOnScrollListener(mListScrollListener);

        mLoadingFooter = new LoadingFooter(this);
        // The footer is added as not selectable, so it does not react to item clicks.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swiperefresh_color_scheme);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        initHistory();
    }

    /**
     * Builds the display strings "community(city)" and leaves out entries that are null or have an
     * empty city name; the history click listener repeats the same filter to map a clicked
     * position back to its entry.
     */
    private void initHistory() {
        mHistoryLayout = (LinearLayout) findViewById(R.id.layout_history);
        loadHistory();
        ArrayList<String> items = new ArrayList<>();
        for (HistoryItem item : mHistoryItems) {
            if (!((item == null) || TextUtils.isEmpty(item.cityName))) {
                items.add(item.communityName + "(" + item.cityName + ")");
            }
        }
        mHistoryAdapter = new SimpleListAdapter(this, items);
        mHistoryListView = (ListView) findViewById(R.id.list_history);
        mHistoryListView.setAdapter(mHistoryAdapter);
        mHistoryListView.setOnItemClickListener(mHistoryItemClickListener);
        // With nothing to show, the whole history section is hidden.
        if (items.size() == 0) {
            mHistoryLayout.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        findViewById(R.id.btn_add_community).setOnClickListener(mMildClickListener);
        findViewById(R.id.clear_history).setOnClickListener(mMildClickListener);
    }

    /**
     * Rebuilds mHistoryItems from scratch: the active member's current community first, then each
     * stored entry. Entries the parsing constructor rejects are skipped one by one, so one bad
     * entry does not drop the rest.
     */
    private void loadHistory() {
        mHistoryItems = new ArrayList<>();
        if (EntityHelper.isCurrentMemberActive()) {
            HistoryItem item = new HistoryItem(EntityHelper.getCurrentCommunityName(), EntityHelper.getCurrentCommunityId(), EntityHelper.getMyCityName(), EntityHelper.getMyCityId());
            mHistoryItems.add(item);
        }
        SharedPreferences pref = getSharedPreferences(PREF_KEY_LOCATION, MODE_PRIVATE);
        String history = pref.getString(PREF_KEY_COMMUNITY, "");
        ELog.d(TAG, "loadHistory " + history);
        if (!Utils.isNullString(history)) {
            String[] communitys = history.split(";");
            for (String community : communitys) {
                try {
                    mHistoryItems.add(new HistoryItem(community));
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    ELog.d(TAG, "loadHistory skip " + community);
                }
            }
        }
    }

    private OnMildItemClickListener mHistoryItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Counts only entries that initHistory displayed. Example: items [A with empty city,
            // B, C] show as [B, C]; clicking position 1 skips A, counts B as 0 and C as 1, and
            // selects C.
            int index = -1;
            for (HistoryItem item : mHistoryItems) {
                if (!((item == null) || TextUtils.isEmpty(item.cityName)) && ++index == position) {
                    selectCommunity(item);
                    return;
                }
            }
        }
    };

    private void initLocate() {
        mCurrentMode = MODE_NEARBY;
        mMapHelper = new MapHelper(this);
        // A known region starts location lookup; its callback loads the first nearby page. A
        // region id of 0 asks the user for a city first.
        if (mRegionId != 0) {
            mMapHelper.locate(new LocateResultListener() {
                @Override
                public void locateResult(LocationMsg location) {
                    mCurrentMode = MODE_NEARBY;
                    mLocationMsg = location;
                    loadCommunitiesNearby();
                }
            });
        } else {
            selectCity();
        }
    }

    private void selectCity() {
        RegionActivity.request(this, REQUEST_CODE_REGION);
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                // Clears both the stored string and the in-memory list, including the
                // current-community entry added by loadHistory.
                case R.id.clear_history:
                    SharedPreferences pref = getSharedPreferences(PREF_KEY_LOCATION, MODE_PRIVATE);
                    pref.edit().remove(PREF_KEY_COMMUNITY).apply();
                    mHistoryItems.clear();
                    mHistoryLayout.setVisibility(View.GONE);
                    break;
                case R.id.btn_add_community:
                    // Whatever is typed in the search box is passed on as the proposed name for
                    // the new community.
                    String name = "";
                    if (!TextUtils.isEmpty(etSearch.getText())) {
                        name = etSearch.getText().toString();
                    }

                    AddCommunityFragment.request(LocateActivity.this, mRegionName, mRegionId, name, REQUEST_CODE_COMMUNITY_ADD);
                    break;
                default:
                    break;
            }
        }
    };

    private OnMildItemClickListener mCommunityItemClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            // When no communities are loaded, a click cancels and closes the screen instead of
            // reading an item.
            if (mAdapter.getCount() == 0) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                CommunityDTO community = (CommunityDTO) mListView.getItemAtPosition(position);
                selectCommunity(new HistoryItem(community.getName(), community.getId(), community.getCityName(), community.getCityId()));
            }
        }
    };

    /**
     * Order: remember the pick for resultCommunity, persist it to history, then return it and
     * finish.
     */
    private void selectCommunity(HistoryItem item) {
        mHistoryItem = item;
        cacheHistoryCommunity(item);
        resultCommunity();
    }

    /**
     * Rewrites the stored history with the new pick first, followed by earlier entries in their
     * current order, skipping the current community and any older copy of the pick, capped at five
     * entries. Example: pick X with history [current C, A, X, B] stores "X;A;B". Picking the
     * current community itself stores nothing.
     */
    private void cacheHistoryCommunity(HistoryItem item) {
        long id = EntityHelper.getCurrentCommunityId();
        if (id == item.communityId) {
            return;
        }

        SharedPreferences pref = getSharedPreferences(PREF_KEY_LOCATION, MODE_PRIVATE);
        StringBuffer sb = new StringBuffer();
        sb.append(item);
        sb.append(";");
        // Counts entries written so far; it starts at 1 for the pick itself.
        int length = 1;
        int size = mHistoryItems.size();
        for (int i = 0; i < size; i++) {
            HistoryItem historyItem = mHistoryItems.get(i);
            if (historyItem.communityId == id) {
                continue;
            }

            if (item.communityId == historyItem.communityId) {
                continue;
            }

            sb.append(historyItem);
            sb.append(";");
            length += 1;

            // At five entries the rest of the older history is dropped.
            if (length >= 5) {
                break;
            }
        }

        // Removes the ';' left after the last entry so the string splits into entries only.
        if (sb.lastIndexOf(";") == (sb.length() - 1)) {
            sb.deleteCharAt(sb.length() - 1);
        }

        ELog.d(TAG, "cacheHistoryCommunity " + sb);

        pref.edit().putString(PREF_KEY_COMMUNITY, sb.toString()).apply();
    }

    private AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {
        // True from the moment the user drags the list until it comes to rest; fling states leave
        // it unchanged, so loading more pages happens only after a real drag and not during layout
        // passes.
        private boolean isUserOperation;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The first drag on the results hides the history section to give the list more room.
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL && mHistoryLayout.isShown()) {
                mHistoryLayout.setVisibility(View.GONE);
            }

            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    if (isUserOperation) {
                        isUserOperation = false;
                    }
                    break;

                case SCROLL_STATE_TOUCH_SCROLL:
                    if (!isUserOperation) {
                        isUserOperation = true;
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (isUserOperation) {
                // No new page while one is loading or after a page came back empty.
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }

                // Loads when the last visible row reaches the end of the list. Example: 20 items
                // plus the footer give a total of 21; first 15 plus 6 visible equals 21, so the
                // next page is requested. The checks skip a list holding only header and footer
                // views.
                if (((firstVisibleItem + visibleItemCount) >= totalItemCount) && totalItemCount != 0
                        && (totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount())
                        && mAdapter.getCount() > 0) {
                    loadData();
                }
            }
        }
    };

    /**
     * Packs the chosen community's id, name, city name and city id from mHistoryItem into the
     * result and closes the screen, so mHistoryItem must be set first.
     */
    private void resultCommunity() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putLong("key_community_id", mHistoryItem.communityId);
        bundle.putLong("key_community_id", mHistoryItem.communityId);
        bundle.putString("key_community_name", mHistoryItem.communityName);
        bundle.putString(KEY_CITY_NAME, mHistoryItem.cityName);
        bundle.putLong(KEY_CITY_ID, mHistoryItem.cityId);
        data.putExtras(bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Returns early if the adapter is not built yet or the activity is finishing, since a late
     * REST response can still arrive.
     */
    private void updateUI() {
        if (mAdapter == null) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        ELog.d(TAG, "updateUI, mAdapter = " + mAdapter.getCount());
        // An empty list shows the blank layout. With adding supported, only the add button is
        // shown; otherwise the hint names the typed keyword, or the generic empty text when the
        // box is empty.
        if (mAdapter.getCount() == 0) {
            blankLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            if (isSupportCommunityAdd) {
                btnAddCommunity.setVisibility(View.VISIBLE);
            } else {
                btnAddCommunity.setVisibility(View.GONE);
                if (TextUtils.isEmpty(etSearch.getText())) {
                    blankHint.setText(R.string.empty_result);
                } else {
                    blankHint.setText(getString(R.string.search_blank_start) + etSearch.getText().toString()
                            + getString(R.string.search_blank_end));
                }
            }


        } else {
            blankLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_locate, menu);
        // mCityView exists only after the menu is created; onActivityResult writes the new region
        // name into it.
        mCityView = (TextView) menu.findItem(R.id.meun_locate).getActionView().findViewById(R.id.tv_city);
        mCityView.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                // A city fixed by the caller cannot be changed here.
                if (isCitySelecteEnable) {
                    selectCity();
                }
            }
        });
        if (TextUtils.isEmpty(mRegionName)) {
            mCityView.setText(R.string.city_of_mine);
        } else {
            mCityView.setText(mRegionName);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Lets the map helper stop its location work while the screen is hidden; the helper may
        // not exist yet.
        if (null != mMapHelper) {
            mMapHelper.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result or one without data leaves the current state unchanged.
        if (Activity.RESULT_OK != resultCode || data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_REGION:
                // Reads the picked region, shows its name or the default text when it is empty,
                // then reruns the current keyword search in that region from page 1.
                mRegionName = data.getExtras().getString("region_name");
                mRegionId = data.getExtras().getLong("region_id");
                if (TextUtils.isEmpty(mRegionName)) {
                    mCityView.setText(R.string.city_of_mine);
                } else {
                    mCityView.setText(mRegionName);
                }
                resetSearch();
                break;
            case REQUEST_CODE_COMMUNITY_ADD:
                // A newly added community is returned at once, without going through the history
                // cache.
                mHistoryItem = new HistoryItem(data.getExtras().getString("key_result_community_name"),
                        data.getExtras().getLong("key_result_community_id"),
                        data.getExtras().getString("key_result_region_name"),
                        data.getExtras().getLong("key_result_region_id"));
                resultCommunity();
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the next page for whichever mode is active; it is called from the scroll listener.
     */
    private void loadData() {
        switch (mCurrentMode) {
            case MODE_NEARBY:
                loadCommunitiesNearby();
                break;
            case MODE_SEARCH:
                search();
                break;
            default:
                break;
        }
    }

    private void loadCommunitiesNearby() {
        // Nothing loads until a location has arrived, and never while the footer shows a request
        // in progress or the end of the list.
        if (mLocationMsg == null) {
            return;
        }
        if (mLoadingFooter.getState() != LoadingFooter.State.Idle) {
            return;
        }
        // Advanced before the command is built, so after a reset the request carries page 1.
        mNearbyPage++;
        ListNearbyCommunityCommand cmd = new ListNearbyCommunityCommand();
        cmd.setLongitude(mLocationMsg.getLongitude());
        cmd.setLatigtue(mLocationMsg.getLatitude());
        cmd.setPageOffset(mNearbyPage);
        // Only residential communities are requested, in both nearby and search mode.
        cmd.setCommunityType(CommunityType.RESIDENTIAL.getCode());

        ListNearbyCommunitiesRequest request = new ListNearbyCommunitiesRequest(this, cmd);
        request.setId(REST_COMMUNITY_NEARBY);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void search() {
        // An empty keyword sends no request and only refreshes the blank or list view.
        if (Utils.isNullString(mKeyword)) {
            updateUI();
            return;
        }

        if (mLoadingFooter.getState() != LoadingFooter.State.Idle) {
            updateUI();
            return;
        }
        // Runs before the request so the blank hint already reflects the new keyword.
        updateUI();
        mHistoryLayout.setVisibility(View.GONE);
        // Search paging has its own counter, separate from mNearbyPage. Each reset zeroes only the
        // counter of its own mode.
        mSearchPage++;
        SearchCommunityCommand cmd = new SearchCommunityCommand();
        cmd.setRegionId(mRegionId);
        cmd.setKeyword(mKeyword);
        cmd.setPageOffset(mSearchPage);
        cmd.setCommunityType(CommunityType.RESIDENTIAL.getCode());

        SearchCommunitiesRequest request = new SearchCommunitiesRequest(this, cmd);
        request.setId(REST_SEARCH_COMMUNITY);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Forces the footer back to Idle so the guard in loadCommunitiesNearby passes, and zeroes the
     * page so the next request is page 1 and its response replaces the list.
     */
    private void resetNearby() {
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        mCurrentMode = MODE_NEARBY;
        mNearbyPage = 0;
        loadCommunitiesNearby();
    }

    /**
     * Same reset for search mode; it runs on every text change and after a new region is picked.
     */
    private void resetSearch() {
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        mCurrentMode = MODE_SEARCH;
        mSearchPage = 0;
        search();
    }

    @Override
    public void onRefresh() {
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        switch (mCurrentMode) {
            case MODE_NEARBY:
                resetNearby();
                if (mLocationMsg == null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                break;
            case MODE_SEARCH:
                resetSearch();
                if (Utils.isNullString(mKeyword)) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase restRequestBase, RestResponseBase restResponseBase) {
        mSwipeRefreshLayout.setRefreshing(false);
        switch (restRequestBase.getId()) {
            case REST_COMMUNITY_NEARBY:
                List<CommunityDTO> communityDTOs = ((ListNearbyCommunitiesRestResponse) restResponseBase).getResponse();
                // Page 1 replaces the old results; later pages append. Example: after a reset,
                // page 1 clears the list and adds 20 items; a scroll then loads page 2 and adds
                // more.
                if (mNearbyPage == 1) {
                    mCommunityDTOs.clear();
                }
                // A null or empty page marks the end, which stops scroll loading until the next
                // reset.
                if (communityDTOs != null && communityDTOs.size() != 0) {
                    mCommunityDTOs.addAll(communityDTOs);
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                }
                updateUI();
                break;
            case REST_SEARCH_COMMUNITY:
                // Search returns a different document type; each one is copied into a CommunityDTO
                // with id, name and city fields, so the adapter and the item click handler deal
                // with one type only.
                List<CommunityDoc> communityDocs = ((SearchCommunitiesRestResponse) restResponseBase).getResponse();

                if (mSearchPage == 1) {
                    mCommunityDTOs.clear();
                }

                if (communityDocs != null && communityDocs.size() != 0) {
                    for (CommunityDoc communityDoc : communityDocs) {
                        CommunityDTO communityDTO = new CommunityDTO();
                        communityDTO.setId(communityDoc.getId());
                        communityDTO.setName(communityDoc.getName());
                        communityDTO.setCityId(communityDoc.getCityId());
                        communityDTO.setCityName(communityDoc.getCityName());
                        mCommunityDTOs.add(communityDTO);
                    }
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                }
                updateUI();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase restRequestBase, RestRequestBase.RestState restState) {
        switch (restState) {
            case RUNNING:
                mLoadingFooter.setState(LoadingFooter.State.Loading);
                break;

            case DONE:
            case QUIT:
                mLoadingFooter.setState(LoadingFooter.State.Idle);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onRestError(RestRequestBase restRequestBase, int errCode, String errDesc) {
        mSwipeRefreshLayout.setRefreshing(false);
        return false;
    }

    // Persisted as "communityName,communityId,cityName,cityId"
    private class HistoryItem {
        String communityName;
        long communityId;
        String cityName;
        long cityId;
        public HistoryItem(String name, long id, String cityname, long cityid) {
            this.communityName = name;
            this.communityId = id;
            this.cityName = cityname;
            this.cityId = cityid;
        }

        /**
         * Parses one stored entry. It expects four comma-separated fields with numeric ids. Fewer
         * fields throw ArrayIndexOutOfBoundsException, and a non-numeric id throws
         * NumberFormatException; loadHistory catches both and skips the entry. Only the last three
         * commas separate fields, so the community name may hold ','; no field may hold ';'.
         */
        public HistoryItem(String param) {
            // Splits only at commas with at most two further commas after them. Example:
            // "a,b,12,City,3" gives ["a,b", "12", "City", "3"].
            String[] params = param.split(",(?=[^,]*(,[^,]*){0,2}$)");
            this.communityName = params[0];
            this.communityId = Long.valueOf(params[1]);
            this.cityName = params[2];
            this.cityId = Long.valueOf(params[3]);
        }

        @Override
        public String toString() {
            // Inverse of the parsing constructor; cacheHistoryCommunity stores this text.
            return this.communityName + "," + this.communityId + "," + this.cityName + "," + this.cityId;
        }
    }

    /**
     * Every edit restarts the keyword search from page 1; only afterTextChanged is used.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A null editable is treated as an empty keyword, which makes search only refresh the
            // view.
            mKeyword = editable != null ? editable.toString() : "";
            resetSearch();
        }
    };
}
