/*
 * Lists the card request types a parking lot offers and opens the application form for the one the
 * user taps. actionActivity packs the type list and the parking lot as JSON strings, along with a
 * tip and a plate number. loadData turns the JSON into DTOs for CardCategoryAdapter. The item
 * click then forwards the lot JSON, the plate number and the chosen type id to ApplyCardActivity.
 */
package com.taltevo.android.vendor.modual.park.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.apply.adapter.CardCategoryAdapter;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.parking.ParkingCardRequestTypeDTO;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ApplyCardChooseActivity extends BaseFragmentActivity {

    private TextView mTips;
    private ListView mListView;
    private CardCategoryAdapter mAdapter;
    /**
     * Starts empty but is replaced by the list parsed in loadData.
     */
    private List<ParkingCardRequestTypeDTO> mParkingCardRequestTypeDTOs = new ArrayList<>();
    private String mParkingPlateNumber;
    private String parkingLotJson;

    public static void actionActivity(Context context, String json, String cardTypeTip, String parkingLotJson, String plateNumber) {
        Intent intent = new Intent(context, ApplyCardChooseActivity.class);
        intent.putExtra("json", json);
        intent.putExtra("cardTypeTip", cardTypeTip);
        // The lot JSON is stored under the key parkingLot, which loadData reads back into
        // parkingLotJson.
        intent.putExtra("parkingLot", parkingLotJson);
        intent.putExtra("plateNumber", plateNumber);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_card_choose);
        // initView has to come before loadData, which writes to mTips and mListView.
        initView();
        loadData();
        initListener();
    }


    private void loadData() {
        Intent intent = getIntent();
        String json = intent.getStringExtra("json");
        mParkingCardRequestTypeDTOs = GsonHelper.fromJson(json, new TypeToken<List<ParkingCardRequestTypeDTO>>() {
        }.getType());

        String cardTypeTip = intent.getStringExtra("cardTypeTip");
        mParkingPlateNumber = intent.getStringExtra("plateNumber");
        parkingLotJson = intent.getStringExtra("parkingLot");

        // Without a tip, the text view is removed from the layout rather than left blank.
        if (!Utils.isNullString(cardTypeTip)) {
            mTips.setText(cardTypeTip);
        } else {
            mTips.setVisibility(View.GONE);
        }

        mAdapter = new CardCategoryAdapter(mParkingCardRequestTypeDTOs);
        mListView.setAdapter(mAdapter);
    }

    private void initView() {
        mTips = (TextView) findViewById(R.id.tv_tips);
        mListView = (ListView) findViewById(R.id.list);
    }

    private void initListener() {
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast expects the list's adapter to return a ParkingCardRequestTypeDTO for
                // each position.
                ParkingCardRequestTypeDTO dto = (ParkingCardRequestTypeDTO) parent.getItemAtPosition(position);
                // The plate number and the lot JSON are passed on unchanged from this screen's own
                // launch extras.
                ApplyCardActivity.actionActivity(ApplyCardChooseActivity.this, parkingLotJson, mParkingPlateNumber, dto.getCardTypeId());
            }
        });
    }

}
