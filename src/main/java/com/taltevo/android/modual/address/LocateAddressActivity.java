/*
 * Shows a map on which one address, held in mAddress, is chosen or viewed, and hands the chosen
 * address back by posting it on the default EventBus when the confirm menu item is picked. Launch
 * arguments from buildBundle and actionActivity seed mAddress; after the network and GPS checks,
 * initLocate asks MapHelper for a fix, and locateResult either reverse-geocodes the passed-in
 * coordinates or fills mAddress from the device position. Map taps, POI taps and search-list picks
 * all overwrite the same mAddress and refresh the info panel through showAddressInfo. Typing runs
 * paged POI searches around mAddress; results arrive in showPoiMsgList and feed mAdapter, whose
 * footer row asks for the next page. In read-only mode, search, map picking and name editing are
 * never wired up.
 */
package com.taltevo.android.modual.address;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.modual.address.model.Address;
import com.taltevo.android.sdk.map.GeoResultListener;
import com.taltevo.android.sdk.map.GeoResultMsg;
import com.taltevo.android.sdk.map.LocateResultListener;
import com.taltevo.android.sdk.map.LocationMsg;
import com.taltevo.android.sdk.map.MapHelper;
import com.taltevo.android.sdk.map.MyMapView;
import com.taltevo.android.sdk.map.PoiMsg;
import com.taltevo.android.sdk.map.PoiResultMsg;
import com.taltevo.android.sdk.map.PoiSearchResultListener;
import com.taltevo.android.sdk.map.ReverseGeoResultMsg;
import com.taltevo.android.sdk.widget.LoadingFooter;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.dialog.ZlInputDialog;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.StaticUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Use cases:
 * 1.query;
 * 2.input -> map
 * 3.set address
 */
public class LocateAddressActivity extends BaseFragmentActivity implements LocateResultListener {
    private static final String TAG = LocateAddressActivity.class.getSimpleName();

    /**
     * Keys of the launch Bundle, written by buildBundle and actionActivity and read back by
     * parseArgument.
     */
    private static final String KEY_CITY = "key_city";
    private static final String KEY_NAME = "key_name";
    private static final String KEY_LATITUDE = "key_latitude";
    private static final String KEY_LONGITUDE = "key_longitude";
    /**
     * Only actionActivity writes this key, so the mode always comes from its isOnlyRead argument
     * and never from buildBundle.
     */
    private static final String KEY_ONLY_READ = "key_only_read";

    /**
     * The map wrapper; mMapView, mBaiduMap and mBtnRelocate are all taken from it in initViews
     * rather than from the layout.
     */
    private MyMapView mMyMapView;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private Button mBtnRelocate;
    private ImageView mIvBack;

    /** search */
    private LinearLayout mLinearSearchContainer;
    private Toolbar mToolbar;
    private SearchView mSvSearchView;
    private EditText mEtSearchKeyword;

    /** separate container & on blur.*/
    private LinearLayout mLinearContainer;
    private FrameLayout mFrameSearchBar;
    private RelativeLayout mRelativeOnblur;
    private TextView mTvSearchStart;

    private FrameLayout mFrameContent;
    private ListView mListView;
    private TextView mTvWithoutResult;

    private RelativeLayout mRelativeAddressInfo;
    private TextView mTvAddressInfoName;
    private TextView mTvAddressInfoDetail;


    /**
     * POI results gathered across every page of the current keyword; cleared by search, by an
     * empty result and by hideListView.
     */
    private List<PoiMsg> mPoiMsgList = new ArrayList<>();
    /**
     * Next page to request: reset to 1 by search and raised by one after each non-empty page.
     */
    private int mPageNum = 1;
    /**
     * Set by search and cleared at the end of showPoiMsgList; while it is true, typing starts no
     * new request, and the keyword check in showPoiMsgList catches text typed meanwhile.
     */
    private boolean isSearching;
    /**
     * Keyword of the request in flight, reused for paging, for spotting stale results and for
     * highlighting matches in the rows.
     */
    private String mCurrentSearchKeyword;

    private MapHelper mMapHelper;



    /**
     * One footer view shared by the list; its state (Idle, Loading, TheEnd) decides whether
     * showing the footer fetches another page.
     */
    private LoadingFooter mLoadingFooter;

    /**
     * Set in parseArgument, which runs before initViews and initListener use it.
     */
    private LocateAddressActivity mActivity;
    /**
     * Null until onCreateOptionsMenu runs, which is why showListView and hideListView check it
     * first.
     */
    private MenuItem mConfirm;
    /**
     * The single address being edited and later posted on confirm; every picking path mutates this
     * same object instead of replacing it.
     */
    private Address mAddress;
    /**
     * Last device position from locateResult, compared with the map centre in
     * onMapStatusChangeFinish to decide whether relocating would move the map.
     */
    private double mLatitude;
    private double mLongitude;
    /**
     * True when launch coordinates were given: locateResult then reverse-geocodes those instead of
     * taking the device position, and reverseGeoResult marks them and clears the flag, so later
     * reverse geocodes from taps take the other branch.
     */
    private boolean mIsInitialized;
    private boolean mIsOnlyRead;//only-read


    @Deprecated
    public static Bundle buildBundle(String city, String name) {
        // Passes null coordinates, so parseArgument reads 0 for both and initLocate treats the
        // launch as having no position.
        return buildBundle(city, name, null, null);
    }

    public static Bundle buildBundle(String name, Double latitude, Double longitude) {
        // Same as the four-argument form without a city; a null argument is left out, so
        // parseArgument falls back to "" for text and 0 for coordinates.
        Bundle bundle = new Bundle();
        if (name != null) {
            bundle.putString(KEY_NAME, name);
        }
        if (latitude != null) {
            bundle.putDouble(KEY_LATITUDE, latitude);
        }
        if (longitude != null) {
            bundle.putDouble(KEY_LONGITUDE, longitude);
        }
        return bundle;
    }

    public static Bundle buildBundle(String city, String name, Double latitude, Double longitude) {
        // Each null argument is simply not stored, letting parseArgument apply its defaults.
        Bundle bundle = new Bundle();
        if (city != null) {
            bundle.putString(KEY_CITY, city);
        }
        if (name != null) {
            bundle.putString(KEY_NAME, name);
        }
        if (latitude != null) {
            bundle.putDouble(KEY_LATITUDE, latitude);
        }
        if (longitude != null) {
            bundle.putDouble(KEY_LONGITUDE, longitude);
        }
        return bundle;
    }

    public static void actionActivity(Activity activity, Bundle bundle, boolean isOnlyRead) {
        // Does nothing when either argument is null; KEY_ONLY_READ is written into the caller's
        // own bundle before it is copied into the intent.
        if (null != activity && null != bundle) {
            Intent intent = new Intent(activity, LocateAddressActivity.class);
            bundle.putBoolean(KEY_ONLY_READ, isOnlyRead);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    public static void actionActivity(Activity activity, Bundle bundle) {
        // This overload opens the screen read-only.
        actionActivity(activity, bundle, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to run before the window flags, setContentView and initialize, since mIsOnlyRead and
        // mActivity are read there.
        parseArgument();//get arguments

        if (mIsOnlyRead) {
            // The translucent status bar in read-only mode is why initViews pushes the back button
            // down by the status bar height.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        setContentView(R.layout.activity_locate_address);

        // Order matters: listeners need the views and create mMapHelper, and initData may call
        // initLocate, which uses mMapHelper.
        initialize();

    }

    private void initialize() {
        initViews();
        initListener();
        initData();
    }

    private void parseArgument() {
        mActivity = this;
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Missing keys give "" and 0; the detail text always starts empty and is filled later
            // by reverse geocoding. Without extras mIsOnlyRead stays false, so the screen opens in
            // edit mode.
            mAddress = new Address(//
                    bundle.getString(KEY_CITY, ""), //
                    bundle.getString(KEY_NAME, ""), //
                    "", //
                    bundle.getDouble(KEY_LATITUDE, 0), //
                    bundle.getDouble(KEY_LONGITUDE, 0));
            mIsOnlyRead = bundle.getBoolean(KEY_ONLY_READ, false);
        } else {
            mAddress = new Address();
        }
    }

    private void initViews() {
        mLinearSearchContainer = (LinearLayout) findViewById(R.id.linear_search_container);

        mToolbar = (Toolbar) findViewById(R.id.tb_toolbar);
        mSvSearchView = (SearchView) findViewById(R.id.sv_searchview);

        mLinearContainer = (LinearLayout) findViewById(R.id.linear_container);
        mFrameSearchBar = (FrameLayout) findViewById(R.id.frame_search_bar);
        mRelativeOnblur = (RelativeLayout) findViewById(R.id.relative_onblur);
        mTvSearchStart = (TextView) findViewById(R.id.tv_search_start);

        mFrameContent = (FrameLayout) findViewById(R.id.frame_content);
        mMyMapView = (MyMapView) findViewById(R.id.my_map_view);
        // The map view, map and relocate button are owned by MyMapView and fetched from it.
        mMapView = mMyMapView.getMapView();
        mBaiduMap = mMyMapView.getMap();
        mBtnRelocate = mMyMapView.getRelocateBtn();
        mListView = (ListView) findViewById(R.id.list_view);
        mTvWithoutResult = (TextView) findViewById(R.id.tv_without_result);
        mIvBack = (ImageView) findViewById(R.id.iv_back);

        mRelativeAddressInfo = (RelativeLayout) findViewById(R.id.relative_address_info);
        mTvAddressInfoName = (TextView) findViewById(R.id.tv_address_info_name);
        mTvAddressInfoDetail = (TextView) findViewById(R.id.tv_address_info_detail);

        mLoadingFooter = new LoadingFooter(mActivity);

        // Read-only layout: no search bar, a floating back button instead of the toolbar, and no
        // edit icon beside the name.
        if (mIsOnlyRead) {
            mFrameSearchBar.setVisibility(View.GONE);
            mIvBack.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mIvBack.getLayoutParams();
            int marginLeft = StaticUtils.dpToPixel(8);
            // The top margin clears the translucent status bar plus the 8dp gap; for example, a
            // 72px status bar and an 8dp margin of 24px give a top margin of 96px.
            layoutParams.setMargins(marginLeft, DensityUtils.getStatusBarHeight(mActivity) + marginLeft, 0, 0);
            mIvBack.setLayoutParams(layoutParams);
            mTvAddressInfoName.setCompoundDrawables(null, null, null, null);
        }

        initSupportActionBar();

    }

    private void initSupportActionBar() {
        // Only in edit mode does the toolbar become the action bar, which is what makes the
        // options menu and its confirm item appear.
        if (mIsOnlyRead) {
            mLinearSearchContainer.setVisibility(View.GONE);
        } else {
            setSupportActionBar(mToolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // Expanding the view and then clearing focus keeps the keyboard from opening when the
        // screen starts.
        mSvSearchView.setIconified(false);
        mSvSearchView.setQueryHint("搜索");
        mSvSearchView.clearFocus();


        // Reaches the SearchView's inner text field by the support library id, so the IME action,
        // text style and text watcher apply to it directly.
        mEtSearchKeyword = (EditText)mSvSearchView.findViewById(R.id.search_src_text);
        mEtSearchKeyword.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//set action.
        mEtSearchKeyword.setTextSize(16.0F);
        mEtSearchKeyword.setTextColor(getResources().getColor(R.color.sdk_color_008));

    }

    private void initListener() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation first leaves search mode if the list is open; only otherwise does it
                // hide the keyboard and finish.
                if (mListView.getVisibility() == View.VISIBLE) {
                    hideListView();
                } else {
                    hideInputWindow();
                    finish();
                }
            }
        });

        // mMapHelper exists only from here on; the lifecycle methods check it for null for that
        // reason.
        mMapHelper = new MapHelper(mActivity);

        // Relocating reuses the current mIsInitialized value; once reverseGeoResult has cleared
        // it, a relocate in edit mode overwrites mAddress with the device position.
        mBtnRelocate.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                mMapHelper.locateOnMap(mMyMapView, mActivity);
            }
        });

        mRelativeAddressInfo.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                // Tapping the info panel re-marks and recentres on mAddress without changing it.
                mMapHelper.addInfoWindowOnMap(mMyMapView, mAddress.getLatitude(), mAddress.getLongitude(), true);

                LatLng latlng = new LatLng(mAddress.getLatitude(), mAddress.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
                mBaiduMap.animateMapStatus(u);
            }
        });

        mMapHelper.setGeoResultListener(new GeoResultListener() {

            @Override
            public void geoResult(GeoResultMsg geoResultMsg) {

            }

            @Override
            public void reverseGeoResult(ReverseGeoResultMsg reverseGeoResultMsg) {
                hideProgress();
                // First result after initLocate with launch coordinates: keeps the launch name,
                // city and coordinates, fills only the detail text ("" for a null result), marks
                // the point, then clears the flag so later taps go to the else branch.
                if (mIsInitialized) {
                    mAddress.setAddress(reverseGeoResultMsg == null ? "" : reverseGeoResultMsg.getAddress());
                    markAddress(mAddress);
                    mIsInitialized = false;
                } else {
                    // Result of a map tap: city, detail and coordinates come from the geocoder.
                    // The street replaces the name only when it is empty, which after onMapClick
                    // it always is, while a POI tap keeps the POI name. A null result leaves
                    // mAddress and the panel as they were.
                    if (null != reverseGeoResultMsg) {
                        ReverseGeoResultMsg.AddressComponent addressComponent = reverseGeoResultMsg.getAddressComponent();
                        mAddress.setCityName(addressComponent.city);
                        if (TextUtils.isEmpty(mAddress.getName())) {
                            mAddress.setName(addressComponent.street);
                        }
                        mAddress.setAddress(reverseGeoResultMsg.getAddress());
                        mAddress.setLatitude(reverseGeoResultMsg.getLatitude());
                        mAddress.setLongitude(reverseGeoResultMsg.getLongitude());

                        showAddressInfo(mAddress);
                    }
                }
            }

            @Override
            public void emptyResult() {
                // Handled as a search with no hits, which also clears isSearching.
                showPoiMsgList(null);
            }
        });

        if (!mIsOnlyRead) {//if onlyRead,do not need records all actions.
            mMapHelper.setPoiSearchResultListener(new PoiSearchResultListener() {

                @Override
                public void poiSearchResult(PoiResultMsg poiResultMsg) {
                    showPoiMsgList(poiResultMsg);
                }
            });

            // Map taps pick a new address in two steps: marker and name now, then city, detail and
            // coordinates when reverseGeoResult arrives.
            mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

                @Override
                public boolean onMapPoiClick(MapPoi mapPoi) {
                    if (null != mMapHelper && null != mapPoi) {
                        LatLng latLng = mapPoi.getPosition();
                        mMapHelper.addInfoWindowOnMap(mMyMapView, latLng.latitude, latLng.longitude, true);
                        mAddress.setName(mapPoi.getName());
                        //reverse geo code.
                        mMapHelper.reverseGeoCode(latLng.latitude, latLng.longitude);
                        mMyMapView.setRelocateEnable(true);
                    }
                    return false;
                }

                @Override
                public void onMapClick(LatLng latLng) {
                    if (null != mMapHelper) {
                        mMapHelper.addInfoWindowOnMap(mMyMapView, latLng.latitude, latLng.longitude, true);
                        // Clearing the name lets reverseGeoResult fill it with the street name.
                        mAddress.setName("");
                        //reverse geo code.
                        mMapHelper.reverseGeoCode(latLng.latitude, latLng.longitude);
                        mMyMapView.setRelocateEnable(true);
                    }
                }
            });

            mRelativeOnblur.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View view) {
                    // Tapping the blurred search bar switches to search mode.
                    showListView();
                }
            });

            mTvAddressInfoName.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View view) {
                    String hint = getString(R.string.map_dialog_address_edit);
                    // The dialog edits only the name; detail and coordinates stay as they are.
                    new ZlInputDialog(LocateAddressActivity.this).setTitle(hint).setHint(hint).setContent(mAddress.getName()).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.button_confirm, new ZlInputDialog.OnButtonClickListener() {
                        @Override
                        public void onClick(ZlInputDialog dialog, int which) {
                            mAddress.setName(dialog.getContent());
                            mTvAddressInfoName.setText(dialog.getContent());
                        }
                    }).show();
                }
            });
        } else {
            // Read-only mode has no action bar, so the floating image is the way back.
            mIvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        //监听mapview的状态改变
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            /**
             * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
             * @param mapStatus 地图状态改变开始时的地图状态
             */
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            /**
             * 地图状态变化中
             * @param mapStatus 当前地图状态
             */
            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            /**
             * 地图状态改变结束
             * @param mapStatus 地图状态改变结束后的地图状态
             */
            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Compares the map centre with the last device position rounded to four decimals;
                // for example 31.23041 and 31.23039 both format as "31.2304", so the map counts as
                // already on the device position and relocate is disabled.
                LatLng center = mapStatus.bound.getCenter();
                DecimalFormat df = new DecimalFormat("#.0000");
                if (df.format(center.latitude).equals(df.format(mLatitude)) && df.format(center.longitude).equals(
                        df.format(mLongitude))) {
                    mMyMapView.setRelocateEnable(false);
                } else {
                    mMyMapView.setRelocateEnable(true);
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond the list size are the footer row that getCount adds, so a
                // tap there is ignored.
                if (position >= mPoiMsgList.size()) {
                    return;
                }
                PoiMsg item = (PoiMsg) mAdapter.getItem(position);
                String city = item.getCity();
                String name = item.getName();
                String address = item.getAddress();
                double latitude = item.getLatitude();
                double longitude = item.getLongitude();
                // Every field is copied from the POI, so the choice replaces the previous address
                // entirely.
                mAddress.setCityName(city);
                mAddress.setName(name);
                mAddress.setAddress(address);
                mAddress.setLatitude(latitude);
                mAddress.setLongitude(longitude);

                showAddressInfo(mAddress);
                //add info window
                mMapHelper.addInfoWindowOnMap(mMyMapView, latitude, longitude, true);

                LatLng latlng = new LatLng(latitude, longitude);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
                mBaiduMap.animateMapStatus(u);
                // Called last because hideListView clears mPoiMsgList and the search text, and
                // shows the panel only when name and detail are both set.
                hideListView();
            }
        });

        mEtSearchKeyword.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text, such as the clear done by hideListView, starts nothing; a change
                // during a running search is caught later by the keyword check in showPoiMsgList.
                if (s.length() == 0 || isSearching) {
                    return;
                }

                synchronized (this) {
                    if (!isSearching) {
                        search();
                    }
                }
            }
        });

    }

    private void search() {
        // Stays true until showPoiMsgList handles the reply, blocking further text-triggered
        // searches.
        isSearching = true;
        mCurrentSearchKeyword = mEtSearchKeyword.getText().toString();
        mPageNum = 1;
        mLoadingFooter.setState(LoadingFooter.State.Idle);
        // Earlier results and footer state are dropped so page 1 of the new keyword starts from an
        // empty list.
        mPoiMsgList.clear();
        mAdapter.notifyDataSetChanged();

        // The search is centred on mAddress, so results depend on the point chosen at that moment.
        mMapHelper.poiSearch(mAddress.getLatitude(), mAddress.getLongitude(), mCurrentSearchKeyword, mPageNum);
    }

    /**
     * A null argument means no hits; it comes from emptyResult or from the empty-page branch
     * below.
     */
    private synchronized void showPoiMsgList(PoiResultMsg poiResultMsg) {
        if (null != poiResultMsg) {
            mTvWithoutResult.setVisibility(View.GONE);
            // The text changed while the request ran, so these results are thrown away and page 1
            // of the new text is requested.
            if (!mEtSearchKeyword.getText().toString().equals(mCurrentSearchKeyword)) {
                search();//start search
                return;
            } else {

                List<PoiMsg> poiMsgList = poiResultMsg.getPoiInfoList();

                mListView.setBackgroundColor(getResources().getColor(R.color.sdk_color_white));

                if (null != poiMsgList && poiMsgList.size() > 0) {
                    // A non-empty page is appended and the page number advanced; for example page
                    // 1 arriving with mPageNum 1 leaves it at 2, which the next footer fetch
                    // requests. Idle lets that footer fetch happen.
                    ++mPageNum;
                    mPoiMsgList.addAll(poiMsgList);
                    mLoadingFooter.setState(LoadingFooter.State.Idle);
                } else {
                    // An empty page with nothing collected falls into the no-hit branch; either
                    // way TheEnd stops further footer fetches.
                    if (mPoiMsgList.size() <= 0) {
                        showPoiMsgList(null);
                    }
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                }
                mAdapter.notifyDataSetChanged();
            }

        } else {
            int visibility = mListView.getVisibility();
            // The no-result text is shown only while the list is open, so a late reply cannot show
            // it over the map.
            if (visibility == View.VISIBLE) {
                mTvWithoutResult.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
            }

            mPoiMsgList.clear();
            mAdapter.notifyDataSetChanged();
            mListView.setBackgroundColor(getResources().getColor(R.color.sdk_color_003));
        }
        // This is reached for every result, null and empty included, unless a new search was just
        // started above, so the next keystroke can start a search again.
        isSearching = false;
    }

    private void markAddress(Address address) {
        // Used for the launch address after its reverse geocode: marker, recentre, zoom level 15,
        // then the panel.
        mMapHelper.addInfoWindowOnMap(mMyMapView, address.getLatitude(), address.getLongitude(), true);//用户当前的地址，标识

        LatLng latlng = new LatLng(address.getLatitude(), address.getLongitude());
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(latlng);
        mBaiduMap.animateMapStatus(u);

        mMapHelper.setMapScale(mMyMapView, 15.0F);

        showAddressInfo(address);
    }

    private void showAddressInfo(Address address) {
        // The panel appears only when name and detail are both non-empty; otherwise it is hidden
        // and emptied.
        if (address == null || TextUtils.isEmpty(address.getName()) || TextUtils.isEmpty(address.getAddress())) {
            mRelativeAddressInfo.setVisibility(View.GONE);
            mTvAddressInfoName.setText("");
            mTvAddressInfoDetail.setText("");
        } else {
            mTvAddressInfoName.setText(address.getName());
            mTvAddressInfoDetail.setText(address.getAddress());
            // While the list is open the panel stays hidden; hideListView shows it again on exit.
            if (mListView.getVisibility() != View.VISIBLE) {
                mRelativeAddressInfo.setVisibility(View.VISIBLE);
            }

            // Edit mode adds an edit icon to the name, matching the name-editing click listener
            // set only in that mode.
            if (!mIsOnlyRead) {
                Drawable drawable = getResources().getDrawable(R.drawable.edit_orage);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTvAddressInfoName.setCompoundDrawables(null, null, drawable, null);
            }

        }
    }

    private void showListView() {
        // Search mode: confirm and search bar hidden, list shown over the map with a
        // half-transparent background, panel hidden, keyboard opened on the search field.
        mSvSearchView.onActionViewExpanded();//expand
        mSvSearchView.setVisibility(View.VISIBLE);

        if (mConfirm != null) {
            mConfirm.setVisible(false);
        }

        mFrameSearchBar.setVisibility(View.GONE);

        mListView.setVisibility(View.VISIBLE);
        mListView.setBackgroundColor(getResources().getColor(R.color.bg_half_transparent));
        mRelativeAddressInfo.setVisibility(View.GONE);

        mEtSearchKeyword.requestFocus();
        showInputWindow();

    }

    private void hideListView() {
        // The list is hidden below, so the adapter is not refreshed here; the next search notifies
        // it.
        mPoiMsgList.clear();

        if (!TextUtils.isEmpty(mAddress.getName()) && !TextUtils.isEmpty(mAddress.getAddress())) {
            mRelativeAddressInfo.setVisibility(View.VISIBLE);
        }

        mListView.setVisibility(View.GONE);
        mFrameSearchBar.setVisibility(View.VISIBLE);
        mSvSearchView.setVisibility(View.GONE);

        if (mConfirm != null) {
            mConfirm.setVisible(true);
        }

        mTvWithoutResult.setVisibility(View.GONE);
        // This clear fires afterTextChanged with empty text, which starts no search.
        mEtSearchKeyword.setText("");

        hideInputWindow();
    }

    private void initData() {
        mLoadingFooter.setTheEndHint("已经到底了");
        mMapView.showZoomControls(false);
        // The adapter is set here, after the listeners, so its first rows are drawn with
        // mMapHelper already created.
        mListView.setAdapter(mAdapter);

        boolean isNetworkConnected = NetHelper.isNetworkConnected(mActivity);
        // With no network only a toast is shown and no location is requested.
        if (!isNetworkConnected) {
            ToastManager.show(mActivity, "请检查您的网络是否正常");
        } else {
            //判断是否打开了gps
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!enabled) {
                // With GPS off, "not now" still starts locating, while the settings button only
                // opens settings and does not locate.
                final AlertDialog alertDialog = new AlertDialog. Builder(mActivity). setTitle("定位服务未开启"). setMessage("请在系统里设置").
                        setNegativeButton("暂不", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                initLocate();
                            }
                        }).
                        setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Tries the location settings screen first and falls back to the
                                // general settings screen; a failure of the fallback is ignored.
                                try {
                                    startActivity(intent);
                                } catch(ActivityNotFoundException ex) {
                                    intent.setAction(Settings.ACTION_SETTINGS);
                                    try {
                                        startActivity(intent);
                                    } catch (Exception e) {
                                    }

                                }
                            }
                        }).create();
                alertDialog. show();
            } else {
                initLocate();
            }
        }

    }

    public void initLocate() {
        // The progress shown here is hidden by locateResult on every result type and again by
        // reverseGeoResult.
        showProgress("正在定位");

        // Exactly 0 for both coordinates counts as no launch position, so an address at 0,0 is
        // treated as none.
        if (mAddress.getLatitude() == 0 && mAddress.getLongitude() == 0) {
            mIsInitialized = false;
        } else {
            mIsInitialized = true;
        }

        mMapHelper.locateOnMap(mMyMapView, mActivity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_locate_address, menu);
        // Kept so the confirm item can be hidden while the list is open and shown again when it
        // closes.
        mConfirm = menu.findItem(R.id.menu_locate_address_ok);

        if (mListView.getVisibility() == View.VISIBLE) {
            mConfirm.setVisible(false);
        } else {
            mConfirm.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_locate_address_ok:
                // Posts the live mAddress object itself, so subscribers get the same instance this
                // screen mutated.
                EventBus.getDefault().post(mAddress);
                finish();
                break;
        }
        return super.onOptionsItemMildSelected(item);
    }

    private void hideInputWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Both keyboard helpers work on the search field, the only text input here.
        imm.hideSoftInputFromWindow(mEtSearchKeyword.getWindowToken(), 0);
    }

    private void showInputWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEtSearchKeyword, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void locateResult(LocationMsg locationMsg) {
        int locateType = locationMsg.getLocateType();
        // 61: gps, 161: network, 66: offline location succeeded
        if (locateType != 61
                && locateType != 161
                && locateType != 66) {
            // Any other code leaves mAddress and the stored device position untouched.
            ToastManager.show(mActivity, "暂时无法取得定位,请稍后重试");
            hideProgress();
        } else {//locate success
            if (mIsInitialized) {
                // Launch coordinates win over the device fix; the address is finished in
                // reverseGeoResult.
                mMapHelper.reverseGeoCode(mAddress.getLatitude(), mAddress.getLongitude());
            } else {
                if (null != locationMsg) {
                    // Read-only mode never replaces the passed-in address with the device
                    // position.
                    if (!mIsOnlyRead) {
                        mAddress.setCityName(locationMsg.getCity());
                        mAddress.setName(locationMsg.getPoiName());
                        mAddress.setAddress(locationMsg.getAddress());
                        mAddress.setLatitude(locationMsg.getLatitude());
                        mAddress.setLongitude(locationMsg.getLongitude());

                        // Earlier markers are removed so only the new device position is marked.
                        mBaiduMap.clear();

                        mMapHelper.addInfoWindowOnMap(mMyMapView, mAddress.getLatitude(), mAddress.getLongitude(), true);
                        showAddressInfo(mAddress);
                    }
                }
            }

            // The map now sits on the device position, so relocate is disabled and the position
            // stored for onMapStatusChangeFinish.
            mMyMapView.setRelocateEnable(false);
            mLatitude = locationMsg.getLatitude();
            mLongitude = locationMsg.getLongitude();

            hideProgress();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapHelper != null) {
            // The map helper follows the activity lifecycle; onStop pauses it too, and onDestroy
            // releases it before the activity is torn down.
            mMapHelper.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapHelper != null) {
            mMapHelper.onPause();
        }
    }

    @Override
    protected void onStop() {
        if (mMapHelper != null) {
            mMapHelper.onPause();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mMapHelper != null) {
            mMapHelper.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves search mode, like the toolbar navigation, but does not hide the
        // keyboard itself.
        if (mListView.getVisibility() == View.VISIBLE) {
            hideListView();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * List of POI rows plus one footer row that pages through results.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            int count = mPoiMsgList.size();
            // One extra footer row when there are results; for example 10 POIs give 11 rows,
            // positions 0 to 9 being items and 10 the footer. No results means no footer and so no
            // paging.
            return count <= 0 ? 0 : (count + 1);
        }

        @Override
        public PoiMsg getItem(int position) {
            return mPoiMsgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                if (getItemViewType(position) == 0) {
                    convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_locate_address, null);
                    viewHolder = new ViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    convertView = mLoadingFooter.getView();//share listview footer,so need replace view.
                }
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            if (getItemViewType(position) == 0) {
                PoiMsg item = getItem(position);
                viewHolder.bindData(item, mCurrentSearchKeyword);
            } else {
                // Drawing the footer while Idle marks it Loading and requests page mPageNum, so
                // reaching the end of the list loads more; the reply comes back through
                // showPoiMsgList, which sets Idle or TheEnd.
                if (mLoadingFooter.getState().equals(LoadingFooter.State.Idle)) {
                    mLoadingFooter.setState(LoadingFooter.State.Loading);
                    mMapHelper.poiSearch(mAddress.getLatitude(), mAddress.getLongitude(), mCurrentSearchKeyword, mPageNum);
                }
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep footer and item views in separate recycle pools, so an item row
            // is never handed the footer view.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is the footer; with 11 rows, position 10 is type 1 and
            // positions 0 to 9 are type 0.
            return position >= (getCount()-1) ? 1 : 0;// type:0-common item,1-footer
        }

        public void setLoadingFooterState(LoadingFooter.State state) {
            mLoadingFooter.setState(state);
        }
    };

    /**
     * Caches the two text views of an item row so recycled rows skip the lookups.
     */
    private static class ViewHolder {
        private TextView mTvAddressName;
        private TextView mTvAddressDetail;
        private View mRoot;

        public ViewHolder(View view) {
            mRoot = view;
            mTvAddressName = (TextView) mRoot.findViewById(R.id.tv_address_name);
            mTvAddressDetail = (TextView) mRoot.findViewById(R.id.tv_address_detail);
        }

        public void bindData(PoiMsg item, String keyword) {
            // Every literal, case-sensitive occurrence of the keyword in name and detail is
            // wrapped in a coloured font tag and rendered through Html.fromHtml.
            String name = item.getName();
            mTvAddressName.setText(Html.fromHtml(name.replace(keyword, "<font color=\"#f58f3e\">" + keyword + "</font>")));

            String address = item.getAddress();
            mTvAddressDetail.setText(Html.fromHtml(address.replace(keyword, "<font color=\"#f58f3e\">" + keyword + "</font>")));
        }
    }
}
