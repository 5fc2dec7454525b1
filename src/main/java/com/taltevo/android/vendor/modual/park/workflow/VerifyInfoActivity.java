/*
 * Shows the attachment images of a parking card request that is passed in as JSON, grouped into
 * business licence, ID card, vehicle licence and driving licence sections. loadData parses the
 * JSON, loads each attachment's URL into the image slot for its type and stores that URL as the
 * view's tag. The shared click listener later reads the tag to open ImageViewerActivity. ID,
 * vehicle and driving sections are hidden when they have no attachment, and the business section
 * is made visible when it has one.
 */
package com.taltevo.android.vendor.modual.park.workflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.gallery.ImageViewerActivity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.imageview.RoundedNetworkImageView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.parking.ParkingAttachmentDTO;
import com.taltevo.rest.parking.ParkingCardRequestDTO;
import com.taltevo.rest.parking.ParkingRequestContentType;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class VerifyInfoActivity extends BaseFragmentActivity {

    /**
     * Holds a ParkingCardRequestDTO serialized as JSON; actionActivity writes it and loadData
     * reads it.
     */
    private static final String INTENT_DATA = "data";
    /**
     * There is one slot for the business licence and two each for the ID card, vehicle licence and
     * driving licence. The Vl views receive TRAVEL_LICENSE attachments.
     */
    private RoundedNetworkImageView mFirstBizImg;
    private RoundedNetworkImageView mFirstIdImg;
    private RoundedNetworkImageView mSecondIdImg;
    private RoundedNetworkImageView mFirstVlImg;
    private RoundedNetworkImageView mSecondVlImg;
    private RoundedNetworkImageView mFirstDlImg;
    private RoundedNetworkImageView mSecondDlImg;

    public static void actionActivity(Context context, String data) {
        Intent intent = new Intent(context, VerifyInfoActivity.class);
        intent.putExtra(INTENT_DATA, data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_info);
        // initView must run first so the listeners and later image loads have views to attach to.
        initView();
        initListener();
        loadData();
    }

    private void initView() {
        mFirstBizImg = (RoundedNetworkImageView) findViewById(R.id.img_biz_first);
        mFirstIdImg = (RoundedNetworkImageView) findViewById(R.id.img_id_first);
        mSecondIdImg = (RoundedNetworkImageView) findViewById(R.id.img_id_second);
        mFirstVlImg = (RoundedNetworkImageView) findViewById(R.id.img_vl_first);
        mSecondVlImg = (RoundedNetworkImageView) findViewById(R.id.img_vl_second);
        mFirstDlImg = (RoundedNetworkImageView) findViewById(R.id.img_dl_first);
        mSecondDlImg = (RoundedNetworkImageView) findViewById(R.id.img_dl_second);
    }


    private void initListener(){
        mFirstBizImg.setOnClickListener(mMildClickListener);
        mFirstIdImg.setOnClickListener(mMildClickListener);
        mSecondIdImg.setOnClickListener(mMildClickListener);
        mFirstVlImg.setOnClickListener(mMildClickListener);
        mSecondVlImg.setOnClickListener(mMildClickListener);
        mFirstDlImg.setOnClickListener(mMildClickListener);
        mSecondDlImg.setOnClickListener(mMildClickListener);
        findViewById(R.id.btn_complete).setOnClickListener(mMildClickListener);
    }

    /**
     * Shared by all seven image views and the complete button; it tells them apart by view ID.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // The tag is the URL stored in loadData. The cast runs for every clicked view,
            // including the complete button.
            String imgUrl = (String) v.getTag();
            switch (v.getId()) {
                case R.id.btn_complete:
                    finish();
                    break;
                case R.id.img_biz_first:
                case R.id.img_id_first:
                case R.id.img_id_second:
                case R.id.img_vl_first:
                case R.id.img_vl_second:
                case R.id.img_dl_first:
                case R.id.img_dl_second:
                    if (!Utils.isNullString(imgUrl)) {
                        ImageViewerActivity.activeActivity(VerifyInfoActivity.this, imgUrl);
                    }
                    break;
            }
        }
    };

    private void loadData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String jsonData = bundle.getString(INTENT_DATA);
            if (!Utils.isNullString(jsonData)) {
                ParkingCardRequestDTO dto = GsonHelper.fromJson(jsonData, ParkingCardRequestDTO.class);
                // A null DTO or an empty attachment list leaves the layout exactly as inflated.
                if (dto != null && CollectionUtils.isNotEmpty(dto.getAttachments())) {
                    List<ParkingAttachmentDTO> attachments = dto.getAttachments();
                    // Per-type counters pick the slot for the next attachment and later decide
                    // which sections to show; tlCount counts TRAVEL_LICENSE attachments.
                    int bizCount = 0;
                    int idCount  = 0;
                    int tlCount  = 0;
                    int dlCount  = 0;
                    for (ParkingAttachmentDTO parkingAttachmentDTO : attachments) {
                        // Attachments with no information type are skipped entirely.
                        if (parkingAttachmentDTO.getInformationType() != null) {
                            Byte infoType = parkingAttachmentDTO.getInformationType();
                            String contentUrl = parkingAttachmentDTO.getContentUrl();
                            switch (ParkingRequestContentType.fromCode(infoType)){
                                case BUSINESS_LICENSE: {
                                    // Only the first business licence is displayed; any further
                                    // ones are counted but not shown.
                                    if (bizCount == 0) {
                                        RequestManager.applyPortrait(mFirstBizImg, R.color.sdk_color_003, contentUrl);
                                        mFirstBizImg.setTag(contentUrl);
                                    }
                                    bizCount++;
                                }
                                    break;
                                case ID_CARD:
                                    // The first attachment of a type goes to the first slot and
                                    // every later one to the second. With three ID cards, slot one
                                    // shows the first card and slot two ends up with the third.
                                    if (idCount == 0) {
                                        RequestManager.applyPortrait(mFirstIdImg, R.color.sdk_color_003, contentUrl);
                                        mFirstIdImg.setTag(contentUrl);
                                    } else {
                                        RequestManager.applyPortrait(mSecondIdImg, R.color.sdk_color_003, contentUrl);
                                        mSecondIdImg.setTag(contentUrl);
                                    }
                                    idCount++;
                                    break;
                                case TRAVEL_LICENSE:
                                    if (tlCount == 0) {
                                        RequestManager.applyPortrait(mFirstVlImg, R.color.sdk_color_003, contentUrl);
                                        mFirstVlImg.setTag(contentUrl);
                                    } else {
                                        RequestManager.applyPortrait(mSecondVlImg, R.color.sdk_color_003, contentUrl);
                                        mSecondVlImg.setTag(contentUrl);
                                    }
                                    tlCount++;
                                    break;
                                case DRIVING_LICENSE:
                                    if (dlCount == 0) {
                                        RequestManager.applyPortrait(mFirstDlImg, R.color.sdk_color_003, contentUrl);
                                        mFirstDlImg.setTag(contentUrl);
                                    } else {
                                        RequestManager.applyPortrait(mSecondDlImg, R.color.sdk_color_003, contentUrl);
                                        mSecondDlImg.setTag(contentUrl);
                                    }
                                    dlCount++;
                                    break;
                            }
                        }
                    }
                    // The business section is only ever made visible here, while the other three
                    // are only ever hidden.
                    if (bizCount != 0) {
                        findViewById(R.id.tv_biz_license).setVisibility(View.VISIBLE);
                        findViewById(R.id.biz_container).setVisibility(View.VISIBLE);
                    }
                    if (idCount == 0) {
                        findViewById(R.id.tv_id_license).setVisibility(View.GONE);
                        findViewById(R.id.id_container).setVisibility(View.GONE);
                    }
                    if (tlCount == 0) {
                        findViewById(R.id.tv_vehicle_license).setVisibility(View.GONE);
                        findViewById(R.id.vehicle_container).setVisibility(View.GONE);
                    }
                    if (dlCount == 0) {
                        findViewById(R.id.tv_driver_license).setVisibility(View.GONE);
                        findViewById(R.id.driver_container).setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
