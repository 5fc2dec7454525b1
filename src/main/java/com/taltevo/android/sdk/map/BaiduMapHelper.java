/*
 * Wraps the Baidu location, map, geocoding and nearby-POI search SDKs behind one helper that
 * reports results through the caller's listener interfaces. locate must run first: it is the only
 * method that keeps the MapView and its BaiduMap, and those kept fields are what the geocode
 * animation, the info window, onPause, onResume and release act on. The geocode and
 * reverse-geocode calls share one GeoResultListener. Each creates a short-lived GeoCoder that it
 * destroys inside its own callback. The POI search reuses one PoiSearch until release destroys it.
 */
package com.taltevo.android.sdk.map;

import com.taltevo.android.R;
import android.content.Context;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Expected order is locate, then any of the queries or drawing calls, then onPause and onResume
 * from the host's lifecycle, and finally release.
 */
public class BaiduMapHelper {

    private static final String TAG = BaiduMapHelper.class.getSimpleName();

    /**
     * Kept only by locate; MapView arguments passed to the other methods are used for that call
     * and not stored.
     */
    private MapView mapView;
    private Context context;

    // 定位相关
    private LocationClient mLocClient;
    /**
     * Null until locate runs, so geoCode skips its map animation and addInfoWindowOnMap draws
     * nothing before then.
     */
    private BaiduMap mBaiduMap;

    /**
     * Both listeners are read when a result arrives, not when a query starts, so replacing one
     * mid-query sends that result to the new listener.
     */
    private GeoResultListener geoResultListener;
    private PoiSearchResultListener poiSearchResultListener;

    private PoiSearch mPoiSearch;

    /**
     * Never reset to true, so only the first fix this helper ever receives takes the first-fix
     * branch, even across several locate calls.
     */
    boolean isFirstLoc = true; // 是否首次定位

    /**
     * The context is used to build the LocationClient, to supply the package name as product name
     * and to show the failure toasts.
     */
    public BaiduMapHelper(Context context){
        this.context = context;
    }

    /**
     * 定位地图的位置
     * @param mapView
     * @param locateResultListener
     */
    public void locate(MapView mapView, final LocateResultListener locateResultListener){
        // A null MapView makes the whole call a no-op, and the listener is then never invoked.
        if(mapView != null) {
            this.mapView = mapView;
            mBaiduMap = mapView.getMap();
            // Zoom level 15 is applied before any fix arrives, so the map has a fixed scale when
            // the first recenter happens.
            MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
            mBaiduMap.setMapStatus(msu);

            // 开启定位图层
            mBaiduMap.setMyLocationEnabled(true);
            // 定位初始化
            if (mLocClient != null)
                mLocClient.stop();
            // Any earlier client was stopped just above, so a second locate call never leaves two
            // clients delivering fixes.
            mLocClient = new LocationClient(context);
            mLocClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // The callback does nothing for a null location, so the result listener is not
                    // called in that case.
                    if (bdLocation != null) {
                        MyLocationData locData = new MyLocationData.Builder()
                                .accuracy(bdLocation.getRadius()) // 此处设置开发者获取到的方向信息，顺时针0-360
                                .direction(100).latitude(bdLocation.getLatitude())
                                .longitude(bdLocation.getLongitude()).build();
                        mBaiduMap.setMyLocationData(locData);
                        // On the first fix the map is animated to the position here and then again
                        // by the unconditional animation below.
                        if (isFirstLoc) {
                            isFirstLoc = false;
                            LatLng ll = new LatLng(bdLocation.getLatitude(),
                                    bdLocation.getLongitude());
                            MapStatusUpdate u = MapStatusUpdateFactory
                                    .newLatLng(ll);
                            mBaiduMap.animateMapStatus(u);
                        }

                        // Every delivered fix recenters the map, not only the first.
                        MapStatusUpdate u = MapStatusUpdateFactory
                                .newLatLng(new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude()));
                        if(mBaiduMap != null && u != null ){
                            mBaiduMap.animateMapStatus(u);

                        }
                        // Without a result listener the fix still updates the map, but the client
                        // is not stopped here and keeps running until release or the next locate.
                        if(locateResultListener != null){
                            LocationMsg locationMsg = new LocationMsg();
                            // poiId poiName
                            locationMsg.setLocateType(bdLocation.getLocType());
                            locationMsg.setLocateTime(bdLocation.getTime());
                            locationMsg.setLatitude(bdLocation.getLatitude());
                            locationMsg.setLongitude(bdLocation.getLongitude());
                            locationMsg.setRadius(bdLocation.getRadius());
                            // Only the first POI is copied, since the loop breaks after one entry;
                            // an empty or null list leaves the POI id and name unset.
                            List<Poi> list = bdLocation.getPoiList();
                            if(list != null){
                                for(Poi p:list){
                                    locationMsg.setPoiId(p.getId());
                                    locationMsg.setPoiName(p.getName());
                                    break;
                                }
                            }
                            // Address fields and country or city codes are filled only for network
                            // fixes; GPS and offline fixes carry coordinates, radius and time but
                            // no address.
                            if (locationMsg.getLocateType() == BDLocation.TypeNetWorkLocation){
                                // 是网络定位结果
                                locationMsg.setAddress(bdLocation.getAddrStr());
                                if(bdLocation.getAddress() != null){
                                    locationMsg.setCountry(bdLocation.getAddress().country);
                                    locationMsg.setCountryCode(bdLocation.getAddress().countryCode);
                                    locationMsg.setProvince(bdLocation.getAddress().province);
                                    locationMsg.setCity(bdLocation.getAddress().city);
                                    locationMsg.setCityCode(bdLocation.getAddress().cityCode);
                                    locationMsg.setDistrict(bdLocation.getAddress().district);
                                    locationMsg.setStreet(bdLocation.getAddress().street);
                                    locationMsg.setStreetNumber(bdLocation.getAddress().streetNumber);
                                }
                                // Location types not matched by any branch below leave the
                                // description unset.
                                locationMsg.setDescribe("网络定位成功");
                            } else if (locationMsg.getLocateType() == BDLocation.TypeOffLineLocation) {
                                // 离线
                                locationMsg.setDescribe("离线定位成功，离线定位结果也是有效的");
                            } else if (locationMsg.getLocateType() == BDLocation.TypeServerError) {
                                locationMsg.setDescribe("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                            } else if (locationMsg.getLocateType() == BDLocation.TypeNetWorkException) {
                                locationMsg.setDescribe("网络不同导致定位失败，请检查网络是否通畅");
                            } else if (locationMsg.getLocateType() == BDLocation.TypeCriteriaException) {
                                locationMsg.setDescribe("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
                            }

                            locateResultListener.locateResult(locationMsg);
                            // With scan span 0 this stop makes the request a one-shot: the first
                            // fix that reaches a listener ends location updates.
                            if (mLocClient != null && mLocClient.isStarted())
                                mLocClient.stop();
                        }
                    }
                }
            });
            // The options must be set before start, since they configure the request that start
            // begins.
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
            //可选，设置返回经纬度坐标类型，默认gcj02
            //gcj02：国测局坐标；
            //bd09ll：百度经纬度坐标；
            //bd09：百度墨卡托坐标；
            //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
            option.setCoorType("bd09ll");
            // The package name is passed as the product name sent with location requests.
            option.setProdName(context.getPackageName());
            //可选，设置发起定位请求的间隔，int类型，单位ms
            //如果设置为0，则代表单次定位，即仅定位一次，默认为0
            //如果设置非0，需设置1000ms以上才有效
            option.setScanSpan(0);
            //可选，设置是否使用gps，默认false
            //使用高精度和仅用设备两种定位模式的，参数必须设置为true
            option.setOpenGps(true);
            //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
            option.setLocationNotify(true);
            //可选，定位SDK内部是一个service，并放到了独立进程。
            //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
            option.setIgnoreKillProcess(true);
            //可选，设置是否需要过滤卫星仿真结果，默认需要，即参数为false
            option.setEnableSimulateGps(false);
            //可选，是否需要地址信息，默认为不需要，即参数为false
            //如果开发者需要获得当前点的地址信息，此处必须为true
            option.setIsNeedAddress(true);
            //可选，是否需要位置描述信息，默认为不需要，即参数为false
            //如果开发者需要获得当前点的位置信息，此处必须为true
            option.setIsNeedLocationDescribe(true);
            //可选，是否需要周边POI列表
            option.setIsNeedLocationPoiList(true);
            // The listener was registered above, before start, so the first fix cannot arrive
            // without a handler.
            mLocClient.setLocOption(option);
            mLocClient.start();
        }
    }

    /**
     * 从地址描述转换为经纬度
     * @param city
     * @param address
     */
    public void geoCode(String city, String address){
        // A null city or address makes the call silent, and no listener callback follows.
        if(city != null && address != null){
            final GeoCoder mSearch = GeoCoder.newInstance();
            OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
                public void onGetGeoCodeResult(GeoCodeResult result) {
                    // The coder is destroyed first, so each GeoCoder serves exactly one request
                    // and a new one is built per call.
                    mSearch.destroy();
                    // A null result or any error code shows a toast and reports an empty result
                    // instead of coordinates.
                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                        Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
                        if (geoResultListener != null) {
                            geoResultListener.emptyResult();
                        }
                        return;
                    } else if(geoResultListener != null && result != null){
                        MapStatusUpdate u = MapStatusUpdateFactory
                                .newLatLng(result.getLocation());
                        if(mBaiduMap != null && u != null ){
                            mBaiduMap.animateMapStatus(u);
                        }
                        GeoResultMsg geoResultMsg = new GeoResultMsg();
                        geoResultMsg.setLatitude(result.getLocation().latitude);
                        geoResultMsg.setLongitude(result.getLocation().longitude);
                        geoResultMsg.setAddress(result.getAddress());
                        geoResultListener.geoResult(geoResultMsg);
                    } else if (geoResultListener != null) {
                        geoResultListener.emptyResult();
                    }
                }

                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                }
            };

            mSearch.setOnGetGeoCodeResultListener(listener);

            mSearch.geocode(new GeoCodeOption().city(city).address(address));

        }
    }

    /**
     * 从经纬度转换为地址描述
     * @param latitude
     * @param longitude
     */
    public void reverseGeoCode(double latitude, double longitude) {
        // Unlike geoCode there are no argument checks; any latitude and longitude pair is sent as
        // is.
        final GeoCoder mSearch = GeoCoder.newInstance();
        OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // Destroyed before the result is read, matching geoCode: one GeoCoder per request.
                mSearch.destroy();

                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(context, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
                    if (geoResultListener != null) {
                        geoResultListener.emptyResult();
                    }
                    return;
                } else if(geoResultListener != null ){
                    ReverseGeoResultMsg geverseGeoResultMsg = new ReverseGeoResultMsg();
                    geverseGeoResultMsg.setAddress(result.getAddress());
                    geverseGeoResultMsg.setLatitude(result.getLocation().latitude);
                    geverseGeoResultMsg.setLongitude(result.getLocation().longitude);
                    ReverseGeoResultMsg.AddressComponent tempAddressComponent = new ReverseGeoResultMsg.AddressComponent();
                    // Only street number, street, district, city and province are copied into the
                    // address component.
                    tempAddressComponent.streetNumber = result.getAddressDetail().streetNumber;
                    tempAddressComponent.street = result.getAddressDetail().street;
                    tempAddressComponent.district = result.getAddressDetail().district;
                    tempAddressComponent.city = result.getAddressDetail().city;
                    tempAddressComponent.province  = result.getAddressDetail().province;
                    //addressComponent赋值

                    geverseGeoResultMsg.setAddressComponent(tempAddressComponent);
                    // A null or empty POI list still yields an empty list, so the listener never
                    // receives a null POI list from this path.
                    ArrayList<PoiMsg> tempList = new ArrayList<PoiMsg>();
                    List<PoiInfo> poiList = result.getPoiList();
                    if(poiList != null && !poiList.isEmpty()){
                        for(PoiInfo poiInfo : poiList){
                            PoiMsg poiMsg = new PoiMsg();
                            poiMsg.setName(poiInfo.name);
                            poiMsg.setAddress(poiInfo.address);
                            poiMsg.setCity(poiInfo.city);
                            poiMsg.setLatitude(poiInfo.location.latitude);
                            poiMsg.setLongitude(poiInfo.location.longitude);
                            tempList.add(poiMsg);
                        }
                    }
                    //poiList赋值
                    geverseGeoResultMsg.setPoiInfoList(tempList);
                    geoResultListener.reverseGeoResult(geverseGeoResultMsg);
                }
            }
        };
        // The listener is attached before the request is sent, so the reply cannot arrive before a
        // handler exists.
        mSearch.setOnGetGeoCodeResultListener(listener);
        LatLng ptCenter = new LatLng(latitude, longitude);
        // 反Geo搜索
        mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(ptCenter));

    }

    /**
     * 注册GeoResultListener
     * @param geoResultListener
     */
    public void setGeoResultListener(GeoResultListener geoResultListener) {
        // The same listener receives both forward and reverse geocode results, plus the
        // empty-result notices from both.
        this.geoResultListener = geoResultListener;
    }

    /**
     * poi搜索获取周边兴趣点 根据经纬度点
     * @param latitude
     * @param longitude
     * @param keyword
     * @param pageNum
     */
    public void poiSearch(double latitude, double longitude, String keyword, int pageNum){
        // The search object is created lazily and reused across calls until release destroys it.
        if(mPoiSearch == null ){
            mPoiSearch = PoiSearch.newInstance();
        }

        // Each call replaces the previous result listener on the shared search object.
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            public void onGetPoiResult(PoiResult poiResult) {
                if(poiSearchResultListener != null ){

                    PoiResultMsg poiResultMsg = new PoiResultMsg();

                    // Paging data is copied as reported, so a caller can request the next page by
                    // passing a higher page number.
                    poiResultMsg.setCurrentPageNum(poiResult.getCurrentPageNum());
                    poiResultMsg.setTotalPageNum(poiResult.getTotalPageNum());;
                    poiResultMsg.setTotalPoiNum(poiResult.getTotalPoiNum());

                    ArrayList<PoiMsg> tempList = new ArrayList<PoiMsg>();

                    //poiList赋值
                    if(poiResult.getAllPoi() != null ) {
                        // Each POI's name, address, city and coordinates are copied; when the SDK
                        // returns no POI list, the POI list in the message stays unset.
                        for(int i = 0; i < poiResult.getAllPoi().size(); i++){
                            PoiMsg poiMsg = new PoiMsg();
                            poiMsg.setName(poiResult.getAllPoi().get(i).name);
                            poiMsg.setAddress(poiResult.getAllPoi().get(i).address);
                            poiMsg.setCity(poiResult.getAllPoi().get(i).city);
                            poiMsg.setLatitude(poiResult.getAllPoi().get(i).location.latitude);
                            poiMsg.setLongitude(poiResult.getAllPoi().get(i).location.longitude);
                            tempList.add(poiMsg);
                        }

                        poiResultMsg.setPoiInfoList(tempList);
                    }

                    poiSearchResultListener.poiSearchResult(poiResultMsg);
                }

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }

        });

        // Searches for the keyword within a fixed radius of 500 around the given point, returning
        // the requested page.
        mPoiSearch.searchNearby(new PoiNearbySearchOption().location(new LatLng(latitude, longitude)).keyword(keyword).pageNum(pageNum).radius(500));

    }

    /**
     * Read at result time; with no listener set, nearby-search results are dropped.
     */
    public void setPoiSearchResultListener(PoiSearchResultListener poiSearchResultListener) {
        this.poiSearchResultListener = poiSearchResultListener;
    }

    /**
     * 在地图上添加marker
     * @param mapView
     * @param latitude
     * @param longitude
     * @param isClearOther
     */
    public void addMakerOnMap(MapView mapView, double latitude, double longitude, boolean isClearOther){

        if(mapView != null){
            // Clearing removes every overlay and info window on that map, not just markers added
            // here.
            if(isClearOther) {
                mapView.getMap().clear();
            }
            // add marker overlay
            LatLng llA = new LatLng(latitude, longitude);

            // Every marker uses the same drawable; the marker is added at z-index 1 and can be
            // dragged.
            BitmapDescriptor bdA = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_baidumap_maker);
            OverlayOptions ooA = new MarkerOptions().position(llA).icon(bdA)
                    .zIndex(1).draggable(true);
            Marker marker = (Marker) mapView.getMap().addOverlay(ooA);
        }
    }

    /**
     * Shows the marker drawable as an info window at the point, with no vertical offset.
     */
    public void addInfoWindowOnMap(MapView mapView, double latitude, double longitude, boolean isClearOther){
        if(mapView != null){
            if(isClearOther) {
                mapView.getMap().clear();
            }
            // 插入点击图标
            ImageView button = new ImageView(mapView.getContext());
            button.setBackgroundResource(R.drawable.ic_baidumap_maker);
            LatLng pt = new LatLng(latitude, longitude);

            // 构造InfoWindow
            //point 描述的位置点
            //yOffset InfoWindow Y 轴偏移量
            InfoWindow mInfoWindow = new InfoWindow(button, pt, 0);

            // The clear above acts on the passed map, but the window is shown on the map kept by
            // locate; before locate nothing is shown.
            if(mBaiduMap != null){
                mBaiduMap.showInfoWindow(mInfoWindow);
            }
        }
    }

    /**
     * 显示地图 以及上面的marker标记
     * @param mapView
     * @param latitude
     * @param longitude
     */
    public void showPointOnMap(MapView mapView, double latitude, double longitude){
        // Only the map center is set here, so the current zoom level is kept.
        MapStatus mapStatus =  new MapStatus.Builder()
                .target(new LatLng(latitude, longitude))
                .build();

        MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(mapStatus);

        // The status is applied without animation, then the marker is drawn at the same point.
        mapView.getMap().setMapStatus(u);

        // Passing true clears all existing overlays, so the map ends up with this single marker.
        addMakerOnMap(mapView, latitude, longitude, true);

    }
    /**
     * The float is used directly as the zoom level, for example 15.0f as used in locate.
     */
    public void setMapScale(MapView mapView, float scaleType){
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(scaleType);
        mapView.getMap().setMapStatus(msu);
    }


    /**
     * Has effect only after locate has stored a MapView.
     */
    public void onPause() {
        // activity 暂停时同时暂停地图控件
        if(mapView != null){
            mapView.onPause();
        }
    }

    /**
     * Has effect only after locate has stored a MapView.
     */
    public void onResume() {
        // activity 恢复时同时恢复地图控件
        if(mapView != null){
            mapView.onResume();
        }
    }

    /**
     * Call once when the host is finished: it stops location updates, destroys the POI search and
     * destroys the stored map view.
     */
    public void release(){
        // 退出时销毁定位
        if (mLocClient != null)
            mLocClient.stop();
        // The POI search is nulled after destroy so a later poiSearch call builds a fresh
        // instance.
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
            mPoiSearch = null;
        }
        // The location layer is switched off on the stored map before the view is destroyed.
        if(mapView != null){
            // 关闭定位图层
            mBaiduMap.setMyLocationEnabled(false);
            mapView.onDestroy();
        }
    }

}
