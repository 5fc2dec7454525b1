/*
 * Wraps the Baidu LocationClient to get a single fix with no map attached. It also forwards map
 * calls made with a MyMapView to the BaiduMapHelper overloads that take its inner MapView. locate
 * stops any running client and builds a new one. It then registers a listener that turns each
 * BDLocation into a LocationMsg and starts the client. onStop stops that client. setCoorType is
 * read only when locate builds its options, so it must be called before locate to take effect.
 */
package com.taltevo.android.sdk.map;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * BaiduMapHelper for MyMapView, plus a single location fix without a map.
 */
public class MapHelper extends BaiduMapHelper {

    /**
     * Kept so that each locate call can build a fresh LocationClient.
     */
    private final Context mContext;
    /**
     * Coordinate system passed to LocationClientOption. The default is bd09ll.
     */
    private String mCoorType = "bd09ll";
    /**
     * Client from the latest locate call. It is null until the first call, and each call replaces
     * it.
     */
    private LocationClient mLocationClient;

    public MapHelper(Context context) {
        super(context);
        mContext = context;
    }

    public void setCoorType(String coorType) {
        mCoorType = coorType;
    }

    /** One fix, given to the listener; no map moves. */
    public void locate(final LocateResultListener listener) {
        // Stops any client still running from an earlier call before the field is overwritten.
        onStop();
        mLocationClient = new LocationClient(mContext);
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // A new message is built for every fix the client reports.
                LocationMsg msg = new LocationMsg();
                msg.setLocateType(location.getLocType());
                msg.setLocateTime(location.getTime());
                msg.setLatitude(location.getLatitude());
                msg.setLongitude(location.getLongitude());
                msg.setRadius(location.getRadius());
                msg.setAddress(location.getAddrStr());
                // With no address object, the four split address fields stay null, but the address
                // string is still copied above.
                if (location.getAddress() != null) {
                    msg.setProvince(location.getAddress().province);
                    msg.setCity(location.getAddress().city);
                    msg.setDistrict(location.getAddress().district);
                    msg.setStreet(location.getAddress().street);
                }
                // Only the first POI is kept, and only when the list is non-null and non-empty.
                if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
                    msg.setPoiId(location.getPoiList().get(0).getId());
                    msg.setPoiName(location.getPoiList().get(0).getName());
                }
                listener.locateResult(msg);
            }
        });
        LocationClientOption option = new LocationClientOption();
        option.setCoorType(mCoorType);
        // A scan span of 0 asks for one fix instead of periodic updates.
        option.setScanSpan(0);
        option.setOpenGps(true);
        // Requests address and POI data, which the listener above copies into the message.
        option.setIsNeedAddress(true);
        option.setIsNeedLocationPoiList(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    public void onStop() {
        // The isStarted check makes onStop a no-op before any locate or after the client has
        // already stopped.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    /**
     * Uses the map-bound locate overload from BaiduMapHelper, passing the view's inner MapView.
     */
    public void locateOnMap(MyMapView myMapView, LocateResultListener listener) {
        locate(myMapView.getMapView(), listener);
    }

    /**
     * This method and the two below pass the inner MapView to the BaiduMapHelper overload of the
     * same name.
     */
    public void addInfoWindowOnMap(MyMapView myMapView, double latitude, double longitude, boolean isClearOther) {
        addInfoWindowOnMap(myMapView.getMapView(), latitude, longitude, isClearOther);
    }

    public void showPointOnMap(MyMapView myMapView, double latitude, double longitude) {
        showPointOnMap(myMapView.getMapView(), latitude, longitude);
    }

    public void setMapScale(MyMapView myMapView, float scaleType) {
        setMapScale(myMapView.getMapView(), scaleType);
    }
}
