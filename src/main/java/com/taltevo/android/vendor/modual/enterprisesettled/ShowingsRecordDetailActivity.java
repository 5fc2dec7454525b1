/*
 * Shows one apply entry passed in as JSON and lets the user toggle its status with a check box.
 * onCreate binds the views, decodes the entry into mDTO and fills the fields, and only then
 * attaches the listeners. Each toggle writes the new status into mDTO and asks the handler to send
 * the update. When that request completes, onRequestComplete syncs the box again and posts a
 * RefreshRecordsEvent so the list screen reloads. A tap on the contact line dials the applicant's
 * number when one is present.
 */
package com.taltevo.android.vendor.modual.enterprisesettled;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.DeviceUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.vendor.modual.enterprisesettled.event.RefreshRecordsEvent;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.techpark.expansion.ApplyEntryStatus;
import com.taltevo.rest.techpark.expansion.EnterpriseApplyEntryDTO;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ShowingsRecordDetailActivity extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener {
    private EnterpriseApplyEntryDTO mDTO;

    /**
     * Formats the entry's create time as year-month-day hours:minutes.
     */
    private SimpleDateFormat format= new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA); 
    private TextView mTvBuildingName;
    private TextView mTvCreateTime;
    private TextView mTvName;
    private TextView mTvPhone;
    private TextView mTvCompany;
    private TextView mTvRemark;
    private CheckBox mCbStatus;
    private TextView mTvContact;

    /**
     * Only onComplete updates the screen. The other callbacks leave the views as they are.
     */
    private EnterpriseSettledHandler mHandler = new EnterpriseSettledHandler(this) {
        @Override
        public void call(Request request) {
            executeRequest(request);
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
        public void onComplete(RestRequestBase request, RestResponseBase response) {
            onRequestComplete(request, response);
        }

        @Override
        public boolean onError(RestRequestBase request, int errCode, String errDesc) {
            return false;
        }

        @Override
        public void requestForResult(RequestHandler.OnRequestForResultListener listener, Intent intent, int requestCode) {
            /*no op*/
        }

        @Override
        public void onStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            /*no op*/
        }
    };

    private void onRequestComplete(RestRequestBase request, RestResponseBase response) {
        // mDTO holds the status last chosen on this screen, so this switch keeps the box matching
        // the latest toggle.
        if (null != mDTO.getStatus()) {
            // setChecked with the value the box already holds does not call onCheckedChanged. So
            // when the box already matches mDTO, this sync sends no further update.
            switch (ApplyEntryStatus.fromType(mDTO.getStatus())) {
                case PROCESSING:
                    mCbStatus.setChecked(false);
                    break;
                case INVALID:
                case RESIDED_IN:
                    mCbStatus.setChecked(true);
                    break;
            }
            // The list screen receives this event and reloads its first page, so the changed
            // status shows there.
            EventBus.getDefault().post(new RefreshRecordsEvent());
        }
    }

    /**
     * The entry travels as the JSON string the list screen builds with GsonHelper.toJson.
     */
    public static void actionActivity(Context context, String json) {
        Intent intent = new Intent(context, ShowingsRecordDetailActivity.class);
        intent.putExtra("json", json);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showing_building_detail);
        // initListener runs after loadData, so the check state set from the loaded status never
        // reaches onCheckedChanged and sends no update request.
        initView();
        loadData();
        initListener();
    }

    private void initView() {
        mTvBuildingName = (TextView) findViewById(R.id.tv_building_name);
        mTvCreateTime = (TextView) findViewById(R.id.tv_create_time);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mTvCompany = (TextView) findViewById(R.id.tv_company);
        mTvRemark = (TextView) findViewById(R.id.tv_remark);
        mCbStatus = (CheckBox) findViewById(R.id.cb_status);
        mTvContact = (TextView) findViewById(R.id.tv_contact);
    }
    
    private void loadData() {
        Intent intent = getIntent();
        String json = intent.getStringExtra("json");
        // mDTO is this screen's only copy of the entry. The toggle handler and the completion
        // handler both read and write its status.
        mDTO = GsonHelper.fromJson(json, EnterpriseApplyEntryDTO.class);

        // Building and apartment names are joined with a space when both exist, so building A and
        // apartment 101 show as A 101. Either one alone is shown by itself, and the line is hidden
        // when both are empty.
        if (!Utils.isNullString(mDTO.getBuildingName())) {
            if (!Utils.isNullString(mDTO.getApartmentName())) {
                mTvBuildingName.setText(mDTO.getBuildingName() + " " + mDTO.getApartmentName());
            } else {
                mTvBuildingName.setText(mDTO.getBuildingName());
            }
            mTvBuildingName.setVisibility(View.VISIBLE);
        } else if (!Utils.isNullString(mDTO.getApartmentName())) {
            mTvBuildingName.setText(mDTO.getApartmentName());
            mTvBuildingName.setVisibility(View.VISIBLE);
        } else {
            mTvBuildingName.setVisibility(View.GONE);
        }
        // The create time view is left unset when the entry has no create time.
        if (null != mDTO.getCreateTime()) {
            mTvCreateTime.setText(format.format(mDTO.getCreateTime()));
        }

        // Each of the four labels keeps its prefix and falls back to a fixed placeholder when its
        // field is empty, rather than hiding the line.
        if (!Utils.isNullString(mDTO.getApplyUserName())) {
            mTvName.setText("姓名：" + mDTO.getApplyUserName());
        } else {
            mTvName.setText("姓名：无");
        }

        if (!Utils.isNullString(mDTO.getApplyContact())) {
            mTvPhone.setText("手机号：" + mDTO.getApplyContact());
        } else {
            mTvPhone.setText("手机号：无");
        }

        if (!Utils.isNullString(mDTO.getEnterpriseName())) {
            mTvCompany.setText("公司名称：" + mDTO.getEnterpriseName());
        } else {
            mTvCompany.setText("公司名称：无");
        }

        if (!Utils.isNullString(mDTO.getDescription())) {
            mTvRemark.setText("备注：" + mDTO.getDescription());
        } else {
            mTvRemark.setText("备注：无");
        }
        
        // PROCESSING shows unchecked, and INVALID and RESIDED_IN both show checked. A null status
        // leaves the box at its layout default.
        if (null != mDTO.getStatus()) {
            switch (ApplyEntryStatus.fromType(mDTO.getStatus())) {
                case PROCESSING:
                    mCbStatus.setChecked(false);
                    break;
                case INVALID:
                case RESIDED_IN:
                    mCbStatus.setChecked(true);
                    break;
            }
        }
    }

    private void initListener() {
        mTvContact.setOnClickListener(mMildClickListener);
        mCbStatus.setOnCheckedChangeListener(this);
    }
    
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.tv_contact:
                    // Dialing is skipped when the entry has no contact number.
                    String phoneNum = mDTO.getApplyContact();
                    if (!Utils.isNullString(phoneNum)) {
                        DeviceUtils.call(ShowingsRecordDetailActivity.this, phoneNum);
                    }
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checked always means RESIDED_IN and unchecked means PROCESSING. So an entry loaded as
        // INVALID becomes PROCESSING when unchecked and RESIDED_IN when checked again. mDTO is
        // updated before the request so that onRequestComplete sees the new status.
        if (isChecked) {
            mDTO.setStatus(ApplyEntryStatus.RESIDED_IN.getCode());
            mHandler.updateApplyEntryStatus(mDTO.getId(), ApplyEntryStatus.RESIDED_IN.getCode());
        } else {
            mDTO.setStatus(ApplyEntryStatus.PROCESSING.getCode());
            mHandler.updateApplyEntryStatus(mDTO.getId(), ApplyEntryStatus.PROCESSING.getCode());
        }
    }
}
