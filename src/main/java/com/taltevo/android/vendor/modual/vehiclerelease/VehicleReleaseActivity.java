/*
 * Lets a user file a vehicle clearance for a parking lot. The plate comes from two picker-filled
 * fields plus typed text, along with a visit date and a required note. onCreate builds the toolbar
 * and the form, then loadData prefills a saved plate and requests the community's parking lots.
 * onRestComplete builds the lot popup and selects a lot, restoring the last choice kept in
 * Preferences. parkingLotDTO is the shared selection: the title popup, the record link and submit
 * all read it, and the record link and submit do nothing while it is null. A successful create
 * opens the applicant's record list for that lot.
 */
package com.taltevo.android.vendor.modual.vehiclerelease;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.oa.punch.utils.PunchUtils;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.techpark.park.ListParkingLotsRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitButton;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.DateUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;
import com.taltevo.android.vendor.modual.park.adapter.ParkPopupAdapter;
import com.taltevo.android.vendor.modual.vehiclerelease.rest.CreateClearanceLogRequest;
import com.taltevo.android.vendor.modual.workflow.MyTaskApplyActivity;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.Preferences;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.flow.FlowCaseSearchType;
import com.taltevo.rest.parking.ListParkingLotsCommand;
import com.taltevo.rest.parking.ListParkingLotsRestResponse;
import com.taltevo.rest.parking.ParkingLotDTO;
import com.taltevo.rest.parking.ParkingOwnerType;
import com.taltevo.rest.parking.clearance.CreateClearanceLogCommand;
import com.taltevo.rest.parking.clearance.ParkingClearanceConst;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections.CollectionUtils;

/**
 * The route's displayName parameter arrives as an intent extra, and parseArguments uses it as the
 * screen title.
 */
@Router(value = "vehiclerelease/create", stringParams = "displayName")
public class VehicleReleaseActivity extends BaseFragmentActivity implements RestCallback {
    private final String TAG = VehicleReleaseActivity.class.getSimpleName();
    /**
     * Request ids that onRestComplete switches on to tell the create reply from the lot list
     * reply.
     */
    private final int REQUEST_NEW_TASK = 1;
    private final int REQUEST_LIST_PARKING_LOTS = 2;
    private String mTitle;
    private TextView tvCarAreaPrefix;
    private TextView tvCarAreaCode;
    private EditText etCarNo;
    private LinearLayout layoutVisitTime;
    private TextView tvVisitTime;
    private EditText etNote;
    private TextView tvLeftnum;
    private SubmitButton submitButton;
    private FrameLayout layoutRecord;
    private LayoutInflater mInflater;
    private PopupWindow mPopupWindow;
    private TextView mTvTitle;
    /**
     * Starts empty and is replaced by the lot list reply; the popup highlight looks up the
     * selected lot's index here.
     */
    private List<ParkingLotDTO> parkingLotDTOs = new ArrayList<>();
    /**
     * The currently selected lot; it stays null until a non-empty lot list arrives.
     */
    private ParkingLotDTO parkingLotDTO;
    private ParkPopupAdapter mParkPopupAdapter;
    /**
     * Preferences key holding the id of the last lot the user picked, checked when the lot list
     * arrives.
     */
    private static final String PREF_KEY_LOT_PREFERENCE = "parking_lot";
    /**
     * A day-only format shared by the visit field and the date check, so both the field and today
     * lose their time of day when parsed.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    public static void actionActivity(Context context){
        Intent intent = new Intent(context, VehicleReleaseActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_release);
        parseArguments();
        // Falls back to a fixed title when the router supplied no usable displayName.
        if(!Utils.isNullString(mTitle)){
            setTitle(mTitle);
        }else{
            setTitle("车辆放行");
        }
        // Order matters: loadData writes the saved plate into views found by initView, and the lot
        // reply it triggers writes to mTvTitle, which is found in initActionbar.
        initActionbar();
        initView();
        loadData();
    }

    private void parseArguments(){
        Intent intent = getIntent();
        if(intent != null){
            mTitle = intent.getStringExtra("displayName");
        }
    }

    private void initActionbar(){
        Toolbar mToolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if(!Utils.isNullString(mActionBarTitle)){
            mToolbar.setTitle(mActionBarTitle);
        }

        mTvTitle = (TextView)findViewById(R.id.text_title);
        // The custom title text doubles as the lot selector; tapping it opens the lot popup
        // through the text_title branch of mMildClickListener.
        mTvTitle.setOnClickListener(mMildClickListener);
        if (getSupportActionBar() != null) {
            // Hides the built-in title so that only the custom title view shows, next to the up
            // arrow.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }
    }

    private void initView(){
        tvCarAreaPrefix = (TextView)findViewById(R.id.tv_car_area_prefix);
        tvCarAreaCode = (TextView)findViewById(R.id.tv_car_area_code);
        etCarNo = (EditText)findViewById(R.id.et_car_no);
        layoutVisitTime = (LinearLayout)findViewById(R.id.layout_time);
        tvVisitTime = (TextView)findViewById(R.id.tv_visittime);
        etNote = (EditText)findViewById(R.id.et_note);
        tvLeftnum = (TextView)findViewById(R.id.tv_leftnum);
        submitButton = (SubmitButton)findViewById(R.id.btn_submit);
        layoutRecord = (FrameLayout)findViewById(R.id.recharge_record_container);

        // Every tap goes through one MildClickListener that branches on the view id.
        layoutVisitTime.setOnClickListener(mMildClickListener);
        layoutRecord.setOnClickListener(mMildClickListener);
        submitButton.setOnClickListener(mMildClickListener);
        tvCarAreaPrefix.setOnClickListener(mMildClickListener);
        tvCarAreaCode.setOnClickListener(mMildClickListener);

        // The visit date defaults to today in yyyy-MM-dd form; submit parses this text back into a
        // Date.
        tvVisitTime.setText(sdf.format(new Date()));
        ValidatorUtil.lengthFilter(this, etNote, 200, "最多输入200字符");

        etNote.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Refreshes the counter after every edit, using ValidatorUtil.getCharacterCount
                // rather than the raw length, with 200 shown as the limit.
                tvLeftnum.setText(getString(R.string.formater_text_limit, String.valueOf(ValidatorUtil.getCharacterCount(s.toString())), 200));
            }
        });
    }

    /**
     * Builds the lot popup only once; later calls do nothing while mPopupWindow exists, so the
     * adapter keeps the list it was first given.
     */
    private void initPopupWindow(List<ParkingLotDTO> parkingLotDTOs) {
        if (mPopupWindow == null) {
            if (mInflater == null) {
                mInflater = LayoutInflater.from(this);
            }
            View contentView = mInflater.inflate(R.layout.group_list, null);
            ListView mListView = (ListView)contentView.findViewById(R.id.lv_group);
            mParkPopupAdapter = new ParkPopupAdapter(parkingLotDTOs);
            mListView.setAdapter(mParkPopupAdapter);
            // Created focusable, with touches outside allowed.
            mPopupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            mPopupWindow.setOutsideTouchable(true);
            // 设置动画
            mPopupWindow.setAnimationStyle(R.style.Animation_Dialog);
            // 点击空白区域关闭
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Saves the picked lot's id so that a later launch reselects it if the list
                    // still contains it, and shows the lot's name as the title.
                    parkingLotDTO = (ParkingLotDTO)parent.getItemAtPosition(position);
                    Preferences.saveLong(VehicleReleaseActivity.this, PREF_KEY_LOT_PREFERENCE, parkingLotDTO.getId());
                    mTvTitle.setText(parkingLotDTO.getName());
                    mTvTitle.setVisibility(View.VISIBLE);
                    if (mPopupWindow != null) {
                        mPopupWindow.dismiss();
                    }
                }
            });
        }
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()){
                case R.id.layout_time:
                    chooseVisitTime();
                    break;
                case R.id.recharge_record_container:
                    // With no lot selected there is no owner id for the record list, so the tap is
                    // ignored.
                    if (parkingLotDTO == null) {
                        break;
                    }
                    Bundle bundle = new Bundle();
                    // Uses the same filters as the screen opened after a successful create, with
                    // ownerId set to the selected lot.
                    bundle.putByte("searchType", FlowCaseSearchType.APPLIER.getCode());
                    bundle.putByte("caseStatus", (byte) -1);
                    bundle.putLong("moduleId", ParkingClearanceConst.MODULE_ID);
                    bundle.putLong("ownerId", parkingLotDTO.getId());
                    MyTaskApplyActivity.actionActivity(VehicleReleaseActivity.this, bundle, "放行记录");
                    break;
                case R.id.tv_car_area_prefix:
                    // The prefix and letter pickers share showGridDialog; each writes the chosen
                    // item straight into its own field.
                    showGridDialog(tvCarAreaPrefix, getResources().getStringArray(R.array.car_prefix_items));
                    break;
                case R.id.tv_car_area_code:
                    showGridDialog(tvCarAreaCode, getResources().getStringArray(R.array.alphabet_items));
                    break;
                case R.id.btn_submit:
                    String carNo = etCarNo.getText().toString().trim();
                    if(TextUtils.isEmpty(carNo)){
                        ToastManager.showToastShort(VehicleReleaseActivity.this, "车牌号不能为空");
                        return;
                    }
                    // The plate is prefix + letter + typed rest; for example, fields "A", "B" and
                    // "12345" give "AB12345".
                    String plateNumber = tvCarAreaPrefix.getText().toString() + tvCarAreaCode.getText().toString() + carNo;

                    String note = etNote.getText().toString().trim();
                    if(TextUtils.isEmpty(note)){
                        ToastManager.showToastShort(VehicleReleaseActivity.this, "请描述来访人信息");
                        return;
                    }
                    // With no lot selected, submit returns without a message.
                    if (parkingLotDTO == null) {
                        return;
                    }
                    String visitTime = tvVisitTime.getText().toString();
                    // Turns the field text back into a Date and sends it as epoch milliseconds.
                    Date visitDate = DateUtils.changeStringToDate(visitTime);
                    createNewTask(parkingLotDTO.getId(), plateNumber, visitDate.getTime(), note);
                    break;
                case R.id.text_title:
                    // Opens only when the popup exists, meaning a non-empty lot list arrived, and
                    // is not already showing.
                    if (mPopupWindow != null && !mPopupWindow.isShowing()) {
                        Rect frame = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                        // Places the popup just under the action bar: the visible frame's top plus
                        // the bar height, minus a small spacing. For example, 72 + 168 - 4 gives
                        // 236 px.
                        int yOffset = frame.top + getSupportActionBar().getHeight() - getResources().getDimensionPixelSize(R.dimen.sdk_spacing_tiny);
                        // Highlights the selected lot's row; this is skipped when the selection is
                        // not found in the list.
                        if(CollectionUtils.isNotEmpty(parkingLotDTOs) && parkingLotDTOs.indexOf(parkingLotDTO) != -1){
                            mParkPopupAdapter.setHighlight(parkingLotDTOs.indexOf(parkingLotDTO));
                        }
                        mPopupWindow.showAtLocation(mTvTitle,
                                Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                    }
                    break;
            }
        }
    };

    /**
     * Shows a bottom-anchored grid of choices; tapping one writes it into textView and closes the
     * dialog.
     */
    private void showGridDialog(final TextView textView, final String[] items){
        final Dialog dlg = new Dialog(this, R.style.DataSheet);
        if (mInflater == null) {
            mInflater = LayoutInflater.from(this);
        }
        GridView layout = (GridView)mInflater.inflate(R.layout.dialog_car_prefix, null);
        // A very large minimum width stretches the grid across the dialog, and each column is an
        // eighth of the screen width.
        layout.setMinimumWidth(10000);
        layout.setColumnWidth(getResources().getDisplayMetrics().widthPixels / 8);
        layout.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                textView.setText(items[position]);
                dlg.dismiss();
            }
        });

        layout.setAdapter(new ArrayAdapter(this, R.layout.grid_item_car_prefix, items));

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        // Bottom gravity with x 0 and this y offset anchors the dialog to the bottom of the
        // screen.
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * The picker opens on today's date. A date earlier than today is rejected with a toast, and the
     * field keeps its old value.
     */
    private void chooseVisitTime(){
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog startTimeDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1; a picker month of 2 becomes 3.
                String visitTime = getString(
                        R.string.formater_yyyy_mm_dd,
                        String.valueOf(year),
                        PunchUtils.formatTime(monthOfYear + 1),
                        PunchUtils.formatTime(dayOfMonth));
                try {
                    Date dateVisitTime = sdf.parse(visitTime);
                    // Today is formatted and then parsed so both dates fall at the start of the
                    // day; choosing today itself passes the check.
                    Date currentDate = sdf.parse(sdf.format(new Date()));
                    if (dateVisitTime.before(currentDate)) {
                        ToastManager.showToastShort(VehicleReleaseActivity.this, "预计时间不能小于当前时间");
                        return;
                    }
                } catch (Exception e) {
                    Log.i(TAG, e.toString());
                }
                if(!TextUtils.isEmpty(visitTime)){
                    tvVisitTime.setText(visitTime);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        startTimeDialog.show();
    }

    /**
     * Prefills the plate from the saved preference, then starts the lot request.
     */
    private void loadData(){
        String plateNumber = LocalPreferences.getString(this, "pref_key_plate_number", "");
        if(!TextUtils.isEmpty(plateNumber)){
            // Splits the saved plate back into the three fields as first character, second
            // character and the rest; for example, "AB12345" gives A, B and 12345.
            tvCarAreaPrefix.setText(plateNumber.substring(0, 1));
            tvCarAreaCode.setText(plateNumber.substring(1, 2));
            etCarNo.setText(plateNumber.substring(2, plateNumber.length()));
        }

        // Lists lots for the current community; the reply arrives in onRestComplete under
        // REQUEST_LIST_PARKING_LOTS.
        listParkingLots(ParkingOwnerType.COMMUNITY.getCode(), EntityHelper.getCurrentCommunityId());

    }

    private void listParkingLots(String ownerType, Long ownerId){
        ListParkingLotsCommand cmd = new ListParkingLotsCommand();
        cmd.setOwnerType(ownerType);
        cmd.setOwnerId(ownerId);
        ListParkingLotsRequest request = new ListParkingLotsRequest(this, cmd);
        request.setId(REQUEST_LIST_PARKING_LOTS);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    /**
     * Sends the clearance log for the selected lot; the reply comes back through onRestComplete or
     * onRestError under REQUEST_NEW_TASK.
     */
    private void createNewTask(long parkingLotId, String plateNumber, long visitTime, String note){
        // hideProgress is called in onRestComplete and onRestError.
        showProgress("正在操作...");

        CreateClearanceLogCommand cmd = new CreateClearanceLogCommand();
        // Community and organization come from the current entity context rather than from the
        // form.
        cmd.setCommunityId(EntityHelper.getCurrentCommunityId());
        cmd.setParkingLotId(parkingLotId);
        cmd.setPlateNumber(plateNumber);
        cmd.setClearanceTime(visitTime);
        cmd.setRemarks(note);
        cmd.setOrganizationId(EntityHelper.getEntityContextId());

        CreateClearanceLogRequest request = new CreateClearanceLogRequest(this, cmd);
        request.setId(REQUEST_NEW_TASK);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. This also clears the rest
        // of the plate that loadData wrote, so only the prefix and the letter keep their saved
        // values.
        if(etCarNo != null){
            etCarNo.setText("");
        }
        if(etNote != null){
            etNote.setText("");
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()){
            case REQUEST_NEW_TASK:
                // After a successful create, opens the applicant's record list for the lot that
                // was just used.
                hideProgress();
                Bundle bundle = new Bundle();
                bundle.putByte("searchType", FlowCaseSearchType.APPLIER.getCode());
                bundle.putByte("caseStatus", (byte) -1);
                bundle.putLong("moduleId", ParkingClearanceConst.MODULE_ID);
                bundle.putLong("ownerId", parkingLotDTO.getId());
                MyTaskApplyActivity.actionActivity(this, bundle, "放行记录");
                break;
            case REQUEST_LIST_PARKING_LOTS:
                ListParkingLotsRestResponse listParkingLotsRestResponse = (ListParkingLotsRestResponse)response;
                parkingLotDTOs = listParkingLotsRestResponse.getResponse();
                if(CollectionUtils.isNotEmpty(parkingLotDTOs)){
                    initPopupWindow(parkingLotDTOs);
                    // Restores the saved lot if it is still in the list; otherwise, or when
                    // nothing was saved (0), selects the first lot. For example, saved id 7 with
                    // lots [3, 7] picks 7, while lots [3, 5] pick 3.
                    long pId = Preferences.getLong(this, PREF_KEY_LOT_PREFERENCE, 0);
                    if (pId != 0) {
                        boolean isContains = false;
                        for (ParkingLotDTO parkingLot : parkingLotDTOs) {
                            if (parkingLot.getId() == pId) {
                                isContains = true;
                                parkingLotDTO = parkingLot;
                                mTvTitle.setText(parkingLotDTO.getName());
                                mTvTitle.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                        if (!isContains) {
                            parkingLotDTO = parkingLotDTOs.get(0);
                            mTvTitle.setText(parkingLotDTO.getName());
                            mTvTitle.setVisibility(View.VISIBLE);
                        }
                    } else {
                        parkingLotDTO = parkingLotDTOs.get(0);
                        mTvTitle.setText(parkingLotDTO.getName());
                        mTvTitle.setVisibility(View.VISIBLE);
                    }

                }else{
                    // With no lots, the title becomes a plain left-aligned label with its
                    // drawables removed. No popup is built, so tapping the title does nothing and
                    // submit stays blocked.
                    mTvTitle.setVisibility(View.VISIBLE);
                    mTvTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mTvTitle.setText(R.string.title_parking_card_recharge);
                    Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Gravity.LEFT);
                    mTvTitle.setLayoutParams(lp);
                }
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String message) {
        // Hides the progress for either request; only createNewTask shows it.
        hideProgress();
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

    }
}
