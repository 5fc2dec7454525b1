/*
 * Shows today's punch state and clocks the user in or out. Each time the fragment resumes, it
 * sends day-status and month-status requests. The day result sets the button and status text, and
 * both results are posted on EventBus for the child PunchLogFragment. A tap disables the button
 * and asks the Baidu LocationClient for one fix; a usable fix is sent in a PunchClockRequest, and
 * a successful punch reloads both statuses. Responses are routed by request id. Every request is
 * added under this fragment's toString tag, which onDestroyView passes to cancelAll.
 */
package com.taltevo.android.oa.punch.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.oa.punch.activity.AskingForLeavesActivity;
import com.taltevo.android.oa.punch.activity.AskingForOverworkActivity;
import com.taltevo.android.oa.punch.activity.PunchRecordActivity;
import com.taltevo.android.oa.punch.event.PunchDayStatusEvent;
import com.taltevo.android.oa.punch.event.PunchMonthStatusEvent;
import com.taltevo.android.oa.punch.rest.GetPunchDayStatusRequest;
import com.taltevo.android.oa.punch.rest.ListPunchMonthStatusRequest;
import com.taltevo.android.oa.punch.rest.PunchClockRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.techpark.punch.GetPunchDayStatusCommand;
import com.taltevo.rest.techpark.punch.GetPunchDayStatusResponse;
import com.taltevo.rest.techpark.punch.ListPunchMonthStatusCommand;
import com.taltevo.rest.techpark.punch.PunchClockCommand;
import com.taltevo.rest.techpark.punch.PunchGetPunchDayStatusRestResponse;
import com.taltevo.rest.techpark.punch.PunchListPunchMonthStatusRestResponse;
import com.taltevo.rest.techpark.punch.PunchType;

import org.greenrobot.eventbus.EventBus;

/**
 * The punch clock (route attendance/punch): clock in or out where the device is, see today's
 * punches (PunchLogFragment); the menu asks for leave or overtime and opens the punch records.
 */
public class PunchFragment extends BaseFragment implements RestCallback {

    /**
     * These ids are set on each request and switched on in every RestCallback method.
     */
    private static final int REQUEST_DAY_STATUS = 1;
    private static final int REQUEST_MONTH_STATUS = 2;
    private static final int REQUEST_PUNCH = 3;
    /**
     * The menu item ids also serve as request codes for the leave and overtime activities.
     */
    private static final int MENU_LEAVE = 1;
    private static final int MENU_OVERTIME = 2;
    private static final int MENU_RECORD = 3;

    private TextView mTvStatus;
    private Button mBtnPunch;
    private LocationClient mLocationClient;

    public static void actionActivity(Context context, Bundle bundle) {
        FragmentLaunch.launch(context, PunchFragment.class.getName(), bundle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = StaticUtils.dpToPixel(16);
        layout.setPadding(padding, padding, padding, padding);
        mTvStatus = new TextView(getContext());
        layout.addView(mTvStatus);
        mBtnPunch = new Button(getContext());
        mBtnPunch.setText("打卡");
        mBtnPunch.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                locate();
            }
        });
        layout.addView(mBtnPunch);
        FrameLayout logs = new FrameLayout(getContext());
        // The frame gets R.id.container so that the child transaction below can target it.
        logs.setId(R.id.container);
        layout.addView(logs);
        // The child fragment is added only on first creation. After recreation, the child fragment
        // manager restores PunchLogFragment itself, so replacing it again is not needed.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().replace(R.id.container, new PunchLogFragment()).commit();
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Status is reloaded on every resume, so returning from the leave, overtime or record
        // screens shows fresh data.
        loadStatus();
    }

    @Override
    public void onDestroyView() {
        // mLocationClient stays null until the first punch tap, hence the check.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        // Cancels the requests that were added under this fragment's tag, so their callbacks stop
        // reaching the views being destroyed.
        RestRequestManager.cancelAll(toString());
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.add(0, MENU_LEAVE, 0, R.string.punch_asking_for_leaves_table);
        menu.add(0, MENU_OVERTIME, 0, R.string.punch_asking_for_overwork_table);
        menu.add(0, MENU_RECORD, 0, "打卡记录");
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_LEAVE:
                AskingForLeavesActivity.actionActivityForResult(getActivity(), MENU_LEAVE);
                return true;
            case MENU_OVERTIME:
                AskingForOverworkActivity.actionActivityForResult(getActivity(), MENU_OVERTIME);
                return true;
            case MENU_RECORD:
                // The records screen is opened with a null bundle.
                PunchRecordActivity.actionActivty(getActivity(), null);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both requests are sent together with no ordering between them. Each result is told apart in
     * onRestComplete by its id.
     */
    private void loadStatus() {
        GetPunchDayStatusCommand day = new GetPunchDayStatusCommand();
        day.setEnterpriseId(EntityHelper.getEntityContextId());
        GetPunchDayStatusRequest dayRequest = new GetPunchDayStatusRequest(TaltevoApp.getContext(), day);
        dayRequest.setId(REQUEST_DAY_STATUS);
        dayRequest.setRestCallback(this);
        RestRequestManager.addRequest(dayRequest.call(), toString());

        ListPunchMonthStatusCommand month = new ListPunchMonthStatusCommand();
        month.setEnterpriseId(EntityHelper.getEntityContextId());
        ListPunchMonthStatusRequest monthRequest = new ListPunchMonthStatusRequest(TaltevoApp.getContext(), month);
        monthRequest.setId(REQUEST_MONTH_STATUS);
        monthRequest.setRestCallback(this);
        RestRequestManager.addRequest(monthRequest.call(), toString());
    }

    /** One fix from the device's location, then the punch. */
    private void locate() {
        // The button is disabled before locating so repeat taps can't start more fixes. A location
        // failure, a punch error, the QUIT state or the next showStatus enables it again.
        mBtnPunch.setEnabled(false);
        mTvStatus.setText("正在定位…");
        mLocationClient = new LocationClient(getContext());
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The client is stopped at the first callback. Together with a scan span of 0,
                // this makes each tap one single fix.
                mLocationClient.stop();
                // Only GPS, network and offline results count as a fix. Any other result type
                // re-enables the button, shows the failure text and sends no punch.
                if (location.getLocType() != BDLocation.TypeGpsLocation && location.getLocType() != BDLocation.TypeNetWorkLocation
                        && location.getLocType() != BDLocation.TypeOffLineLocation) {
                    mBtnPunch.setEnabled(true);
                    mTvStatus.setText("定位失败，无法打卡");
                    return;
                }
                punch(location);
            }
        });
        LocationClientOption option = new LocationClientOption();
        // Coordinates are requested in the bd09ll system, and punch sends them to the server in
        // that form.
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setOpenGps(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    private void punch(BDLocation location) {
        PunchClockCommand cmd = new PunchClockCommand();
        cmd.setEnterpriseId(EntityHelper.getEntityContextId());
        cmd.setLatitude(location.getLatitude());
        cmd.setLongitude(location.getLongitude());
        PunchClockRequest request = new PunchClockRequest(TaltevoApp.getContext(), cmd);
        request.setId(REQUEST_PUNCH);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), toString());
    }

    /**
     * The next punch type comes from the server code and is null when the status is null. The
     * button is enabled only for ON_DUTY or OFF_DUTY. Its label shows the off-duty text only for
     * OFF_DUTY, even while disabled. The status text is checked in this order: FINISH,
     * NOT_WORKDAY, punchable, then a fallback that also covers null or unknown codes. For example,
     * FINISH disables the button and shows the done text.
     */
    private void showStatus(GetPunchDayStatusResponse status) {
        PunchType next = status == null ? null : PunchType.fromCode(status.getPunchType());
        boolean canPunch = next == PunchType.ON_DUTY || next == PunchType.OFF_DUTY;
        mBtnPunch.setEnabled(canPunch);
        mBtnPunch.setText(next == PunchType.OFF_DUTY ? "下班打卡" : "上班打卡");
        if (next == PunchType.FINISH) {
            mTvStatus.setText("今日打卡已完成");
        } else if (next == PunchType.NOT_WORKDAY) {
            mTvStatus.setText("今日休息");
        } else if (canPunch) {
            mTvStatus.setText(next == PunchType.OFF_DUTY ? "待下班打卡" : "待上班打卡");
        } else {
            mTvStatus.setText("今日无需打卡");
        }
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REQUEST_DAY_STATUS:
                GetPunchDayStatusResponse status = ((PunchGetPunchDayStatusRestResponse) response).getResponse();
                showStatus(status);
                // The event is posted even when status is null, so PunchLogFragment clears its
                // list in that case.
                EventBus.getDefault().post(new PunchDayStatusEvent(status));
                break;
            case REQUEST_MONTH_STATUS:
                EventBus.getDefault().post(new PunchMonthStatusEvent(((PunchListPunchMonthStatusRestResponse) response).getResponse()));
                break;
            case REQUEST_PUNCH:
                ToastManager.show(getContext(), "打卡成功");
                // After a successful punch, both statuses are reloaded. The button stays disabled
                // until the new day status reaches showStatus.
                loadStatus();
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Only punch errors change the screen. A failed status load leaves the earlier button and
        // text as they were.
        if (request.getId() == REQUEST_PUNCH) {
            mBtnPunch.setEnabled(true);
            mTvStatus.setText(errDesc);
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // A punch request that ends in QUIT re-enables the button, so it is not left disabled.
        if (state == RestRequestBase.RestState.QUIT && request.getId() == REQUEST_PUNCH) {
            mBtnPunch.setEnabled(true);
        }
    }
}
