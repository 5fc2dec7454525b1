// Stand-in for the Baidu map SDK (not served by any registry): keeps the map status, overlays and listeners; screen points map to
// coordinates by the Web Mercator projection, a tap on a marker fires the marker listener, any other tap the map click listener.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Baidu SDK's map, which renders tiles and takes touch input from its MapView, this
 * stub draws nothing. Clicks reach the listeners only through the package-private tap, which hits
 * a marker within 24 dp of its projected point, checking the newest overlay first.
 */
public class BaiduMap {

    private final View view;
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12f, null);
    private final List<Overlay> overlays = new ArrayList<>();
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private boolean mapPoiShown = true;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener mapStatusChangeListener;

    BaiduMap(View view) {
        this.view = view;
    }

    public void setMapStatus(MapStatusUpdate update) {
        MapStatus old = status;
        LatLng target = update.target != null ? update.target : old.target;
        float zoom = Float.isNaN(update.zoom) ? old.zoom : update.zoom;
        status = new MapStatus(target, zoom, new LatLngBounds.Builder().include(fromScreen(target, zoom, 0, view.getHeight()))
                .include(fromScreen(target, zoom, view.getWidth(), 0)).build());
        if (mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChangeStart(old);
            mapStatusChangeListener.onMapStatusChange(status);
            mapStatusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    // no animation: the new status applies at once
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options instanceof MarkerOptions ? new Marker((MarkerOptions) options) : new Overlay();
        overlay.options = options;
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    void remove(Overlay overlay) {
        overlays.remove(overlay);
    }

    public void clear() {
        overlays.clear();
        infoWindow = null;
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
    }

    public void showMapPoi(boolean show) {
        mapPoiShown = show;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    void tap(float x, float y) {
        float reach = 24 * view.getResources().getDisplayMetrics().density;
        double size = 256 * Math.pow(2, status.zoom);
        double[] c = toWorld(status.target);
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i) instanceof Marker) {
                Marker marker = (Marker) overlays.get(i);
                double[] p = toWorld(((MarkerOptions) marker.options).position);
                if (Math.abs((p[0] - c[0]) * size + view.getWidth() / 2.0 - x) <= reach
                        && Math.abs((p[1] - c[1]) * size + view.getHeight() / 2.0 - y) <= reach) {
                    if (markerClickListener != null) {
                        markerClickListener.onMarkerClick(marker);
                    }
                    return;
                }
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(status.target, status.zoom, x, y));
        }
    }

    private LatLng fromScreen(LatLng target, float zoom, float x, float y) {
        double size = 256 * Math.pow(2, zoom);
        double[] c = toWorld(target);
        double wx = c[0] + (x - view.getWidth() / 2.0) / size;
        double wy = c[1] + (y - view.getHeight() / 2.0) / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    private static double[] toWorld(LatLng p) {
        double sin = Math.sin(Math.toRadians(p.latitude));
        return new double[]{(p.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
