/*
 * Shows one parked car's lock details, decoded from a JSON intent extra, and lets the user switch
 * the lock with a single button. onCreate binds the views, attaches the click listener, then fills
 * the screen from the payload. The decoded payload and the derived lock status are kept in fields
 * for later use. A click sends the lot id, plate number and the payload's lock code through the
 * park handler, which shows progress while running. On completion it opens a dialog chosen by the
 * status read at load time, and confirming that dialog closes the activity.
 */
package com.taltevo.android.vendor.modual.park.lock;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.park.ParkHandler;
import com.taltevo.android.vendor.modual.park.util.ParkUtil;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.parking.ParkingCarLockInfoDTO;
import com.taltevo.rest.parking.ParkingCarLockStatus;
import com.taltevo.rest.user.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class LockActivity extends BaseFragmentActivity {
    private static final String TAG = LockActivity.class.getSimpleName();

    /**
     * One static formatter is shared by both timestamp labels, giving minutes precision with no
     * seconds.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    private TextView mTvOwnerName;
    private TextView mTvPlateNumber;
    private TextView mTvVendorName;
    private TextView mTvLockStatus;

    private TextView mTvChangeStatusTime;
    private TextView mTvApproachTime;

    private SubmitTextView mBtnSubmit;

    private ParkingCarLockInfoDTO parkingCarLockInfoDTO;

    /**
     * This stays LOCK when the payload has no lock status, so the success dialog then reports
     * an unlock.
     */
    private ParkingCarLockStatus status = ParkingCarLockStatus.LOCK;

    private AlertDialog mAlertDialog;

    /**
     * The json argument must be a serialized ParkingCarLockInfoDTO, because loadData decodes the
     * "json" extra into that type. With SINGLE_TOP, an instance already on top is reused instead
     * of created, so onCreate and loadData do not run again for that launch.
     */
    public static void actionActivity(Context context, String json) {
        Intent intent = new Intent(context, LockActivity.class);
        intent.putExtra("json", json);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must come first: initListener and loadData both dereference the view fields it
        // assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        initView();
        initListener();
        loadData();
    }

    private void initView() {
        mTvOwnerName = (TextView) findViewById(R.id.tv_owner_name);
        mTvPlateNumber = (TextView) findViewById(R.id.tv_plate_number);
        mTvVendorName = (TextView) findViewById(R.id.tv_vendor_name);
        mTvLockStatus = (TextView) findViewById(R.id.tv_lock_status);
        mTvChangeStatusTime = (TextView) findViewById(R.id.tv_change_status_time);
        mTvApproachTime = (TextView) findViewById(R.id.tv_approach_time);
        mBtnSubmit = (SubmitTextView) findViewById(R.id.btn_submit);
    }

    private void initListener() {
        mBtnSubmit.setOnClickListener(mMildClickListener);
    }

    private void loadData() {
        String json = this.getIntent().getStringExtra("json");
        // The decoded object is kept in a field because the click listener later reads its lot id,
        // plate number and raw lock code.
        parkingCarLockInfoDTO = GsonHelper.fromJson(json, ParkingCarLockInfoDTO.class);

        if (parkingCarLockInfoDTO.getPlateOwnerName() != null && !Utils.isNullString(parkingCarLockInfoDTO.getPlateOwnerName().trim())) {
            // Mask the owner's name before showing it
            String plateOwnerName = parkingCarLockInfoDTO.getPlateOwnerName().trim();
            // The index passed to ParkUtil.replace is length minus 2, so a three-character name
            // passes 1 and a two-character name passes 0. A one-character name is replaced
            // outright by a single asterisk.
            int len = plateOwnerName.trim().length();
            if (len == 1) {
                mTvOwnerName.setText("*");
            } else if (len > 1) {
                mTvOwnerName.setText(ParkUtil.replace(plateOwnerName, plateOwnerName.length() - 2, '*'));
            }
        } else {
            // Without an owner name, the cached account name is shown instead; if no user is
            // cached, the label keeps its layout text.
            UserInfo userInfo = UserCacheSupport.get(this);
            if (userInfo != null) {
                mTvOwnerName.setText(userInfo.getAccountName());
            }
        }

        if (!Utils.isNullString(parkingCarLockInfoDTO.getPlateNumber())) {
            mTvPlateNumber.setText(parkingCarLockInfoDTO.getPlateNumber());
        } else {
            // A missing plate number hides its whole row container rather than leaving an empty
            // label.
            findViewById(R.id.plate_number_container).setVisibility(View.GONE);
        }

        if (!Utils.isNullString(parkingCarLockInfoDTO.getParkingLotName())) {
            mTvVendorName.setText(parkingCarLockInfoDTO.getParkingLotName());
        } else {
            findViewById(R.id.vendor_name_container).setVisibility(View.GONE);
        }

        if (parkingCarLockInfoDTO.getLockStatus() != null) {
            // fromCode may return a value outside UNLOCK and LOCK. The labels then keep their
            // layout text, and a completed request shows no dialog.
            status = ParkingCarLockStatus.fromCode(parkingCarLockInfoDTO.getLockStatus());
            // UNLOCK shows the unlocked label and turns the button into a lock action; LOCK does
            // the reverse.
            switch (status) {
                case UNLOCK:
                    mTvLockStatus.setText("未锁车");
                    mBtnSubmit.setText("锁车");
                    break;
                case LOCK:
                    mTvLockStatus.setText("已锁车");
                    mBtnSubmit.setText("解锁");
                    break;
                default:
                    break;
            }
        }

        // Each time row is hidden when its timestamp is null, as with the plate and lot rows
        // above.
        if (parkingCarLockInfoDTO.getLockCarTime() != null) {
            mTvChangeStatusTime.setText(FORMAT.format(parkingCarLockInfoDTO.getLockCarTime()));
        } else {
            findViewById(R.id.change_status_time_container).setVisibility(View.GONE);
        }

        if (parkingCarLockInfoDTO.getEntryTime() != null) {
            mTvApproachTime.setText(FORMAT.format(parkingCarLockInfoDTO.getEntryTime()));
        } else {
            findViewById(R.id.approach_time_container).setVisibility(View.GONE);
        }
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // This sends the payload's raw lock code, not the decoded status field, together with
            // the lot id and plate number.
            mParkHandler.lockParkingCar(parkingCarLockInfoDTO.getParkingLotId(), parkingCarLockInfoDTO.getPlateNumber(), parkingCarLockInfoDTO.getLockStatus());
        }
    };

    private ParkHandler mParkHandler = new ParkHandler(this) {
        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            // Progress appears on RUNNING and is hidden on DONE; any other state leaves the
            // indicator unchanged.
            switch (state) {
                case RUNNING:
                    showProgress("操作执行中");
                    break;
                case DONE:
                    hideProgress();
                    break;
            }
        }

        @Override
        public void progressShow() {

        }

        @Override
        public void progressHide() {

        }

        @Override
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            // No error message is shown here; false is simply handed back to the handler.
            return false;
        }

        @Override
        public void call(Request request) {
            // Requests built by the handler run through this activity's executeRequest, and cancel
            // acts on the request directly.
            executeRequest(request);
        }

        @Override
        public void cancel(Request request) {
            request.cancel();
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {

        }
    };

    /**
     * The dialog is built once and then reused, so its message stays the one passed on the first
     * call. Its OK button finishes the activity.
     */
    private void showDialog(String message) {
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialog.Builder(LockActivity.this)
                    .setTitle(R.string.dialog_title_hint)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_ok_button_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create();
        }
        mAlertDialog.show();
    }

    /**
     * The response is not inspected; the message depends only on the status decoded in loadData.
     * UNLOCK before the request means the car was just locked, so the lock-success text is shown,
     * and LOCK gives the unlock-success text.
     */
    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        if (status != null) {
            switch (status) {
                case UNLOCK:
                    showDialog("恭喜，锁车成功，离场前请解锁车辆");
                    break;
                case LOCK:
                    showDialog("恭喜，解锁成功！");
                    break;
                default:
                    break;
            }
        }
    }
}
