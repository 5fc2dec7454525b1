/*
 * Shows a single map point, passed in as latitude and longitude extras, at a fixed scale of 15,
 * with the map's relocate button hidden. When either coordinate is 0, which is also the default
 * when an extra is missing, no map helper is created and only a short data-error toast is shown.
 */
package com.taltevo.android.vendor.modual.communityenterprise;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.map.MapHelper;
import com.taltevo.android.sdk.map.MyMapView;

public class ShowLocationActivity extends BaseFragmentActivity {

    private MyMapView mMyMapView;
    private MapHelper mMapHelper;

    private static final String LOCATION_LATITUDE = "location_latitude";
    private static final String LOCATION_LONGITUDE = "location_longitude";

    private double latitude;
    private double longitude;

    /**
     * Both values are stored as double extras under keys private to this class, so parseArgument
     * reads them back under the same names.
     */
    public static void actionActivity(Context context, double latitude, double longitude) {
        Intent intent = new Intent(context, ShowLocationActivity.class);
        intent.putExtra(LOCATION_LATITUDE, latitude);
        intent.putExtra(LOCATION_LONGITUDE, longitude);
        context.startActivity(intent);
    }

    private void parseArgument() {
        Intent intent = getIntent();
        latitude = intent.getDoubleExtra(LOCATION_LATITUDE, 0);
        longitude = intent.getDoubleExtra(LOCATION_LONGITUDE, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);
        parseArgument();

        mMyMapView = (MyMapView) findViewById(R.id.map_view);
        mMyMapView.getRelocateBtn().setVisibility(View.GONE);

        // A real coordinate of exactly 0 on either axis is treated as missing too. For example,
        // latitude 0 with longitude 113.9 shows the toast and no point.
        if (latitude != 0 && longitude != 0) {
            mMapHelper = new MapHelper(this);
            mMapHelper.showPointOnMap(mMyMapView, latitude, longitude);
            mMapHelper.setMapScale(mMyMapView, 15);
        } else {
            ToastManager.showToastShort(this, R.string.toast_data_error);
        }
    }
}
