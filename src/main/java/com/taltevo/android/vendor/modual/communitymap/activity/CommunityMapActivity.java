/*
 * Shows a park map on a Baidu MapView, with a slide-up panel whose collapsed card shows the
 * selected place's name and address and whose expanded area hosts a detail fragment. Init data is
 * read from CommunityMapCache under a key from mParkMapHandler.getApiKey and drawn at once, then,
 * when no "json" extra is present, requested over the network; the response is drawn again only if
 * its JSON differs from the cached copy. With a "json" search result, initMap places markers for
 * that result; without one, it stores building polygons and hit-tests map taps against them.
 * Request results return through mParkMapHandler to onRequestComplete, and the fields title,
 * tempId, shopNo, markers and mMarker are shared by the click handlers and the panel listeners
 * they register.
 */
package com.taltevo.android.vendor.modual.communitymap.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapClickListener;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.GroundOverlayOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.ui.WebViewFragment;
import com.taltevo.android.cache.CommunityMapCache;
import com.taltevo.android.core.threadpool.Future;
import com.taltevo.android.core.threadpool.FutureListener;
import com.taltevo.android.core.threadpool.ThreadPool;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.gallery.ImageLoader;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.sdk.widget.slidinguppanel.SlidingUpPanelLayout;
import com.taltevo.android.sdk.widget.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.taltevo.android.sdk.widget.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.communitymap.CommunityParkUtil;
import com.taltevo.android.vendor.modual.communitymap.ParkMapHandler;
import com.taltevo.android.vendor.modual.communitymap.fragment.BuildingDetailFragment;
import com.taltevo.android.vendor.modual.communitymap.fragment.OrganizationDetailFragment;
import com.taltevo.android.vendor.modual.communitymap.fragment.ShopDetailFragment;
import com.taltevo.android.vendor.modual.communitymap.model.SearchResultDTO;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.address.ApartmentDTO;
import com.taltevo.rest.community_map.CommunityMapBuildingDTO;
import com.taltevo.rest.community_map.CommunityMapBuildingDetailDTO;
import com.taltevo.rest.community_map.CommunityMapBuildingGeoDTO;
import com.taltevo.rest.community_map.CommunityMapGeoType;
import com.taltevo.rest.community_map.CommunityMapInitDataDTO;
import com.taltevo.rest.community_map.CommunityMapOrganizationDTO;
import com.taltevo.rest.community_map.CommunityMapSearchContentType;
import com.taltevo.rest.community_map.CommunityMapShopDTO;
import com.taltevo.rest.community_map.CommunityMapShopFlag;
import com.taltevo.rest.community_map.GetCommunityMapBuildingDetailByIdRestResponse;
import com.taltevo.rest.community_map.GetCommunityMapInitDataRestResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

@Router(value = {"community-map/main"}, stringParams = "displayName")
public class CommunityMapActivity extends BaseFragmentActivity implements OnMarkerClickListener {

    // Pin icon given to every marker created here before some are switched to the pressed
    // drawable; it is recycled in onDestroy, so no marker may be built from it after that.
    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.drawable.map_pin_btn_normal);
    // Image stretched over the park bounds as a ground overlay: fully opaque in initMap and at 0.7
    // transparency in saveOutImage. It is also recycled in onDestroy.
    BitmapDescriptor bdGround = BitmapDescriptorFactory
            .fromResource(R.drawable.map_android);
    private final static String TAG = "aaa";
    // The single marker placed by the map-tap handler; each new hit removes the previous one
    // first, so at most one tap marker exists. The locals named mMarker inside initMap are
    // separate variables that shadow this field.
    private Marker mMarker;

    private FragmentManager mFm;
    private File mDir;
    private ImageLoader mImageLoader;
    // Shared selection title. The panel listeners read it when the panel expands, not when they
    // are registered, so they see whatever value was assigned last, possibly by a later click or
    // by onRequestComplete.
    private String title = "";

    // Cache key for the init data. onCreate builds it from the token, VERSION_NAME and the GAO_DE
    // code.
    private String mApiKey;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    // Park rectangle in converted map coordinates, assigned by initMap; saveOutImage reads it, so
    // it stays null until initMap has run at least once.
    private LatLngBounds bounds;

    // Building to converted polygon vertices, filled in polygon mode and read by the map-tap hit
    // test. HashMap iteration order is unspecified, so when polygons overlap, which building a tap
    // selects is not fixed.
    private HashMap<CommunityMapBuildingDTO, List<LatLng>> points = new HashMap<>();
    // Init data loaded from CommunityMapCache; onRequestComplete compares it with mNetworkDTO to
    // decide whether to redraw.
    private CommunityMapInitDataDTO mCacheDTO;
    // Init data from the latest network response.
    private CommunityMapInitDataDTO mNetworkDTO;

    // Starts the map in search-result mode: the presence of the "json" extra makes onCreate skip
    // the init request and makes initMap and onMarkerClick take their search branches. With
    // FLAG_ACTIVITY_SINGLE_TOP, an instance already at the top of the task is reused rather than a
    // new one created.
    public static void actionActivity(Context context, String data){
        Intent intent = new Intent(context, CommunityMapActivity.class);
        intent.putExtra("json", data);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    // Bridges the park-map requests to this activity: call sends each request through
    // executeRequest, onComplete forwards results to onRequestComplete, and the progress and
    // result hooks do nothing.
    private ParkMapHandler mParkMapHandler = new ParkMapHandler(this) {
        @Override
        public void call(Request request) {
            CommunityMapActivity.this.executeRequest(request);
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

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            // When a request ends in QUIT while the device is offline, the cache is read again
            // with the same key arguments as in onCreate and drawn if present. If the cache is
            // empty, nothing is drawn.
            switch (state) {
                case QUIT:
                    if(!TaltevoApp.getNetHelper().isConnected()){
                        mCacheDTO = CommunityMapCache.get(CommunityMapActivity.this, mParkMapHandler.getApiKey(SceneHelper.getToken(), BuildConfig.VERSION_NAME, CommunityMapGeoType.GAO_DE.getCode()));
                        if (mCacheDTO != null) {
                            initMap(mCacheDTO);
                        }
                    }
                    break;
            }
        }
    };

    private SearchResultDTO mSearchResultDTO;
    String address = "";
    private SlidingUpPanelLayout mLayout;

    // Order matters here: mSearchResultDTO must be parsed before the cached data is drawn, because
    // initMap reads it to choose between search mode and polygon mode.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_map);
        mFm = getSupportFragmentManager();
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Tapping the faded area over the map collapses the panel back to the card.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.setPanelState(PanelState.COLLAPSED);
            }
        });

        // A non-empty title is saved under "community_map_display_name" so that later launches
        // without one reuse it. Otherwise the saved value is used, or the built-in default when
        // nothing was saved.
        if(!Utils.isNullString(mActionBarTitle)){
            LocalPreferences.saveString(this, "community_map_display_name", mActionBarTitle);
        } else {
            mActionBarTitle = LocalPreferences.getString(this, "community_map_display_name", "园区地图");
        }

        setTitle(mActionBarTitle);

        final Intent intent = getIntent();
        // If the extra exists but is null or empty, mSearchResultDTO stays null. initMap then
        // takes the polygon path, while the check below still skips the init request because the
        // extra is present.
        if (intent.hasExtra("json")) {
            String json = intent.getStringExtra("json");
            if (!Utils.isNullString(json)) {
                mSearchResultDTO = GsonHelper.fromJson(json, SearchResultDTO.class);
            }
        }

        // The cache key is built from the token, VERSION_NAME and the GAO_DE code. The offline fallback
        // in onStateChanged and the init request below use the same arguments, so change all three
        // together or cache reads will miss.
        mApiKey = mParkMapHandler.getApiKey(SceneHelper.getToken(), BuildConfig.VERSION_NAME, CommunityMapGeoType.GAO_DE.getCode());
        // The cache is drawn first so the map appears before the network answers. A later network
        // copy with identical JSON is not drawn again.
        mCacheDTO = CommunityMapCache.get(this, mApiKey);
        if(mCacheDTO != null){
            ELog.d(TAG, "从缓存中读取地图数据");
            initMap(mCacheDTO);
        }

        // The init request is sent only in normal mode. Its response reaches onRequestComplete
        // through the handler's onComplete.
        if (!intent.hasExtra("json")) {
           mParkMapHandler.getCommunityMapInitData(SceneHelper.getToken(), BuildConfig.VERSION_NAME, CommunityMapGeoType.GAO_DE.getCode());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded or anchored panel; only a collapsed or hidden panel
        // lets the activity close.
        if (mLayout != null &&
                (mLayout.getPanelState() == PanelState.EXPANDED || mLayout.getPanelState() == PanelState.ANCHORED)) {
            mLayout.setPanelState(PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    // Shop number whose detail was last loaded into the panel. It starts as "0", so any other
    // non-empty shop number loads on the first expansion, and the same shop is not loaded twice in
    // a row.
    private String shopNo = "0";

    // Highlights the tapped marker, reads the JSON stored under "building" in its extra info,
    // updates the card, and in search mode registers a panel listener that loads the matching
    // detail fragment on expansion. It returns true so the map treats the tap as consumed.
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Other markers are reset only when the list holds more than one. The list is filled only
        // by the ORGANIZATION branch of initMap, so single search markers and the tap marker are
        // not reset here.
        if (CollectionUtils.isNotEmpty(markers)) {
            if (markers.size() != 1) {
                for (Marker m : markers) {
                    if (m != marker) {
                        m.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_btn_normal));
                    }
                }
            }
        }

        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_btn_pressed));
        // Every marker created in this class stores a "building" string, but in SHOP mode that
        // string holds a serialized CommunityMapShopDTO rather than a building.
        Bundle bundle = marker.getExtraInfo();
        final String json = bundle.getString("building");

        // The content type comes from the search result rather than from the marker, so it decides
        // how the marker's JSON is parsed.
        if (getIntent().hasExtra("json")){
            if (mSearchResultDTO != null && !Utils.isNullString(mSearchResultDTO.contentType)) {
                switch (CommunityMapSearchContentType.fromCode(mSearchResultDTO.contentType)) {
                    case BUILDING:
                        // Alias name is preferred over name. If both are empty, title keeps its
                        // earlier value.
                        final CommunityMapBuildingDTO buildingDTO = GsonHelper.fromJson(json, CommunityMapBuildingDTO.class);
                        if (!Utils.isNullString(buildingDTO.getAliasName())) {
                            title = buildingDTO.getAliasName();
                        } else if (!Utils.isNullString(buildingDTO.getName())) {
                            title = buildingDTO.getName();
                        }
                        showDialog(title, buildingDTO.getAddress());
                        mLayout.setPanelState(PanelState.COLLAPSED);
                        // On an expansion reached from DRAGGING, a BuildingDetailFragment is built
                        // from the marker's JSON, with no network request. The tempId check skips
                        // rebuilding the fragment for the building already shown. A drag back to
                        // collapsed restores the card and the activity title.
                        mLayout.addPanelSlideListener(new PanelSlideListener() {
                            @Override
                            public void onPanelSlide(View panel, float slideOffset) {
                            }

                            @Override
                            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                                if(newState == PanelState.EXPANDED){
                                    findViewById(R.id.dialog).setVisibility(View.GONE);
                                    if(previousState == PanelState.DRAGGING && buildingDTO != null
                                            && buildingDTO.getId() != null && !buildingDTO.getId().equals(tempId)){
                                        tempId = buildingDTO.getId();
                                        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, BuildingDetailFragment.newInstance(GsonHelper.toJson(buildingDTO), title)).commitAllowingStateLoss();
                                    }
                                } else if(newState == PanelState.COLLAPSED){
                                    if(previousState == PanelState.DRAGGING) {
                                        findViewById(R.id.dialog).setVisibility(View.VISIBLE);
                                        setTitle(mActionBarTitle);
                                    }
                                }
                             }
                        });
                        break;
                    case ORGANIZATION:
                        // In organization mode, initMap stored building JSON in each marker, so it
                        // is parsed as a building here. The address is the building name followed
                        // directly by the first apartment name: building "A" with apartment "101"
                        // gives "A101".
                        final CommunityMapBuildingDTO buildingDTO1 = GsonHelper.fromJson(json, CommunityMapBuildingDTO.class);
                        String address = "";
                        if (!Utils.isNullString(buildingDTO1.getName())) {
                            address = buildingDTO1.getName();

                            if (CollectionUtils.isNotEmpty(buildingDTO1.getApartments())) {
                                ApartmentDTO apartmentDTO = buildingDTO1.getApartments().get(0);
                                if (!Utils.isNullString(apartmentDTO.getApartmentName())) {
                                    address += apartmentDTO.getApartmentName();
                                }
                            }
                        }

                        // No title is assigned in this branch, so the card shows the current
                        // title, which initMap set to the organization name.
                        showDialog(title, address);
                        mLayout.setPanelState(PanelState.COLLAPSED);
                        mLayout.addPanelSlideListener(new PanelSlideListener() {
                            @Override
                            public void onPanelSlide(View panel, float slideOffset) {
                            }

                            @Override
                            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                                if(newState == PanelState.EXPANDED){
                                    findViewById(R.id.dialog).setVisibility(View.GONE);
                                    // tempId holds the organization id set in initMap and is
                                    // passed as the first argument, with the tapped building's id
                                    // second. There is no check against repeat loads, so each drag
                                    // to expanded replaces the fragment again.
                                    if(previousState == PanelState.DRAGGING && buildingDTO1 != null
                                            && buildingDTO1.getId() != null && tempId != null){

                                        String address = "";
                                        if (CollectionUtils.isNotEmpty(buildingDTO1.getApartments())) {
                                            ApartmentDTO apartmentDTO = buildingDTO1.getApartments().get(0);
                                            if (!Utils.isNullString(apartmentDTO.getApartmentName())) {
                                                address = apartmentDTO.getApartmentName();
                                            }
                                        }

                                        getSupportFragmentManager().beginTransaction().replace(R.id.content_container, OrganizationDetailFragment.newInstance(tempId, buildingDTO1.getId(), address)).commitAllowingStateLoss();
                                    }
                                } else if(newState == PanelState.COLLAPSED){
                                    if(previousState == PanelState.DRAGGING) {
                                        findViewById(R.id.dialog).setVisibility(View.VISIBLE);
                                        setTitle(mActionBarTitle);
                                    }
                                }
                            }
                        });
                        break;
                    case SHOP:
                        // The marker's JSON is a shop here. The card uses the search subject as
                        // its name and lists the buildings with their apartments: buildings A
                        // (apartments 101, 102) and B (none) give "A101，102、B".
                        final CommunityMapShopDTO shopDTO = GsonHelper.fromJson(json, CommunityMapShopDTO.class);
                        if (CollectionUtils.isNotEmpty(shopDTO.getBuildings())) {
                            CommunityMapBuildingDTO shopBuildingDTO = shopDTO.getBuildings().get(0);
                            if (shopBuildingDTO != null) {
                                if (!Utils.isNullString(shopBuildingDTO.getAliasName())) {
                                    title = shopBuildingDTO.getAliasName();
                                } else {
                                    title = shopBuildingDTO.getName();
                                }

                            }

                            List<CommunityMapBuildingDTO> buildings = shopDTO.getBuildings();

                            StringBuilder sb = new StringBuilder();
                            int count = buildings.size();
                            for (int k = 0; k < count; k++) {
                                CommunityMapBuildingDTO building = buildings.get(k);
                                // StringBuilder.append writes the text "null" when a building name
                                // is null.
                                sb.append(building.getName());

                                if (CollectionUtils.isNotEmpty(building.getApartments())) {
                                    List<ApartmentDTO> apartments = building.getApartments();
                                    int len = apartments.size();
                                    for (int j = 0; j < len; j++) {
                                        sb.append(apartments.get(j).getApartmentName());
                                        if (j != len - 1) {
                                            sb.append("，");
                                        }
                                    }
                                }

                                if (k != count - 1) {
                                    sb.append("、");
                                }
                            }

                            showDialog(mSearchResultDTO.subject, sb.toString());
                        }
                        // The panel is collapsed and the listener registered even when the shop
                        // has no buildings and the card was not updated.
                        mLayout.setPanelState(PanelState.COLLAPSED);
                        mLayout.addPanelSlideListener(new PanelSlideListener() {
                            @Override
                            public void onPanelSlide(View panel, float slideOffset) {
                            }

                            @Override
                            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                                if(newState == PanelState.EXPANDED){
                                    findViewById(R.id.dialog).setVisibility(View.GONE);
                                    // The shop detail loads only after a drag, for a non-empty
                                    // shop number different from the last one loaded. shopNo is
                                    // updated before choosing the fragment, so a shop with no
                                    // detail target stays marked as loaded.
                                    if(previousState == PanelState.DRAGGING && !Utils.isNullString(shopDTO.getShopNo()) && !shopNo.equals(shopDTO.getShopNo())){
                                        shopNo = shopDTO.getShopNo();

                                        // Shops flagged NOT_OPEN_IN_BIZ get the native
                                        // ShopDetailFragment, for which the shop number must parse
                                        // as a long (Long.parseLong throws NumberFormatException
                                        // otherwise). Other shops open their web URL in a
                                        // WebViewFragment if one is set.
                                        if(shopDTO.getShopFlag() != null && shopDTO.getShopFlag().byteValue() == CommunityMapShopFlag.NOT_OPEN_IN_BIZ.getCode()
                                                && !Utils.isNullString(shopDTO.getShopNo())) {
                                            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, ShopDetailFragment.newInstance(Long.parseLong(shopDTO.getShopNo()))).commitAllowingStateLoss();
                                        } else {
                                            if(!Utils.isNullString(shopDTO.getAppUserShopUrl())){
                                                getSupportFragmentManager().beginTransaction().replace(R.id.content_container, WebViewFragment.newInstance(shopDTO.getAppUserShopUrl(), null, false)).commitAllowingStateLoss();
                                            }
                                        }
                                    }
                                } else if(newState == PanelState.COLLAPSED){
                                    if(previousState == PanelState.DRAGGING) {
                                        findViewById(R.id.dialog).setVisibility(View.VISIBLE);
                                        setTitle(mActionBarTitle);
                                    }
                                }
                            }
                        });
                        break;
                }
            }

        } else {
            // In normal mode, the tapped marker is the one placed by the map-tap handler, which
            // has already requested the building detail. So this only refreshes the card and
            // tempId, and registers no listener.
            final CommunityMapBuildingDTO buildingDTO = GsonHelper.fromJson(json, CommunityMapBuildingDTO.class);
            if (buildingDTO != null) {
                if (!Utils.isNullString(buildingDTO.getAliasName())) {
                    title = buildingDTO.getAliasName();
                } else if (!Utils.isNullString(buildingDTO.getName())) {
                    title = buildingDTO.getName();
                }

                showDialog(title, buildingDTO.getAddress());
                mLayout.setPanelState(PanelState.COLLAPSED);
                tempId = buildingDTO.getId();
            }
        }

        return true;
    }

    // Markers placed for an organization's buildings; onMarkerClick resets their icons when one is
    // tapped.
    private List<Marker> markers = new ArrayList<Marker>();

    // Shared id: a building id in the tap and building paths, an organization id in the
    // organization path. The building paths compare against it to skip reloading what is shown; it
    // starts at 0.
    private Long tempId = 0l;

    // Saves the image at urlPath to mDir/name.jpg on the app thread pool, then hides the dialog
    // and adds a 0.7-transparency ground overlay over bounds. mDir, bounds and bdGround must all
    // be valid when the job finishes.
    private void saveOutImage(final ImageLoader imageLoader, final String urlPath, String name){
        final String path = mDir.getPath() + "/" + name + ".jpg";
        showWaitingDialog();

        ThreadPool.Job<Integer> deleteJob = new ThreadPool.Job<Integer>() {
            @Override
            public Integer run(ThreadPool.JobContext jc) {

                File out = new File(path);
                imageLoader.saveOut(urlPath, out.getAbsolutePath());
                return 1;
            }
        };

        TaltevoApp.getThreadPool().submit(deleteJob, new FutureListener<Integer>() {
            @Override
            public void onFutureDone(Future<Integer> future) {
                hideProgressDialog();

                OverlayOptions ooGround = new GroundOverlayOptions().positionFromBounds(bounds)
                        .image(bdGround).transparency(0.7f);
                mBaiduMap.addOverlay(ooGround);
            }
        }, true);
    }

    // Requests with id 2 carry building detail; every other id is cast to the init-data response.
    // Any new request type with a different id must be dispatched before the else branch, or the
    // cast will fail.
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        if(request.getId() == 2) {
            CommunityMapBuildingDetailDTO detailDTO = ((GetCommunityMapBuildingDetailByIdRestResponse) response).getResponse();
            if (detailDTO != null) {
                // A building with exactly one organization and no shops opens that organization's
                // detail: organization id, its first building's id and that building's first
                // apartment name. Any other mix opens BuildingDetailFragment with the whole detail
                // as JSON under the current title.
                if (CollectionUtils.isNotEmpty(detailDTO.getOrganizations()) && (detailDTO.getOrganizations().size() == 1) && CollectionUtils.isEmpty(detailDTO.getShops())) {
                    if (CollectionUtils.isNotEmpty(detailDTO.getOrganizations())) {
                        CommunityMapOrganizationDTO communityMapOrganizationDTO = detailDTO.getOrganizations().get(0);
                        if (CollectionUtils.isNotEmpty(communityMapOrganizationDTO.getBuildings())) {
                            CommunityMapBuildingDTO communityMapBuildingDTO = communityMapOrganizationDTO.getBuildings().get(0);
                            String apartmentName = "";
                            if (CollectionUtils.isNotEmpty(communityMapBuildingDTO.getApartments())) {
                                apartmentName = communityMapBuildingDTO.getApartments().get(0).getApartmentName();
                            }
                            // The title is set after the fragment's arguments are chosen but
                            // before later panel expansions read it.
                            title = communityMapOrganizationDTO.getName();
                            mFm.beginTransaction().replace(R.id.content_container, OrganizationDetailFragment.newInstance(communityMapOrganizationDTO.getId(), communityMapBuildingDTO.getId(), apartmentName)).commitAllowingStateLoss();
                        }
                    }
                } else {
                    String json = GsonHelper.toJson(detailDTO);
                    mFm.beginTransaction().replace(R.id.content_container, BuildingDetailFragment.newInstance(json, title)).commitAllowingStateLoss();
                }
            }
        } else {
            // Network data is drawn when there is no cache or when its Gson JSON differs from the
            // cached copy's. An unchanged response is skipped, which avoids drawing the same
            // overlays twice.
            mNetworkDTO = ((GetCommunityMapInitDataRestResponse) response).getResponse();
            if(mNetworkDTO != null) {
                if (mCacheDTO == null || !GsonHelper.toJson(mNetworkDTO).equals(GsonHelper.toJson(mCacheDTO))) {
                    initMap(mNetworkDTO);
                }
            }
        }
    }

    // Builds the park bounds, overlays the park image, centers the camera, then either places
    // search-result markers (search mode) or loads building polygons for tap hit-testing. It can
    // run twice in one session, from cache and then from the network, and nothing here clears
    // overlays added by an earlier call.
    private void initMap(CommunityMapInitDataDTO dto){
        // Both corners pass through CommunityParkUtil.coordinateConverter, the same call applied
        // to every point placed on this map, so the bounds, polygons and markers share one
        // coordinate system.
        LatLng southwestDesLatLng = CommunityParkUtil.coordinateConverter(new LatLng(dto.getSouthWestLatitude(), dto.getSouthWestLongitude()));
        LatLng northeastDesLatLng = CommunityParkUtil.coordinateConverter(new LatLng(dto.getNorthEastLatitude(), dto.getNorthEastLongitude()));

        // The builder takes both corners, so bounds is the rectangle spanning them whichever is
        // north or east.
        bounds = new LatLngBounds.Builder().include(northeastDesLatLng).include(southwestDesLatLng).build();

        // Base-map POIs are hidden so only the park image and this class's markers are shown.
        mBaiduMap.showMapPoi(false);

        //在地图上添加底图
        OverlayOptions ooGround = new GroundOverlayOptions().positionFromBounds(bounds).image(bdGround).transparency(1f);
        mBaiduMap.addOverlay(ooGround);

        //将聚焦点设置到底图
        MapStatusUpdate msu = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(bounds.getCenter())
                .zoom(18.5f).build());
        mBaiduMap.animateMapStatus(msu);

        // The marker listener is registered in both modes; onMarkerClick sorts out which mode
        // applies.
        mBaiduMap.setOnMarkerClickListener(this);

        // Search mode needs the extra, a parsed result and nonzero latitude and longitude. A
        // result with latitude 31.2 and longitude 0 falls through to polygon mode.
        if(getIntent().hasExtra("json") && mSearchResultDTO != null && mSearchResultDTO.latitude != 0 && mSearchResultDTO.longitude != 0){
            if (!Utils.isNullString(mSearchResultDTO.contentType)) {
                mLayout.setPanelState(PanelState.COLLAPSED);
                switch (CommunityMapSearchContentType.fromCode(mSearchResultDTO.contentType)) {
                    case BUILDING: {
                        // For a building, one pressed marker is placed at the search result's
                        // coordinates, which may differ from the building's stored center. The
                        // building's JSON is stored in it for onMarkerClick.
                        final CommunityMapBuildingDTO buildingDTO = GsonHelper.fromJson(mSearchResultDTO.json, CommunityMapBuildingDTO.class);

                        if (!Utils.isNullString(buildingDTO.getAliasName())) {
                            title = buildingDTO.getAliasName();
                        } else if (!Utils.isNullString(buildingDTO.getName())) {
                            title = buildingDTO.getName();
                        }

                        LatLng desLatLng = CommunityParkUtil.coordinateConverter(new LatLng(mSearchResultDTO.latitude, mSearchResultDTO.longitude));
                        //定义Maker坐标点
                        MarkerOptions ooA = new MarkerOptions().position(desLatLng).icon(bdA)
                                .perspective(false).anchor(0.5f, 0.5f).zIndex(5).draggable(false);
                        //在地图上添加Marker，并显示
                        Marker marker = (Marker) mBaiduMap.addOverlay(ooA);
                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_btn_pressed));

                        Bundle bundle = new Bundle();
                        bundle.putString("building", GsonHelper.toJson(buildingDTO));
                        marker.setExtraInfo(bundle);

                        showDialog(title, buildingDTO.getAddress());
                        mLayout.addPanelSlideListener(new PanelSlideListener() {
                            @Override
                            public void onPanelSlide(View panel, float slideOffset) {
                                Log.i(TAG, "onPanelSlide, offset " + slideOffset);
                            }

                            @Override
                            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                                Log.i(TAG, "onPanelStateChanged " + newState);
                                if(newState == PanelState.EXPANDED){
                                    findViewById(R.id.dialog).setVisibility(View.GONE);
                                    setTitle(title);
                                    // On the first drag to expanded for a building not yet shown,
                                    // its detail is requested from the server rather than built
                                    // locally. onRequestComplete handles the response and fills
                                    // the content container.
                                    if(previousState == PanelState.DRAGGING && buildingDTO != null && buildingDTO.getId() != null && !buildingDTO.getId().equals(tempId)){
                                        tempId = buildingDTO.getId();
                                        mParkMapHandler.getCommunityMapBuildingDetailById(SceneHelper.getToken(), tempId, CommunityMapGeoType.GAO_DE.getCode());
                                    }
                                } else if(newState == PanelState.COLLAPSED){
                                    if(previousState == PanelState.DRAGGING) {
                                        findViewById(R.id.dialog).setVisibility(View.VISIBLE);
                                        setTitle(mActionBarTitle);
                                    }
                                }
                            }
                        });

                        break;
                    }
                    case ORGANIZATION: {
                        // For an organization, the title is its name and tempId its id. Each of
                        // its buildings that has center coordinates gets a marker, added to the
                        // markers list so onMarkerClick can switch highlights among them.
                        final CommunityMapOrganizationDTO organizationDTO = GsonHelper.fromJson(mSearchResultDTO.json, CommunityMapOrganizationDTO.class);
                        if (!Utils.isNullString(organizationDTO.getName())) {
                            title = organizationDTO.getName();
                        }

                        if (organizationDTO.getId() != null) {
                            tempId = organizationDTO.getId();
                        }

                        if(CollectionUtils.isNotEmpty(organizationDTO.getBuildings())){
                            final List<CommunityMapBuildingDTO> buildings = organizationDTO.getBuildings();

                            final CommunityMapBuildingDTO organizationBuildingDTO = buildings.get(0);
                            if (!Utils.isNullString(organizationBuildingDTO.getAddress())) {
                                // This sets the address field, not a local variable.
                                address = organizationBuildingDTO.getAddress();
                            }
                            for (final CommunityMapBuildingDTO building : buildings) {
                                // Buildings missing either center coordinate get no marker. So
                                // markers.get(0) below can belong to the second or a later
                                // building, while the card still describes buildings.get(0).
                                if (building.getCenterLatitude() == null || building.getCenterLongitude() == null) {//没有地址，不标记
                                    continue;
                                }

                                LatLng desLatLng1 = CommunityParkUtil.coordinateConverter(new LatLng(building.getCenterLatitude(), building.getCenterLongitude()));
                                //定义Maker坐标点
                                MarkerOptions ooA = new MarkerOptions().position(desLatLng1).icon(bdA)
                                        .perspective(false).anchor(0.5f, 0.5f).zIndex(5).draggable(false);
                                //在地图上添加Marker，并显示
                                Marker mMarker = (Marker) mBaiduMap.addOverlay(ooA);
                                final Bundle bundle = new Bundle();
                                bundle.putString("building", GsonHelper.toJson(building));
                                mMarker.setExtraInfo(bundle);

                                markers.add(mMarker);
                            }

                            if (CollectionUtils.isNotEmpty(markers)) {
                                markers.get(0).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_btn_pressed));
                            }

                            // The card text is the first building's name followed directly by its
                            // first apartment name, as in onMarkerClick.
                            String address1 = "";
                            if (!Utils.isNullString(organizationBuildingDTO.getName())) {
                                address1 = organizationBuildingDTO.getName();

                                if (CollectionUtils.isNotEmpty(organizationBuildingDTO.getApartments())) {
                                    ApartmentDTO apartmentDTO = organizationBuildingDTO.getApartments().get(0);
                                    if (!Utils.isNullString(apartmentDTO.getApartmentName())) {
                                        address1 += apartmentDTO.getApartmentName();
                                    }
                                }
                            }

                            showDialog(title, address1);
                            mLayout.addPanelSlideListener(new PanelSlideListener() {
                                @Override
                                public void onPanelSlide(View panel, float slideOffset) {
                                    Log.i(TAG, "onPanelSlide, offset " + slideOffset);
                                }

                                @Override
                                public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                                    Log.i(TAG, "onPanelStateChanged " + newState);
                                    if (newState == PanelState.EXPANDED) {
                                        findViewById(R.id.dialog).setVisibility(View.GONE);
                                        setTitle(title);
                                        // Each drag to expanded loads the organization detail for
                                        // the first building, not for a marker tapped later;
                                        // onMarkerClick registers its own listener for the tapped
                                        // building.
                                        if (previousState == PanelState.DRAGGING && tempId != null && CollectionUtils.isNotEmpty(buildings)) {
                                            String address = "";
                                            if (CollectionUtils.isNotEmpty(organizationBuildingDTO.getApartments())) {
                                                ApartmentDTO apartmentDTO = organizationBuildingDTO.getApartments().get(0);
                                                if (!Utils.isNullString(apartmentDTO.getApartmentName())) {
                                                    address = apartmentDTO.getApartmentName();
                                                }
                                            }
                                            getSupportFragmentManager().beginTransaction().replace(R.id.content_container, OrganizationDetailFragment.newInstance(tempId, organizationBuildingDTO.getId(), address)).commitAllowingStateLoss();
                                        }
                                    } else if (newState == PanelState.COLLAPSED) {
                                        if (previousState == PanelState.DRAGGING) {
                                            findViewById(R.id.dialog).setVisibility(View.VISIBLE);
                                            setTitle(mActionBarTitle);
                                        }
                                    }
                                }
                            });
                        }

                        break;
                    }
                    case SHOP: {
                        // For a shop, the title is the shop name, and a marker is placed only if
                        // the shop lists at least one building. The shop's own JSON is stored
                        // under the "building" key, which onMarkerClick's SHOP branch parses back
                        // as a shop.
                        final CommunityMapShopDTO shopDTO = GsonHelper.fromJson(mSearchResultDTO.json, CommunityMapShopDTO.class);

                        if (!Utils.isNullString(shopDTO.getShopName())) {
                            title = shopDTO.getShopName();
                        }

                        if (CollectionUtils.isNotEmpty(shopDTO.getBuildings())) {
                            LatLng desLatLng1 = CommunityParkUtil.coordinateConverter(new LatLng(mSearchResultDTO.latitude, mSearchResultDTO.longitude));
                            //定义Maker坐标点
                            MarkerOptions ooA = new MarkerOptions().position(desLatLng1).icon(bdA)
                                    .perspective(false).anchor(0.5f, 0.5f).zIndex(5).draggable(false);
                            //在地图上添加Marker，并显示
                            Marker mMarker = (Marker) mBaiduMap.addOverlay(ooA);
                            mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_btn_pressed));
                            Bundle bundle = new Bundle();
                            bundle.putString("building", GsonHelper.toJson(shopDTO));
                            mMarker.setExtraInfo(bundle);

                            showDialog(title, mSearchResultDTO.content);
                            mLayout.addPanelSlideListener(new PanelSlideListener() {
                                @Override
                                public void onPanelSlide(View panel, float slideOffset) {
                                    Log.i(TAG, "onPanelSlide, offset " + slideOffset);
                                }

                                @Override
                                public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                                    Log.i(TAG, "onPanelStateChanged " + newState);
                                    if (newState == PanelState.EXPANDED) {
                                        findViewById(R.id.dialog).setVisibility(View.GONE);
                                        setTitle(title);
                                        // Same shopNo guard and native-versus-web choice as in
                                        // onMarkerClick, sharing the same shopNo field, so a shop
                                        // loaded by either path is not reloaded by the other.
                                        if (previousState == PanelState.DRAGGING && !Utils.isNullString(shopDTO.getShopNo()) && !shopNo.equals(shopDTO.getShopNo())) {
                                            shopNo = shopDTO.getShopNo();

                                            if (shopDTO.getShopFlag() != null && shopDTO.getShopFlag().byteValue() == CommunityMapShopFlag.NOT_OPEN_IN_BIZ.getCode()
                                                    && !Utils.isNullString(shopDTO.getShopNo())) {
                                                getSupportFragmentManager().beginTransaction().replace(R.id.content_container, ShopDetailFragment.newInstance(Long.parseLong(shopDTO.getShopNo()))).commitAllowingStateLoss();
                                            } else {
                                                if (!Utils.isNullString(shopDTO.getAppUserShopUrl())) {
                                                    getSupportFragmentManager().beginTransaction().replace(R.id.content_container, WebViewFragment.newInstance(shopDTO.getAppUserShopUrl(), null, false)).commitAllowingStateLoss();
                                                }
                                            }
                                        }
                                    } else if (newState == PanelState.COLLAPSED) {
                                        if (previousState == PanelState.DRAGGING) {
                                            findViewById(R.id.dialog).setVisibility(View.VISIBLE);
                                            setTitle(mActionBarTitle);
                                        }
                                    }
                                }
                            });
                        }
                        break;
                    }
                }
            }

        } else {
            // Polygon mode: each building with geo points gets its converted vertex list stored in
            // points. Buildings without geos cannot be selected by tapping.
            if (CollectionUtils.isNotEmpty(dto.getBuildings())) {
                for (CommunityMapBuildingDTO building : dto.getBuildings()) {
                    if (CollectionUtils.isNotEmpty(building.getGeos())) {
                        List<CommunityMapBuildingGeoDTO> geos = building.getGeos();

                        List<LatLng> pts = new ArrayList<>();
                        for (CommunityMapBuildingGeoDTO geo : geos) {
                            LatLng ptDesLatLng = CommunityParkUtil.coordinateConverter(new LatLng(geo.getLatitude(), geo.getLongitude()));
                            pts.add(ptDesLatLng);
                        }

                        points.put(building, pts);
                    }
                }

                // This listener only toggles the card and the title, because in this mode the
                // detail fragment is loaded by the tap handler's request.
                mLayout.addPanelSlideListener(new PanelSlideListener() {
                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {
                        Log.i(TAG, "onPanelSlide, offset " + slideOffset);
                    }

                    @Override
                    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                        Log.i(TAG, "onPanelStateChanged " + newState);
                        if(newState == PanelState.EXPANDED){
                            findViewById(R.id.dialog).setVisibility(View.GONE);
                            setTitle(title);
                        } else if(newState == PanelState.COLLAPSED){
                            if(previousState == PanelState.DRAGGING) {
                                findViewById(R.id.dialog).setVisibility(View.VISIBLE);
                                setTitle(mActionBarTitle);
                            }
                        }
                    }
                });

                // A tap inside a building polygon selects that building; a tap outside every
                // polygon changes nothing.
                mBaiduMap.setOnMapClickListener(new OnMapClickListener() {
                    /**
                     * 地图单击事件回调函数
                     *
                     * @param latLng 点击的地理坐标
                     */
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // The loop stops at the first polygon containing the tap.
                        for (Map.Entry<CommunityMapBuildingDTO, List<LatLng>> entry : points.entrySet()) {
                            // 判断点击点是否在多边形内
                            boolean isInThePolygon = SpatialRelationUtil.isPolygonContainsPoint(entry.getValue(), latLng);
                            CommunityMapBuildingDTO building = entry.getKey();

                            if (isInThePolygon) {
                                final CommunityMapBuildingDTO dto = building;

                                tempId = dto.getId();

                                // Any building with a polygon must also have both center
                                // coordinates, because building the LatLng unboxes them and a null
                                // would throw NullPointerException.
                                LatLng sourceLatLng = new LatLng(dto.getCenterLatitude(), dto.getCenterLongitude());
                                LatLng desLatLng = CommunityParkUtil.coordinateConverter(sourceLatLng);
                                // The previous tap marker is removed before a new one is added, so
                                // only the current selection is pinned.
                                if(mMarker != null){
                                    mMarker.remove();
                                }

                                //定义Maker坐标点
                                MarkerOptions ooA = new MarkerOptions().position(desLatLng).icon(bdA)
                                        .perspective(false).anchor(0.5f, 0.5f).zIndex(5).draggable(false);
                                //在地图上添加Marker，并显示
                                mMarker = (Marker) mBaiduMap.addOverlay(ooA);
                                Bundle bundle = new Bundle();
                                bundle.putString("building", GsonHelper.toJson(dto));
                                mMarker.setExtraInfo(bundle);

                                if (!Utils.isNullString(dto.getAliasName())) {
                                    title = dto.getAliasName();
                                } else if (!Utils.isNullString(dto.getName())) {
                                    title = dto.getName();
                                }

                                mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_btn_pressed));
                                showDialog(title, dto.getAddress());
                                // The activity title is reset because the panel is collapsed below
                                // and the card, not the title, names the selection.
                                setTitle(mActionBarTitle);

                                // The detail request is sent on every hit, even for the same
                                // building. onRequestComplete then replaces the panel's fragment
                                // with the building or organization detail.
                                mParkMapHandler.getCommunityMapBuildingDetailById(SceneHelper.getToken(), tempId, CommunityMapGeoType.GAO_DE.getCode());

                                mLayout.setPanelState(PanelState.COLLAPSED);
                                break;
                            }
                        }
                    }

                    /**
                     * 地图内 Poi 单击事件回调函数
                     *
                     * @param mapPoi 点击的 poi 信息
                     */
                    @Override
                    public boolean onMapPoiClick(MapPoi mapPoi) {
                        return false;
                    }
                });
            }
        }
    }

    // Fills the card's name and address views. A null or empty argument leaves that view's
    // previous text in place, so the card can keep text from an earlier selection.
    private void showDialog(String name, String address){
        TextView tvName = (TextView) findViewById(R.id.name);
        TextView tvAddress = (TextView) findViewById(R.id.address);

        if(!Utils.isNullString(name)) {
            tvName.setText(name);
        }

        if (!Utils.isNullString(address)) {
            tvAddress.setText(address);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_searchable, menu);
        return true;
    }

    // The search action opens SearchActivity; any other item goes to the base class's handler.
    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handle = true;

        switch (item.getItemId()) {
            case R.id.search: {
                SearchActivity.actionActivity(this);
            }
            break;
            default:
                handle = super.onOptionsItemMildSelected(item);
        }

        return handle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handle = true;

        int itemId = item.getItemId();
        switch (itemId) {
            // Up navigation follows the same rule as back, collapsing an open panel first. It
            // calls super.onBackPressed directly, which matches what this class's onBackPressed
            // would do once the panel check fails.
            case android.R.id.home: {
                if (mLayout != null &&
                        (mLayout.getPanelState() == PanelState.EXPANDED || mLayout.getPanelState() == PanelState.ANCHORED)) {
                    mLayout.setPanelState(PanelState.COLLAPSED);
                } else {
                    super.onBackPressed();
                }
            }
            break;
            default:
                handle = super.onOptionsItemSelected(item);
        }

        return handle;
    }

    //地图生命周期
    @Override
    protected void onPause() {
        // The MapView must receive the activity's pause, resume and destroy calls to manage its
        // rendering and resources.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The descriptors are recycled after the map is destroyed, so any job still pending, such
        // as a saveOutImage callback, must not run after this.
        mMapView.onDestroy();
        super.onDestroy();

        //回收 bitmap 资源
        bdA.recycle();
        bdGround.recycle();
    }
}
