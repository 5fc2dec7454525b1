/*
 * Lets the user pick a city, then optionally an area inside it, and hands the choice back to the
 * caller as a name and an id. onPostCreate asks RegionHandler for the full active city list and
 * for the hot city list, while MapHelper locates the device. Replies come back through onComplete,
 * which routes each one by request id to a handler that fills the sectioned list, the hot-city
 * grid in the list header, or the keyword search results. Every pick goes through
 * onRegionSelected, which either returns at once or opens RegionSubActivity. returnRegion then
 * builds the final result from currentRegion and subRegion.
 */
package com.taltevo.android.modual.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.modual.region.adapter.RegionItem;
import com.taltevo.android.modual.region.adapter.RegionListAdapter;
import com.taltevo.android.modual.region.adapter.RegionSectionListAdapter;
import com.taltevo.android.rest.region.ListActiveRegionRequest;
import com.taltevo.android.rest.region.ListRegionByKeywordRequest;
import com.taltevo.android.rest.region.ListRequest;
import com.taltevo.android.sdk.map.LocateResultListener;
import com.taltevo.android.sdk.map.LocationMsg;
import com.taltevo.android.sdk.map.MapHelper;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.sdk.widget.pinnedsectionlistview.IndexBarView;
import com.taltevo.android.sdk.widget.pinnedsectionlistview.PinnedSectionListView;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.region.ListRegionCommand;
import com.taltevo.rest.region.RegionDTO;

import java.util.ArrayList;
import java.util.List;

public class RegionActivity extends BaseFragmentActivity implements LocateResultListener {

    private View header;
    private ListView searchResultListView;
    private EditText etSearch;
    private PinnedSectionListView pinnedSectionListView;
    private RegionSectionListAdapter sectionListAdapter;
    private IndexBarView indexBarView;
    private View previewTextview;

    private RegionListAdapter searchResultAdapter;
    private LinearLayout llCurrentLocate;
    private LinearLayout llHotCityList;
    private TextView tvCurrentLocate;
    private String searchKeyword = "";

    /**
     * Region that the device's city resolves to, found by fillLocate matching the located city
     * name against a loaded list. It starts as a freshly built DTO, so a click on the locate row
     * before any match still reaches onRegionSelected, which drops it when its id is null.
     */
    private RegionDTO locatedRegion = new RegionDTO();
    private LocationMsg mLocationMsg;

    private LinearLayout searchBlankLayout;

    private List<RegionDTO> searchResultList = new ArrayList<RegionDTO>();
    private List<RegionDTO> regionList = new ArrayList<RegionDTO>();
    private List<RegionDTO> hotRegionList = new ArrayList<RegionDTO>();

    private static final int REQUEST_CODE_SUB_REGION = 1;
    public static final String KEY_REGION_NAME = "region_name";
    public static final String KEY_REGION_ID = "region_id";
    /**
     * Intent extra that carries the caller's request code. prepare copies it into requestCode,
     * with 0 when the extra is absent, and onRegionSelected compares it with 3.
     */
    private static String REQUEST_CODE = "requestCode";
    private int requestCode;

    private RegionHandler regionHandler;
    private Handler handler;

    private static final String TAG = RegionActivity.class.getName();

    /**
     * The city picked last. returnRegion reads it together with subRegion, which onActivityResult
     * fills from the area screen's reply.
     */
    public RegionDTO currentRegion;
    public RegionDTO subRegion;

    /**
     * The request code goes both into the intent and into startActivityForResult, so this screen
     * can read it back and decide how a selection ends.
     */
    public static void request(Activity context, int requestCode) {
        Intent intent = new Intent(context, RegionActivity.class);
        intent.putExtra(REQUEST_CODE, requestCode);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);
        prepare();
        initialize();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Both lists are requested only after initialize has built the views, because their
        // replies write to the list view, the header and the locate label.
        regionHandler.loadActivecities();
        regionHandler.loadAllCities();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity is watched only while the screen is in the foreground; a reconnect restarts
        // location through mNetStateListener.
        TaltevoApp.getNetHelper().addWeakListener(mNetStateListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TaltevoApp.getNetHelper().removeWeakListener(mNetStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Lets MapHelper stop its own work once the screen is no longer visible.
        if (null != mMapHelper) {
            mMapHelper.onStop();
        }
    }

    private void prepare() {
        Intent intent = getIntent();
        requestCode = intent.getIntExtra(REQUEST_CODE, 0);
        handler = new Handler();
        mMapHelper = new MapHelper(this);
        // Ties this screen's network calls to the activity's request execution and progress
        // display. onError returns false, while cancel and requestForResult do nothing here.
        regionHandler = new RegionHandler(this) {

            @Override
            public void call(Request request) {
                executeRequest(request);
            }

            @Override
            public void cancel(Request request) {
            }

            @Override
            public void requestForResult(OnRequestForResultListener listener, Intent intent, int requestCode) {
            }

            @Override
            public void progressShow() {
                showProgress("");
            }

            @Override
            public void progressHide() {
                hideProgress();
            }

            @Override
            public boolean onError(RestRequestBase request, int errCode, String errDesc) {
                return false;
            }

            @Override
            public void onComplete(RestRequestBase request, RestResponseBase response) {
                // Dispatches on the id that RegionHandler set on the request, so a reply with any
                // other id is ignored.
                switch (request.getId()) {
                    case RegionHandler.REST_ID_LOAD_ALL_CITIES:
                        handleRegionResult(request);
                        break;
                    case RegionHandler.REST_ID_SEARCH:
                        handleSearchResult(request);
                        break;
                    case RegionHandler.REST_ID_LOAD_ACTIVE_CITY:
                        handleActiveRegionResult(request);
                        break;
                }
            }
        };
    }

    private MapHelper mMapHelper;

    private void initialize() {
        // add header
        header = getLayoutInflater().inflate(R.layout.list_header_select_city, null);
        // current locate
        llCurrentLocate = (LinearLayout) header.findViewById(R.id.current_locate);
        llHotCityList = (LinearLayout) header.findViewById(R.id.ll_hot_city_list);
        tvCurrentLocate = (TextView) llCurrentLocate.findViewById(R.id.item1);
        tvCurrentLocate.setOnClickListener(onLocateClickListener);

        // locate city default.
        tvCurrentLocate.setText(R.string.locating);
        // Location starts now; locateResult later replaces the locating text with the city name or
        // with a failure message.
        mMapHelper.locate(this);

        pinnedSectionListView = (PinnedSectionListView) findViewById(R.id.list_city);
        // The header is added here, before handleRegionResult sets the adapter, because older
        // Android versions reject addHeaderView once an adapter is set.
        pinnedSectionListView.addHeaderView(header);

        indexBarView = (IndexBarView) LayoutInflater.from(this).inflate(R.layout.layout_index_bar_view, pinnedSectionListView, false);
        pinnedSectionListView.setIndexBarView(indexBarView);
        // preview view shown while scrolling the index bar
        previewTextview = LayoutInflater.from(this).inflate(R.layout.layout_sectionlistview_preview, pinnedSectionListView, false);
        pinnedSectionListView.setPreviewView(previewTextview);
        pinnedSectionListView.setShadowVisible(false);

        // search region
        etSearch = (EditText) findViewById(R.id.txt_search);
        etSearch.addTextChangedListener(searchTextWatcher);
        etSearch.setHint(R.string.search_hint_input_city);

        searchResultListView = (ListView) findViewById(R.id.list_search_result);
        // The adapter shares searchResultList, so handleSearchResult only has to change that list
        // and call notifyDataSetChanged.
        searchResultAdapter = new RegionListAdapter(this, searchResultList);
        searchResultListView.setAdapter(searchResultAdapter);
        searchResultListView.setOnItemClickListener(onSearchResultItemClickListener);

        searchBlankLayout = (LinearLayout) findViewById(R.id.blank);

    }

    /**
     * Replaces regionList with the reply and, when the reply has entries, tries to match the
     * located city against them. The adapter is rebuilt through handler, which prepare created on
     * the main thread, so the list view is touched only from that thread. A null or empty reply
     * still installs an adapter, over an empty list.
     */
    private synchronized void handleRegionResult(RestRequestBase request) {
        regionList.clear();
        List<RegionDTO> dtos = ((ListRequest) request).getRegionDTOs();
        if (null != dtos && dtos.size() > 0) {
            regionList.addAll(dtos);
            fillLocate(regionList);
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                sectionListAdapter = new RegionSectionListAdapter(RegionActivity.this, regionList, pinnedSectionListView, indexBarView);
                pinnedSectionListView.setAdapter(sectionListAdapter);
                pinnedSectionListView.setOnItemClickListener(onRegionItemClickListener);
                pinnedSectionListView.setTextFilterEnabled(true);
            }
        });

    }

    /**
     * Fills hotRegionList and draws the hot-city grid in the header. With no entries it returns
     * before the layout_hotcity block is made visible or any line is added.
     */
    private synchronized void handleActiveRegionResult(RestRequestBase request) {
        hotRegionList.clear();
        List<RegionDTO> dtos = ((ListActiveRegionRequest) request).getRegionDTOs();
        if (null != dtos && dtos.size() > 0) {
            hotRegionList.addAll(dtos);
            fillLocate(hotRegionList);
        }

        if (hotRegionList == null || hotRegionList.size() == 0) {
            return;
        }

        if (null != header) {
            header.findViewById(R.id.layout_hotcity).setVisibility(View.VISIBLE);
        }

        // three hot cities per line
        final int len = hotRegionList.size();
        // Each inflated line has three text slots, filled by index i + j. For 7 cities, i takes
        // the values 0, 3 and 6, which gives three lines; the last line fills only slot 0, so
        // slots 1 and 2 keep the visibility the line layout gives them.
        for (int i = 0; i < len; i += 3) {
            LinearLayout line = (LinearLayout) getLayoutInflater().inflate(R.layout.list_item_hotcity_line, null);
            llHotCityList.addView(line);

            for (int j = 0; j < 3; j++) {
                if (i + j < len) {
                    final RegionDTO regionDTO = hotRegionList.get(i + j);
                    if (null != regionDTO) {
                        TextView item = (TextView) line.getChildAt(j);
                        item.setVisibility(View.VISIBLE);
                        item.setText(regionDTO.getName());
                        // Each listener captures its own final regionDTO, so a tap selects exactly
                        // the city shown in that slot.
                        item.setOnClickListener(new MildClickListener() {

                            @Override
                            public void onMildClick(View v) {
                                onRegionSelected(regionDTO);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Drops any reply whose keyword differs from the current searchKeyword. After typing "ab" and
     * then "abc", a late reply for "ab" is ignored, so older results do not replace newer ones.
     */
    private synchronized void handleSearchResult(RestRequestBase request) {
        if (!((ListRegionCommand) request.getCommand()).getKeyword().equals(searchKeyword)) {
            return;
        }

        searchResultList.clear();
        List<RegionDTO> dtos = ((ListRegionByKeywordRequest) request).getRegionDTOs();
        // A null or empty result swaps the list for the blank placeholder; a non-empty result
        // shows the list and hides the placeholder.
        if (null != dtos && dtos.size() > 0) {
            searchResultList.addAll(dtos);
            searchResultListView.setVisibility(View.VISIBLE);
            searchBlankLayout.setVisibility(View.GONE);
        } else {
            searchResultListView.setVisibility(View.GONE);
            searchBlankLayout.setVisibility(View.VISIBLE);
        }

        searchResultAdapter.notifyDataSetChanged();

    }

    private void search(String keyword) {
        // An empty keyword only hides the result list; no request is sent, and searchKeyword is
        // cleared so late replies for an earlier keyword are dropped.
        if (Utils.isNullString(keyword)) {
            synchronized (searchKeyword) {
                searchKeyword = "";
            }
            searchResultListView.setVisibility(View.GONE);
        } else {
            synchronized (searchKeyword) {
                searchKeyword = keyword;
            }
            regionHandler.search(searchKeyword);
        }
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Text that was empty before this edit means typing starts over, so the old results
            // are hidden until a new reply arrives.
            if (s.length() == 0) {
                searchResultListView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit passes the whole current text to search, so every keystroke sends a new
            // request unless the box becomes empty.
            String search = "";
            if (null != s) {
                search = s.toString();
            }
            search(search);
        }
    };

    private MildClickListener onLocateClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            onRegionSelected(locatedRegion);
        }
    };

    private AdapterView.OnItemClickListener onRegionItemClickListener = new OnMildItemClickListener() {

        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItemAtPosition counts the header, whose item is null because the header was added
            // without data, so a tap on the header is skipped. Other rows hold RegionItem objects
            // from the section adapter.
            if (null != pinnedSectionListView.getItemAtPosition(position)) {
                RegionItem item = (RegionItem) pinnedSectionListView.getItemAtPosition(position);
                RegionDTO regionDTO = item.region;
                onRegionSelected(regionDTO);
            }
        }
    };

    private AdapterView.OnItemClickListener onSearchResultItemClickListener = new OnMildItemClickListener() {

        @Override
        public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
            RegionDTO regionDTO = (RegionDTO) searchResultListView.getItemAtPosition(position);
            if (null != regionDTO) {
                onRegionSelected(regionDTO);
            }
        }
    };

    /**
     * Ignores null regions and regions without an id. With launch request code 3 the city is
     * returned straight away; any other code opens RegionSubActivity for the areas under the city,
     * and its answer arrives in onActivityResult.
     */
    private void onRegionSelected(RegionDTO regionDTO) {
        if (null != regionDTO && null != regionDTO.getId()) {
            currentRegion = regionDTO;
            if (requestCode == 3) {
                returnRegion();
            } else {
                RegionSubActivity.request(RegionActivity.this, regionDTO.getId(), REQUEST_CODE_SUB_REGION);
            }
        }
    }

    /**
     * Without a city, the caller gets RESULT_CANCELED.
     */
    private void returnRegion() {
        ELog.e(TAG, "returnRegion");
        if (null == currentRegion) {
            ELog.e(TAG, "returnRegion, return");
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            String regionName;
            long regionId;
            // With an area, the name joins the city and area names with no separator and the id is
            // the area's. For example, city "North" with area "Bay" (id 42) gives "NorthBay" and
            // 42; otherwise the city's own name and id are returned.
            if (null != subRegion) {
                regionName = currentRegion.getName() + subRegion.getName();
                regionId = subRegion.getId();
            } else {
                regionName = currentRegion.getName();
                regionId = currentRegion.getId();
            }
            ELog.d(TAG, "regionName = " + regionName + ", regionId = " + regionId);

            Intent intent = new Intent();
            intent.putExtra(KEY_REGION_NAME, regionName);
            intent.putExtra(KEY_REGION_ID, regionId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Keeps the first entry whose name equals the located city name, so each list reply can
     * replace locatedRegion; when nothing matches, the previous value stays. With no location
     * known yet, it shows the not-matched text instead, which a later locateResult with a city
     * overwrites.
     */
    private void fillLocate(List<RegionDTO> regionList) {
        if (null == mLocationMsg || null == regionList || null == mLocationMsg.getCity()) {
            tvCurrentLocate.setText(R.string.region_city_not_match);
            return;
        }
        for (RegionDTO regionDTO : regionList) {
            if (null != regionDTO && null != regionDTO.getName() && regionDTO.getName().equals(mLocationMsg.getCity())) {
                locatedRegion = regionDTO;
                break;
            }
        }
    }

    /**
     * A result with a city is matched against the full city list. If that list has not arrived
     * yet, the match happens later in handleRegionResult.
     */
    @Override
    public void locateResult(LocationMsg locationMsg) {
        this.mLocationMsg = locationMsg;
        if (null == mLocationMsg || null == mLocationMsg.getCity()) {
            tvCurrentLocate.setText(R.string.region_locate_fail);
        } else {
            fillLocate(regionList);
            tvCurrentLocate.setText(mLocationMsg.getCity());
        }
    }

    /**
     * On reconnect, location is requested again unless the screen is closing; the region lists are
     * not reloaded.
     */
    private NetHelper.NetStateListener mNetStateListener = new NetHelper.NetStateListener() {
        @Override
        public void onStateChange(boolean isConnected) {
            if (isConnected && !isFinishing()) {
                restart();
            }
        }
    };

    private void restart() {
        // The old location is cleared first, so a list reply that arrives before the new fix shows
        // the not-matched text instead of matching stale data.
        mLocationMsg = null;
        mMapHelper.locate(this);
        tvCurrentLocate.setText(R.string.locating);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only replies from RegionSubActivity are handled. RESULT_OK with data records the area
        // and returns city plus area. RESULT_OK without data, which RegionSubActivity sends when
        // left with back, keeps this screen open. Any other result returns the city alone.
        if (REQUEST_CODE_SUB_REGION == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    subRegion = new RegionDTO();
                    // The keys are literals and must stay equal to
                    // RegionSubActivity.KEY_SUB_REGION_NAME and KEY_SUB_REGION_ID.
                    subRegion.setName(data.getExtras().getString("sub_region_name"));
                    subRegion.setId(data.getExtras().getLong("sub_region_id"));
                    returnRegion();
                }
            } else {
                returnRegion();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    };

}
