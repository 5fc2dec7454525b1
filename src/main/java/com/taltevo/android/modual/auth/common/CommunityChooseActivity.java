/*
 * Lets the user pick a community from recent history, a nearby list, hot communities, hot parks or
 * a keyword search, and hands the chosen id and name back to the caller as the activity result.
 * onCreate reads the extras, builds the views, starts location (whose result drives the nearby
 * request) and loads history, then sends the hot-community and hot-park requests. Every REST reply
 * comes back through onRestComplete, onRestError and onRestStateChanged, which switch on the
 * request id constants. Search paging shares mPageOffset between the text watcher, the scroll
 * listener and onRestComplete. History is a JSON list in SharedPreferences, capped per community
 * type and filtered by the optional type. When started with the logoff flag, leaving without a
 * choice logs the user off.
 */
package com.taltevo.android.modual.auth.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.modual.address.adapter.CommunityAdapter;
import com.taltevo.android.modual.address.adapter.CommunityGridAdapter;
import com.taltevo.android.modual.auth.common.rest.ListHotCommunitiesRequest;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.address.ListNearbyMixCommunitiesRequest;
import com.taltevo.android.rest.address.SearchCommunitiesRequest;
import com.taltevo.android.sdk.map.LocateResultListener;
import com.taltevo.android.sdk.map.LocationMsg;
import com.taltevo.android.sdk.map.MapHelper;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.NoScrollGridView;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.NotificationUtils;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.vendor.main.view.UiSceneView;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.CommunityDTO;
import com.taltevo.rest.address.ListNearbyMixCommunitiesCommand;
import com.taltevo.rest.address.ListNearbyMixCommunitiesCommandResponse;
import com.taltevo.rest.address.ListNearbyMixCommunitiesCommandV2Response;
import com.taltevo.rest.address.ListNearbyMixCommunitiesRestResponse;
import com.taltevo.rest.address.ListNearbyMixCommunitiesV2RestResponse;
import com.taltevo.rest.address.SearchCommunitiesRestResponse;
import com.taltevo.rest.address.SearchCommunityCommand;
import com.taltevo.rest.community.CommunityDoc;
import com.taltevo.rest.community.CommunityType;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CommunityChooseActivity extends BaseFragmentActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, PermissionUtils.PermissionListener,
        LocateResultListener, RestCallback, UiSceneView.OnUiSceneRetryListener {
    /**
     * Private SharedPreferences file whose PREF_KEY_HISTORY entry stores the whole history list as
     * JSON, most recent first.
     */
    private static final String PREF_NAME = "pref_community_choose";
    private static final String PREF_KEY_HISTORY = "pref_community_history";
    /**
     * Intent extra keys read in parseArguments; the type extra is written only when the caller
     * passes a non-null Byte, so its absence means no type filter.
     */
    private static final String KEY_COMMUNITY_TYPE = "key_community_type";
    private static final String KEY_LOGOFF_WHEN_CANCEL = "key_logoff_when_cancel";

    /**
     * Ids set on each outgoing request and matched in the three REST callbacks to tell the four
     * kinds of reply apart.
     */
    private static final int REST_SEARCH_COMMUNITY = 1;
    private static final int REST_NEARBY_COMUNITY = 2;
    private static final int REST_HOT_COMUNITY = 3;
    private static final int REST_HOT_PARK = 4;

    /**
     * Request code for the system app details screen; onActivityResult uses it to retry location
     * once the user comes back.
     */
    private static final int REQUEST_PERMISSION_SETTING = 100;
    /**
     * Cap per community type in cacheHistory; entries with no type share a total cap of twice
     * this, 12, and with no type filter loadCommunityByType shows at most this many.
     */
    private static final int COMMUNITY_HISTORY_MAX_LIMIT_BY_TYPE = 6;

    /**
     * Null means no filter: the default title is used, history is shown unfiltered and the null is
     * passed on in search and nearby commands.
     */
    private Byte mCommunityType;

    private EditText mEditSearch;

    /**
     * Every stored entry, most recent first, as read from or written to preferences; the list
     * below is the subset bound to the history grid.
     */
    private List<CommunityDTO> mHistoryCommunities = new ArrayList<>();
    private List<CommunityDTO> mHistoryCommunitiesForShow = new ArrayList<>();
    private List<CommunityDTO> mNearbyCommunities = new ArrayList<>();
    private List<CommunityDTO> mHotCommunities = new ArrayList<>();
    private List<CommunityDTO> mHotParks = new ArrayList<>();

    private MapHelper mMapHelper;

    private LoadingFooter mLoadingFooter;

    /**
     * Last non-empty keyword sent; paging and retry re-send it, so it must survive while the text
     * field is being edited.
     */
    private String searchKeyword = "";
    /**
     * One-based search page; afterTextChanged resets it to 1, the scroll listener raises it, and
     * page 1 replaces the result list while later pages append.
     */
    private int mPageOffset = 1;
    private LinearLayout mLayoutNearbyTitle;
    private LinearLayout mLayoutHotParkTitle;
    private LinearLayout mLayoutHotCommunityTitle;

    private NoScrollGridView mGvCommunitiesHistory;
    private NoScrollGridView mGvCommunitiesNearby;
    private NoScrollGridView mGvCommunitiesHot;
    private NoScrollGridView mGvParkHot;
    private CommunityGridAdapter mHistoryCommunityAdapter;
    private CommunityGridAdapter mNearbyCommunityAdapter;
    private CommunityGridAdapter mHotCommunityAdapter;
    private CommunityGridAdapter mHotParkAdapter;

    private ListView searchResultListView;
    private CommunityAdapter searchResultAdapter;
    private List<CommunityDTO> searchResultList = new ArrayList<>();

    private FrameLayout mLayoutSearchResult;
    private UiSceneView mUiSceneView;

    private LocationMsg mLocationMsg;
    /**
     * Set only in returnResult; onDestroy reads it to skip the logoff when something was picked.
     */
    private boolean mCommunityChoosen = false;

    /**
     * Only the Activity overload of actionActivityForResult writes this extra, so Fragment callers
     * always get false.
     */
    private boolean mLogoffWhenCancel = false;

    /**
     * Click handler for the cancel button and the clear-history text; cancel goes through
     * onBackPressed so the logoff rule applies.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel:
                    onBackPressed();
                    break;
                case R.id.tv_clear_history:
                    clearHistory();
                    break;
            }
        }
    };

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // s holds the text before the change, so the result list is hidden when typing starts
            // from an empty field.
            if (s.length() == 0) {
                searchResultListView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit restarts from page 1; an empty field reaches search, which hides the
            // results instead of sending a request.
            String s2 = s != null ? s.toString() : "";
            mPageOffset = 1;
            search(s2);
        }
    };

    private AdapterView.OnItemClickListener onSearchResultItemClickListener =
            new OnMildItemClickListener() {
                @Override
                public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only picks from search results are written to history; the grid click
                    // handlers below return their item directly.
                    CommunityDTO communityDTO = (CommunityDTO) searchResultListView.getItemAtPosition(position);
                    cacheHistory(communityDTO);
                    loadHistory();
                    returnResult(communityDTO);
                }
            };

    private AdapterView.OnItemClickListener mOnHistoryCommunityClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommunityDTO communityDTO = (CommunityDTO) mGvCommunitiesHistory.getItemAtPosition(position);
            returnResult(communityDTO);
        }
    };

    private AdapterView.OnItemClickListener mOnNearbyCommunityClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommunityDTO communityDTO = (CommunityDTO) mGvCommunitiesNearby.getItemAtPosition(position);
            // The placeholder entry added by locateFailed is recognised by its name alone; tapping
            // it retries location instead of returning it.
            if (communityDTO != null && communityDTO.getName() != null
                    && communityDTO.getName().equals("定位失败")) {
                locate();
            } else {
                returnResult(communityDTO);
            }
        }
    };
    private AdapterView.OnItemClickListener mOnHotCommunityClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommunityDTO communityDTO = (CommunityDTO) mGvCommunitiesHot.getItemAtPosition(position);
            returnResult(communityDTO);
        }
    };
    private AdapterView.OnItemClickListener mOnHotParkClickListener = new OnMildItemClickListener() {
        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommunityDTO communityDTO = (CommunityDTO) mGvParkHot.getItemAtPosition(position);
            returnResult(communityDTO);
        }
    };

    /**
     * Loads the next search page when the user drags to the bottom of the result list.
     */
    private AbsListView.OnScrollListener mSearchListScrollListener = new AbsListView.OnScrollListener() {
        private boolean isUserOperation;//是否用手在按住滑动

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            //当滚动状态改变时被回调
            switch (scrollState) {
                case SCROLL_STATE_IDLE://滚动停止
                    isUserOperation = false;
                    break;
                case SCROLL_STATE_TOUCH_SCROLL://手指按住屏幕滚动
                    isUserOperation = true;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //由于使用了footer,因此要减去footer的个数
            if (isUserOperation && mLoadingFooter.getState() != LoadingFooter.State.Loading
                    && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                    && firstVisibleItem + visibleItemCount >= totalItemCount
                    && totalItemCount != 0
                    && totalItemCount != searchResultListView.getHeaderViewsCount() + searchResultListView.getFooterViewsCount()
                    && searchResultAdapter.getCount() > 0) {
                // A later page appends, because onRestComplete clears results only when the offset
                // is 1. After a failed page the same offset is requested again.
                if (mLoadingFooter.getState() != LoadingFooter.State.Error) {
                    mPageOffset++;
                }
                search(searchKeyword);
            }
        }
    };

    /**
     * Static handle to the most recently created instance; onDestroy clears it only if it still
     * points at this one.
     */
    public static CommunityChooseActivity instance;

    /**
     * Convenience overload that never logs off on cancel.
     */
    public static void actionActivityForResult(Activity activity, int requestCode, Byte communityType) {
        actionActivityForResult(activity, requestCode, communityType, false);
    }

    /**
     * Always writes the logoff flag; the type extra is written only when non-null so
     * parseArguments leaves mCommunityType null.
     */
    public static void actionActivityForResult(Activity activity, int requestCode, Byte communityType, boolean logoffWhenCancel) {
        Intent intent = new Intent(activity, CommunityChooseActivity.class);
        intent.putExtra(KEY_LOGOFF_WHEN_CANCEL, logoffWhenCancel);
        if (communityType != null) {
            intent.putExtra(KEY_COMMUNITY_TYPE, communityType);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment variant: no logoff flag is written, so parseArguments falls back to false, and the
     * result is delivered to the fragment.
     */
    public static void actionActivityForResult(Fragment fragment, int requestCode, Byte communityType) {
        Intent intent = new Intent(fragment.getActivity(), CommunityChooseActivity.class);
        if (communityType != null) {
            intent.putExtra(KEY_COMMUNITY_TYPE, communityType);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: parseArguments must run before initViews because the title and history
        // filter read mCommunityType, and prepare must run before initViews because initViews
        // calls locate, which uses mMapHelper.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_choose);
        instance = this;
        setSupportHomeButtonFinish(false);
        parseArguments();
        prepare();
        initViews();
        initListeners();

        listHotCommunities();
        listHotParks();
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemMildSelected(item);
    }

    @Override
    public void onBackPressed() {
        // With the flag set, cancelling ends the session and opens the logon screen before this
        // screen closes.
        if (mLogoffWhenCancel) {
            offline();
            LogonActivity.actionActivity(this);
        }

        // finish is called without setResult here, so the caller receives RESULT_CANCELED.
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PERMISSION_SETTING:
                // The user may come back from settings without granting, so permission is checked
                // again before locating.
                if (PermissionUtils.hasPermissionForLocation(this)) {
                    locate();
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Covers ways of leaving other than onBackPressed, such as the system destroying the
        // screen, when no community was picked.
        if (mLogoffWhenCancel && !mCommunityChoosen) {
            offline();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void offline() {
        // Ends the local session: cancels notification 1, marks the user offline in local
        // preferences, clears the session id and disconnects the client controller.
        NotificationUtils.cancelNotification(this, 1);
        LocalPreferences.offLine(this);
        StaticUtils.setSessionId("");
        TaltevoApp.getClientController().disconnect(true);
    }

    @Override
    protected void onStop() {
        if (mMapHelper != null) {
            mMapHelper.onStop();
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionUtils returns true when it handled the callback and then reports through
        // onPermissionGranted or onPermissionDenied.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // The location result comes back asynchronously through locateResult.
        mMapHelper.locate(this);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }

    @Override
    public void locateResult(LocationMsg locationMsg) {
        // A null result counts as failure and shows the tappable placeholder; otherwise the
        // coordinates drive the nearby request.
        mLocationMsg = locationMsg;
        if (mLocationMsg == null) {
            locateFailed();
        } else {
            listNearbyMixCommunities(mLocationMsg.getLatitude(), mLocationMsg.getLongitude());
        }
    }

    /**
     * 准备
     */
    private void prepare() {
        // Must exist before initViews, which starts location through it.
        mMapHelper = new MapHelper(this);
    }

    /**
     * 参数
     */
    private void parseArguments() {
        // A missing bundle keeps the defaults: no type filter and no logoff on cancel.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(KEY_COMMUNITY_TYPE)) {
                mCommunityType = bundle.getByte(KEY_COMMUNITY_TYPE);
            }
            mLogoffWhenCancel = bundle.getBoolean(KEY_LOGOFF_WHEN_CANCEL, false);
        }
    }

    /**
     * 视图
     */
    private void initViews() {

        initSearchBar();

        if (mCommunityType == null) {
            setTitle(R.string.community_choose);
        } else {
            switch (CommunityType.fromCode(mCommunityType)) {
                case RESIDENTIAL:
                    setTitle(R.string.title_activity_community);// 住宅
                    break;
                case COMMERCIAL:
                    setTitle(R.string.enterprise_choose_community);// 园区
                    break;
                default:
                    setTitle(R.string.community_choose);
                    break;
            }
        }
        mLayoutNearbyTitle = (LinearLayout) findViewById(R.id.layout_nearby_title);
        mLayoutHotParkTitle = (LinearLayout) findViewById(R.id.layout_hot_park_title);
        mLayoutHotCommunityTitle = (LinearLayout) findViewById(R.id.layout_hot_community_title);
        mLayoutNearbyTitle.setVisibility(View.GONE);
        mLayoutHotParkTitle.setVisibility(View.GONE);
        mLayoutHotCommunityTitle.setVisibility(View.GONE);

        mGvCommunitiesHistory = (NoScrollGridView) findViewById(R.id.gridview_communities_history);
        mGvCommunitiesNearby = (NoScrollGridView) findViewById(R.id.gridview_communities_nearby);
        mGvCommunitiesHot = (NoScrollGridView) findViewById(R.id.gridview_hot_communities);
        mGvParkHot = (NoScrollGridView) findViewById(R.id.gridview_hot_park);

        mHistoryCommunityAdapter = new CommunityGridAdapter(this, mHistoryCommunitiesForShow);
        mNearbyCommunityAdapter = new CommunityGridAdapter(this, mNearbyCommunities);
        mHotCommunityAdapter = new CommunityGridAdapter(this, mHotCommunities);
        mHotParkAdapter = new CommunityGridAdapter(this, mHotParks);

        mGvCommunitiesHistory.setAdapter(mHistoryCommunityAdapter);
        mGvCommunitiesNearby.setAdapter(mNearbyCommunityAdapter);
        mGvCommunitiesHot.setAdapter(mHotCommunityAdapter);
        mGvParkHot.setAdapter(mHotParkAdapter);

        searchResultListView = (ListView) findViewById(R.id.list_search_result);
        searchResultAdapter = new CommunityAdapter(this, searchResultList);

        mLoadingFooter = new LoadingFooter(this);

        // The footer is added before setAdapter and is not selectable, so item clicks only reach
        // real results.
        searchResultListView.addFooterView(mLoadingFooter.getView(), null, false);
        searchResultListView.setAdapter(searchResultAdapter);

        mLayoutSearchResult = (FrameLayout) findViewById(R.id.layout_search_result);
        // Wraps the result list to show loading, empty and failed states inside the search result
        // layout; its retry button calls onUiSceneRetry.
        mUiSceneView = new UiSceneView(this, searchResultListView);
        mLayoutSearchResult.addView(mUiSceneView.getView());
        mUiSceneView.setEmptyMsg(R.string.community_choose_search_result_empty);

        mUiSceneView.hide();
        mUiSceneView.setOnRetryListener(this);

        locate();
        loadHistory();
    }

    private void locate() {
        // Without permission the keyboard is hidden, the placeholder is shown at once, and a
        // dialog offers to fix it.
        if (!PermissionUtils.hasPermissionForLocation(CommunityChooseActivity.this)) {
            SmileyUtils.hideSoftInput(CommunityChooseActivity.this, mEditSearch);
            locateFailed();
            AlertDialog dialog = new AlertDialog.Builder(CommunityChooseActivity.this)
                    .setTitle("应用希望获取您的位置")
                    .setMessage("您的位置有助于准确推荐附近社区")
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // When the system says no rationale should be shown, a runtime request
                            // may not show a dialog, so the app details settings screen is opened;
                            // otherwise permission is requested at runtime with request code 1.
                            if (!PermissionUtils.shouldShowRequestPermissionRationale(CommunityChooseActivity.this, PermissionUtils.PERMISSION_LOCATION)) {
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                            } else {
                                PermissionUtils.requestPermissions(CommunityChooseActivity.this,
                                        PermissionUtils.PERMISSION_LOCATION,
                                        getResources().getString(R.string.community_choose_location_services_disable),
                                        getResources().getString(R.string.community_choose_enable_location_services),
                                        1);
                            }

                        }
                    }).create();
            dialog.show();
        } else {
            mMapHelper.locate(CommunityChooseActivity.this);
        }
    }

    private void initSearchBar() {
        final Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        // Expands the SearchView immediately and takes its inner text field by the support library
        // id search_src_text, so the watcher sees raw edits rather than query submissions.
        searchView.onActionViewExpanded();
        searchView.setIconified(false);
        searchView.setQueryHint("搜索");

        mEditSearch = (EditText) searchView.findViewById(R.id.search_src_text);
        mEditSearch.addTextChangedListener(searchTextWatcher);
    }

    /**
     * 监听
     */
    private void initListeners() {
        findViewById(R.id.btn_cancel).setOnClickListener(mMildClickListener);
        findViewById(R.id.tv_clear_history).setOnClickListener(mMildClickListener);

        searchResultListView.setOnItemClickListener(onSearchResultItemClickListener);
        searchResultListView.setOnScrollListener(mSearchListScrollListener);

        mGvCommunitiesHistory.setOnItemClickListener(mOnHistoryCommunityClickListener);
        mGvCommunitiesNearby.setOnItemClickListener(mOnNearbyCommunityClickListener);
        mGvCommunitiesHot.setOnItemClickListener(mOnHotCommunityClickListener);
        mGvParkHot.setOnItemClickListener(mOnHotParkClickListener);
    }

    private void search(String keyword) {
        // An empty keyword only hides the results; otherwise the keyword is stored and the current
        // page is requested with the type filter, and the reply arrives in onRestComplete.
        if (Utils.isNullString(keyword)) {
            searchResultListView.setVisibility(View.GONE);
            mUiSceneView.hide();
        } else {
            synchronized (searchKeyword) {
                searchKeyword = keyword;
            }

            SearchCommunityCommand cmd = new SearchCommunityCommand();
            cmd.setKeyword(searchKeyword);
            cmd.setPageOffset(mPageOffset);
            cmd.setCommunityType(mCommunityType);
            SearchCommunitiesRequest request = new SearchCommunitiesRequest(this, cmd);
            request.setId(REST_SEARCH_COMMUNITY);
            request.setRestCallback(this);
            executeRequest(request.call());
        }
    }

    private void locateFailed() {
        // Replaces the nearby list with a single entry holding only a name, and shows the nearby
        // title so that entry can be tapped to retry.
        CommunityDTO communityDTO = new CommunityDTO();
        communityDTO.setName("定位失败");
        mNearbyCommunities.clear();
        mNearbyCommunities.add(communityDTO);
        mNearbyCommunityAdapter.notifyDataSetChanged();

        mLayoutNearbyTitle.setVisibility(View.VISIBLE);
    }

    private void listNearbyMixCommunities(Double latitude, Double longitude) {

        ListNearbyMixCommunitiesCommand cmd = new ListNearbyMixCommunitiesCommand();
        cmd.setCommunityType(mCommunityType);
        cmd.setLatigtue(latitude);
        cmd.setLongitude(longitude);
        // Asks for at most two nearby communities from the first page, since a null anchor means
        // no earlier page.
        cmd.setPageSize(2);
        cmd.setPageAnchor(null);
        ListNearbyMixCommunitiesRequest request = new ListNearbyMixCommunitiesRequest(this, cmd);
        request.setId(REST_NEARBY_COMUNITY);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void listHotCommunities() {
        ListNearbyMixCommunitiesCommand cmd = new ListNearbyMixCommunitiesCommand();
        // Sends type code 0 and asks for up to four items; the reply is appended to
        // mHotCommunities, and this is called once from onCreate.
        cmd.setCommunityType((byte) 0);
        cmd.setPageSize(4);
        cmd.setPageAnchor(null);
        ListHotCommunitiesRequest request = new ListHotCommunitiesRequest(this, cmd);
        request.setId(REST_HOT_COMUNITY);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void listHotParks() {
        ListNearbyMixCommunitiesCommand cmd = new ListNearbyMixCommunitiesCommand();
        // Same as listHotCommunities but with type code 1 and reply id REST_HOT_PARK.
        cmd.setCommunityType((byte) 1);
        cmd.setPageSize(4);
        cmd.setPageAnchor(null);
        ListHotCommunitiesRequest request = new ListHotCommunitiesRequest(this, cmd);
        request.setId(REST_HOT_PARK);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    private void returnResult(CommunityDTO dto) {
        SmileyUtils.hideSoftInput(CommunityChooseActivity.this, mEditSearch);
        // A null item is treated as cancel; otherwise the id and name go back under
        // key_community_id and key_community_name, and mCommunityChoosen stops onDestroy from
        // logging off.
        if (dto == null) {
            onBackPressed();
        } else {
            Intent i = new Intent();
            i.putExtra("key_community_id", dto.getId());
            i.putExtra("key_community_name", dto.getName());
            setResult(RESULT_OK, i);
            mCommunityChoosen = true;
            finish();
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Returns false for ids it does not recognise, so only the four request kinds sent here
        // are handled.
        boolean handled = true;
        switch (request.getId()) {
            case REST_SEARCH_COMMUNITY:
                SearchCommunitiesRestResponse restResponse = (SearchCommunitiesRestResponse) response;
                List<CommunityDoc> communityDocs = restResponse.getResponse();
                // A first page replaces the previous keyword's results; later pages append to
                // them.
                if (mPageOffset == 1) {
                    searchResultList.clear();
                }

                // Each CommunityDoc is copied field by field into a new CommunityDTO because the
                // adapter holds DTOs. An empty page sets the footer to TheEnd, which stops scroll
                // paging; only on page 1 is the empty scene shown. Example: page 3 empty leaves
                // pages 1 and 2 visible.
                if (communityDocs != null && communityDocs.size() != 0) {
                    for (CommunityDoc communityDoc : communityDocs) {
                        CommunityDTO communityDTO = new CommunityDTO();
                        communityDTO.setId(communityDoc.getId());
                        communityDTO.setName(communityDoc.getName());
                        communityDTO.setCommunityType(communityDoc.getCommunityType());
                        communityDTO.setCityId(communityDoc.getCityId());
                        communityDTO.setCityName(communityDoc.getCityName());
                        searchResultList.add(communityDTO);
                    }
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                    searchResultListView.setVisibility(View.VISIBLE);
                    mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_SUCCESS);
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                    if (mPageOffset == 1) {
                        searchResultListView.setVisibility(View.GONE);
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.EMPTY);
                    }
                }
                searchResultAdapter.notifyDataSetChanged();
                break;
            case REST_NEARBY_COMUNITY:
                ListNearbyMixCommunitiesRestResponse nearbyRestResponse = (ListNearbyMixCommunitiesRestResponse) response;
                ListNearbyMixCommunitiesCommandResponse commandResponse = nearbyRestResponse.getResponse();
                // A non-empty reply replaces the list, including the failure placeholder; an empty
                // reply only hides the title and leaves the grid items as they were.
                if (commandResponse != null && commandResponse.getDtos() != null
                        && commandResponse.getDtos().size() > 0) {
                    mNearbyCommunities.clear();
                    mNearbyCommunities.addAll(commandResponse.getDtos());
                    mNearbyCommunityAdapter.notifyDataSetChanged();
                    mLayoutNearbyTitle.setVisibility(View.VISIBLE);
                } else {
                    mLayoutNearbyTitle.setVisibility(View.GONE);
                }
                break;
            case REST_HOT_COMUNITY:
                ListNearbyMixCommunitiesV2RestResponse nearbyRestResponseV2 = (ListNearbyMixCommunitiesV2RestResponse) response;
                ListNearbyMixCommunitiesCommandV2Response hotCommunityResponse = nearbyRestResponseV2.getResponse();
                // Replies are appended rather than replacing the list.
                if (hotCommunityResponse != null) {
                    List<CommunityDTO> hotDtos = hotCommunityResponse.getDtos();
                    if (hotDtos != null && hotDtos.size() > 0) {
                        mHotCommunities.addAll(hotDtos);
                        mHotCommunityAdapter.notifyDataSetChanged();
                        mLayoutHotCommunityTitle.setVisibility(View.VISIBLE);
                    } else {
                        mLayoutHotCommunityTitle.setVisibility(View.GONE);
                    }
                }
                break;
            case REST_HOT_PARK:
                ListNearbyMixCommunitiesV2RestResponse hotParkRestResponseV2 = (ListNearbyMixCommunitiesV2RestResponse) response;
                ListNearbyMixCommunitiesCommandV2Response hotParkResponse = hotParkRestResponseV2.getResponse();
                // Handled the same way as hot communities, with its own list, adapter and title.
                if (hotParkResponse != null) {
                    List<CommunityDTO> hotDtos = hotParkResponse.getDtos();
                    if (hotDtos != null && hotDtos.size() > 0) {
                        mHotParks.addAll(hotDtos);
                        mHotParkAdapter.notifyDataSetChanged();
                        mLayoutHotParkTitle.setVisibility(View.VISIBLE);
                    } else {
                        mLayoutHotParkTitle.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Only search failures are handled; the Error footer makes the scroll listener retry the
        // same page instead of moving on.
        boolean handled = true;
        switch (request.getId()) {
            case REST_SEARCH_COMMUNITY:
                mLoadingFooter.setState(LoadingFooter.State.Error);
                mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // RUNNING shows the footer spinner and shows the full loading scene only while no results
        // are on screen; QUIT is shown as a failed load.
        switch (state) {
            case RUNNING:
                switch (request.getId()) {
                    case REST_SEARCH_COMMUNITY:
                        mLoadingFooter.setState(LoadingFooter.State.Loading);
                        if (searchResultList == null || searchResultList.size() == 0) {
                            mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING);
                        }
                        break;
                }
                break;
            case QUIT:
                switch (request.getId()) {
                    case REST_SEARCH_COMMUNITY:
                        mLoadingFooter.setState(LoadingFooter.State.Error);
                        mUiSceneView.updateUIStatus(UiSceneView.UiScene.LOADING_FAILED);
                        break;
                }
                break;
        }
    }

    //#################### history ####################
    private void hideHistoryView() {
        // The clear control and the history grid are always shown or hidden together.
        findViewById(R.id.layout_history_control).setVisibility(View.GONE);
        findViewById(R.id.gridview_communities_history).setVisibility(View.GONE);
    }

    private void showHistoryView() {
        findViewById(R.id.layout_history_control).setVisibility(View.VISIBLE);
        findViewById(R.id.gridview_communities_history).setVisibility(View.VISIBLE);
    }

    private void clearHistory() {
        // Without a type filter the stored key is removed entirely; with one, only entries of that
        // type are dropped and the rest are saved back.
        hideHistoryView();
        mHistoryCommunitiesForShow.clear();
        mHistoryCommunityAdapter.notifyDataSetChanged();
        SharedPreferences preferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (mCommunityType == null) {
            preferences.edit().remove(PREF_KEY_HISTORY).apply();
        } else {
            List<CommunityDTO> communities = new ArrayList<>();
            // Iterates over a copy because removing from mHistoryCommunities while a for-each loop
            // runs over it would throw ConcurrentModificationException.
            communities.addAll(mHistoryCommunities);
            for (CommunityDTO dto : communities) {
                if (dto.getCommunityType().byteValue() == mCommunityType.byteValue()) {
                    mHistoryCommunities.remove(dto);
                }
            }
            preferences.edit().putString(PREF_KEY_HISTORY, GsonHelper.toJson(mHistoryCommunities)).apply();
        }
    }

    private void loadHistory() {
        SharedPreferences preferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Rebuilds the full list from preferences each time; malformed JSON is logged and leaves
        // the list empty, then the visible subset is filtered and the history section shown only
        // if it is not empty.
        String prefHistory = preferences.getString(PREF_KEY_HISTORY, "");
        mHistoryCommunities.clear();
        if (!Utils.isNullString(prefHistory)) {
            try {
                mHistoryCommunities.addAll((Collection<? extends CommunityDTO>) GsonHelper.newGson()
                        .fromJson(prefHistory, new TypeToken<List<CommunityDTO>>() {
                        }.getType()));
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        loadCommunityByType();
        mHistoryCommunityAdapter.notifyDataSetChanged();
        if (mHistoryCommunitiesForShow != null && mHistoryCommunitiesForShow.size() > 0) {
            showHistoryView();
        } else {
            hideHistoryView();
        }
    }

    private void loadCommunityByType() {
        // Without a type filter the first six stored entries are shown; with one, all entries
        // whose type matches are shown, which the per-type cap in cacheHistory holds to six.
        mHistoryCommunitiesForShow.clear();
        if (mCommunityType == null) {
            if (mHistoryCommunities.size() > COMMUNITY_HISTORY_MAX_LIMIT_BY_TYPE) {
                mHistoryCommunitiesForShow.addAll(mHistoryCommunities.subList(0, COMMUNITY_HISTORY_MAX_LIMIT_BY_TYPE));
            } else {
                mHistoryCommunitiesForShow.addAll(mHistoryCommunities);
            }
        } else {
            for (CommunityDTO communityDTO : mHistoryCommunities) {
                if (communityDTO != null && communityDTO.getCommunityType() == mCommunityType) {
                    mHistoryCommunitiesForShow.add(communityDTO);
                }
            }
        }
    }

    // 重复社区不增加位置，仅在本地历史记录中挪到最前面
    // 某一类型的记录满了时移除该类型的最后一条，新记录总是添加到第一个位置
    private void cacheHistory(CommunityDTO communityDTO) {
        // Scans until an entry with the same toString, ignoring case, is found, counting entries
        // and noting the last index of each type before it. A match is removed and reinserted at
        // the front. Example: six residential entries and a new residential pick remove the last
        // residential entry, then add the new one first.
        int i = 0;
        int lastPreloadInResidentialCommunity = -1;
        int lastPreloadInCommercialCommunity = -1;
        int residentialCount = 0;
        int commericialCount = 0;
        int position = -1;
        for (CommunityDTO dto : mHistoryCommunities) {
            if (dto.toString().equalsIgnoreCase(communityDTO.toString())) {
                position = i;
                break;
            } else if (dto.getCommunityType() != null) {
                if (dto.getCommunityType().byteValue() == CommunityType.COMMERCIAL.getCode()) {
                    commericialCount++;
                    lastPreloadInCommercialCommunity = i;
                } else if (dto.getCommunityType().byteValue() == CommunityType.RESIDENTIAL.getCode()) {
                    residentialCount++;
                    lastPreloadInResidentialCommunity = i;
                }
            }
            i++;
        }
        if (position >= 0) {
            mHistoryCommunities.remove(position);
        } else {
            if (communityDTO.getCommunityType() != null) {
                switch (CommunityType.fromCode(communityDTO.getCommunityType())) {
                    case RESIDENTIAL:
                        if (residentialCount >= COMMUNITY_HISTORY_MAX_LIMIT_BY_TYPE) {
                            mHistoryCommunities.remove(lastPreloadInResidentialCommunity);
                        }
                        break;
                    case COMMERCIAL:
                        if (commericialCount >= COMMUNITY_HISTORY_MAX_LIMIT_BY_TYPE) {
                            mHistoryCommunities.remove(lastPreloadInCommercialCommunity);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Untyped picks are bounded only by the total size: at twelve entries the oldest,
                // at the end, is removed.
                if (mHistoryCommunities.size() >= COMMUNITY_HISTORY_MAX_LIMIT_BY_TYPE * 2) {
                    mHistoryCommunities.remove(mHistoryCommunities.size() - 1);
                }
            }
        }

        // Inserting at index 0 keeps the list most recent first, which the six-item cut in
        // loadCommunityByType depends on.
        mHistoryCommunities.add(0, communityDTO);
        cacheHistoryToSharedPreferences();
    }

    private void cacheHistoryToSharedPreferences() {
        // Saves the whole list as JSON; apply writes to disk in the background while the in-memory
        // preferences update at once.
        SharedPreferences preferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        preferences.edit().putString(PREF_KEY_HISTORY, GsonHelper.toJson(mHistoryCommunities)).apply();
    }

    @Override
    public void onUiSceneRetry() {
        // Re-sends the stored keyword at the current page, so a failed later page is retried
        // rather than restarted from page 1.
        search(searchKeyword);
    }
}
