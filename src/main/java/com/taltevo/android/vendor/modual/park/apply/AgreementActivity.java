/*
 * Shows the parking card agreement and, when the user agrees, moves on to an upload step. The
 * launch Bundle carries the agreement string and the parking lot as JSON. loadData reads both,
 * shows the agreement in a WebViewFragment, and keeps the lot and the intent for the click
 * handler. A local receiver is registered in onCreate and removed in onDestroy, and it finishes
 * the screen when its broadcast arrives.
 */
package com.taltevo.android.vendor.modual.park.apply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.browser.ui.WebViewFragment;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.parking.ParkingConfigFlag;
import com.taltevo.rest.parking.ParkingLotDTO;

public class AgreementActivity extends BaseFragmentActivity {

    private static final String TAG = AgreementActivity.class.getSimpleName();

    private LinearLayout mAgreeContainer;
    private ParkingLotDTO mParkingLotDTO;
    /**
     * Stored by loadData so the click handler can forward the same extras to the next screen.
     */
    private Intent intent;

    private BroadcastReceiver mPaySuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //finish当前页面
            AgreementActivity.this.finish();
        }
    };

    public static void actionActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, AgreementActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_agreement);
        initView();
        initListener();
        initReceiver();
        // loadData runs after initListener, but a click only arrives once the screen is shown, and
        // by then mParkingLotDTO and intent are set.
        loadData();
    }

    private void initReceiver(){
        LocalBroadcastManager.getInstance(this).registerReceiver(mPaySuccessReceiver, new IntentFilter("com.taltevo.android.kaitai.cshidai.upload.finish"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaySuccessReceiver);
        super.onDestroy();
    }

    private void initView() {
        mAgreeContainer = (LinearLayout) findViewById(R.id.agree_container);
    }

    private void initListener() {
        mAgreeContainer.setOnClickListener(mMildClickListener);
    }

    private void loadData() {
        intent = getIntent();
        String cardAgreement = intent.getStringExtra("cardAgreement");
        String json = intent.getStringExtra("json");
        mParkingLotDTO = GsonHelper.fromJson(json, ParkingLotDTO.class);
        // With an empty agreement string no fragment is added, and web_container stays empty.
        if (!Utils.isNullString(cardAgreement)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.web_container, WebViewFragment.newInstance(cardAgreement, null, false)).commit();
        }
    }

    /**
     * As a field initializer, this listener exists from construction, so initListener in onCreate
     * can attach it even though it is declared further down.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.agree_container:
                    // The business licence upload is used only when the lot was parsed and its
                    // flag equals SUPPORT's code. Any other flag value, or no lot at all, leads to
                    // the ID upload with a null third argument.
                    if (mParkingLotDTO != null && mParkingLotDTO.getBusinessLicenseFlag().byteValue() == ParkingConfigFlag.SUPPORT.getCode()) {
                        UploadBizLicenseActivity.actionActivity(AgreementActivity.this, intent.getExtras());
                    } else {
                        UploadIDActivity.actionActivity(AgreementActivity.this, intent.getExtras(), null);
                    }
                    break;
            }
        }
    };
}
