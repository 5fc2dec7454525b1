/*
 * Takes a ParkingCarLocationDTO as JSON in an intent extra, parses it with GsonHelper, and fills
 * four text views with its plate, lot name, location and formatted entry time. If parsing yields
 * no DTO, the screen closes at once.
 */
package com.taltevo.android.vendor.modual.park.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.vendor.modual.park.constant.Constant;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.parking.ParkingCarLocationDTO;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Where the user's car is parked: plate, lot, location and entry time.
 */
public class SearchCarActivity extends BaseFragmentActivity {

    /**
     * A shared formatter that writes the entry time year first, down to the minute.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /** json: a ParkingCarLocationDTO. */
    public static void actionActivity(Context context, String json) {
        Intent intent = new Intent(context, SearchCarActivity.class);
        // The DTO travels as a JSON string rather than as a Parcelable, and onCreate parses it
        // back.
        intent.putExtra(Constant.DATA_EXTRA_NAME, json);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_car);
        ParkingCarLocationDTO dto = GsonHelper.fromJson(getIntent().getStringExtra(Constant.DATA_EXTRA_NAME), ParkingCarLocationDTO.class);
        // When parsing yields null, the activity finishes before touching any view, and the return
        // keeps the rest of onCreate from running.
        if (dto == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_plate_number)).setText(dto.getPlateNumber());
        ((TextView) findViewById(R.id.tv_parking_lot)).setText(dto.getParkingLotName());
        ((TextView) findViewById(R.id.tv_location)).setText(dto.getLocation());
        // Without an entry time, that field keeps the text from the layout.
        if (dto.getEntryTime() != null) {
            ((TextView) findViewById(R.id.tv_entry_time)).setText(SDF.format(dto.getEntryTime()));
        }
    }
}
