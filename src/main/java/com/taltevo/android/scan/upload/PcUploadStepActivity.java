/*
 * Drives the PC upload handshake. The PC link comes from the cached system info, and the scan
 * button opens UploadCaptureActivity, whose ScanUploadIdSucEvent triggers a BlockingEventRequest
 * carrying mJsonStr. The request's string answer is parsed as a list of UploadFileInfo and
 * re-posted as SyncFileCompleteEvent. This screen also receives that event to close itself, while
 * FileUploadActivity appends the files. Progress shows from the request start until its state
 * becomes DONE or QUIT.
 */
package com.taltevo.android.scan.upload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltevo.android.R;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.scan.PcStepActivity;
import com.taltevo.android.scan.logon.request.BlockingEventRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.contentserver.UploadFileInfo;
import com.taltevo.rest.messaging.BlockingEventCommand;
import com.taltevo.rest.user.SystemInfoResponse;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Steps for uploading from a PC: open the link on the PC, scan the code it shows. The scanned id
 * is sent the field's rules ("jsonString") as a blocking event; the PC answers it with the files
 * it uploaded, which go to FileUploadActivity.
 */
public class PcUploadStepActivity extends PcStepActivity implements RestCallback {

    private static final String KEY_JSON_STRING = "jsonString";
    /** How long the server keeps the request open for the PC's upload, in seconds. */
    private static final int UPLOAD_TIME_OUT = 600;

    /**
     * The field's info JSON taken from the intent and sent unchanged as the event message. It is
     * not put in instance state, so a recreate rereads the same extra.
     */
    private String mJsonStr;

    /**
     * Uses a plain startActivity, so this screen returns no result and the files travel back only
     * through SyncFileCompleteEvent.
     */
    public static void actionActivity(Activity activity, String jsonStr) {
        Intent intent = new Intent(activity, PcUploadStepActivity.class);
        intent.putExtra(KEY_JSON_STRING, jsonStr);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mJsonStr = getIntent().getStringExtra(KEY_JSON_STRING);
    }

    @Override
    protected int getIcLinkRes() {
        return R.drawable.club_login_scan_steps1_instructions_icon;
    }

    @Override
    protected String getLinkStr() {
        SystemInfoResponse response = LocalPreferences.getUserSystemInfo(this);
        // Without cached system info the link text is empty rather than null.
        return response == null ? "" : response.getScanForLogonServer();
    }

    @Override
    protected void onBtnScanClick() {
        UploadCaptureActivity.actionActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanUploadIdSucEvent(ScanUploadIdSucEvent event) {
        // Each scan builds a fresh request, so scanning twice sends two blocking events.
        BlockingEventCommand command = new BlockingEventCommand();
        command.setSubjectId(event.getUploadId());
        command.setMessage(mJsonStr);
        command.setTimeOut(UPLOAD_TIME_OUT);
        BlockingEventRequest request = new BlockingEventRequest(this, command);
        request.setRestCallback(this);
        // Shown before executing so that onRestStateChanged can hide it once the request ends.
        showProgress();
        executeRequest(request.call());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncFileCompleteEvent(SyncFileCompleteEvent event) {
        // The same posted event lets FileUploadActivity add the files, so one post both updates
        // the list and closes this step.
        finish();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // The cast holds because BlockingEventRequest declares StringRestResponse. Its string is
        // parsed here as a JSON array of UploadFileInfo.
        List<UploadFileInfo> infos = GsonHelper.fromJson(((StringRestResponse) response).getResponse(),
                new TypeToken<List<UploadFileInfo>>() {
                }.getType());
        // Posted on the bus rather than returned, because this screen was started without asking
        // for a result.
        EventBus.getDefault().post(new SyncFileCompleteEvent(infos));
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // The error description goes straight to a toast and the screen stays open, so the user
        // can scan again.
        ToastManager.show(this, errorDescription);
        return true;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Hides progress on either end state, DONE or QUIT.
        if (state == RestRequestBase.RestState.DONE || state == RestRequestBase.RestState.QUIT) {
            hideProgress();
        }
    }
}
