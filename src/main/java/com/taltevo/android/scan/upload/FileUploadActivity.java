/*
 * Keeps the field's BusinessUploadInfo as the screen's only state. That state is read from JSON on
 * create, written back to JSON when instance state is saved, and its file names are shown as plain
 * text rows. Files synced from the PC arrive through an EventBus event and are appended up to
 * limitCount, after which the PC-upload button is disabled.
 */
package com.taltevo.android.scan.upload;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.contentserver.UploadFileInfo;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The files of a form field ("jsonString": BusinessUploadInfo); more come from a PC by scanning
 * its upload code. "Done" returns the whole list as "jsonString".
 */
public class FileUploadActivity extends BaseFragmentActivity {

    private static final String KEY_JSON_STRING = "jsonString";

    private BusinessUploadInfo mInfo;
    private LinearLayout mLayoutFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_upload);
        // Saved state takes precedence over the intent extra, so files added before a recreate are
        // kept.
        String json = savedInstanceState != null && savedInstanceState.containsKey(KEY_JSON_STRING)
                ? savedInstanceState.getString(KEY_JSON_STRING) : getIntent().getStringExtra(KEY_JSON_STRING);
        mInfo = GsonHelper.fromJson(json, BusinessUploadInfo.class);
        // Guarantees a non-null list, because showFiles and the event handler size it and add to
        // it without checks.
        if (mInfo.getInfos() == null) {
            mInfo.setInfos(new ArrayList<UploadFileInfo>());
        }
        setTitle(mInfo.getTitle());
        mLayoutFiles = (LinearLayout) findViewById(R.id.layout_files);
        findViewById(R.id.btn_pc_upload).setOnClickListener(mMildClickListener);
        findViewById(R.id.btn_done).setOnClickListener(mMildClickListener);
        showFiles();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_JSON_STRING, GsonHelper.toJson(mInfo));
    }

    private void showFiles() {
        // Rebuilds every row on each call, so the list always mirrors mInfo.
        mLayoutFiles.removeAllViews();
        for (UploadFileInfo info : mInfo.getInfos()) {
            TextView name = new TextView(this);
            name.setText(info.getFileName());
            mLayoutFiles.addView(name);
        }
        // With limitCount 3 and 3 files the button is disabled. A limitCount of 0, the int default
        // when the JSON omits it, keeps the button disabled from the start.
        findViewById(R.id.btn_pc_upload).setEnabled(mInfo.getInfos().size() < mInfo.getLimitCount());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncFileCompleteEvent(SyncFileCompleteEvent event) {
        if (event.getInfos() != null) {
            for (UploadFileInfo info : event.getInfos()) {
                // The limit is checked per file, so a batch of 4 arriving with 1 slot left adds
                // only its first file and drops the rest.
                if (mInfo.getInfos().size() < mInfo.getLimitCount()) {
                    mInfo.getInfos().add(info);
                }
            }
        }
        showFiles();
    }

    private final MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            if (v.getId() == R.id.btn_pc_upload) {
                // Sends the whole info, both limits and current files, so the PC side sees what
                // the field accepts.
                PcUploadStepActivity.actionActivity(FileUploadActivity.this, GsonHelper.toJson(mInfo));
            } else if (v.getId() == R.id.btn_done) {
                Intent data = new Intent();
                // Only the file list is returned, not the title or limits, under the same key that
                // brought the full info in.
                data.putExtra(KEY_JSON_STRING, GsonHelper.toJson(mInfo.getInfos()));
                setResult(RESULT_OK, data);
                finish();
            }
        }
    };
}
