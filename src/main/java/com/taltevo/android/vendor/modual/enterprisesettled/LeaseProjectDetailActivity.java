/*
 * Shows one lease project decoded from the JSON extra, with its poster, name and description, and
 * opens the settle application for it. A project that does not parse closes the screen at once.
 * Otherwise the views are filled once in onCreate, and the apply button builds its request from
 * the parsed DTO.
 */
package com.taltevo.android.vendor.modual.enterprisesettled;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.vendor.modual.enterprisesettled.settle.SettleApplyActivity;
import com.taltevo.android.volley.framwork.toolbox.NetworkImageView;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.techpark.expansion.ApplyEntryApplyType;
import com.taltevo.rest.techpark.expansion.ApplyEntrySourceType;
import com.taltevo.rest.techpark.expansion.LeaseProjectDTO;

/**
 * A park lease project: poster, name and introduction, and the way to apply to settle in it.
 */
public class LeaseProjectDetailActivity extends BaseFragmentActivity {
    private static final String KEY_JSON = "json";

    private LeaseProjectDTO mLeaseProjectDTO;

    /**
     * Takes any Context, because the screen is started without asking for a result.
     */
    public static void actionActivity(Context context, String json) {
        Intent intent = new Intent(context, LeaseProjectDetailActivity.class);
        intent.putExtra(KEY_JSON, json);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lease_project_detail);
        mLeaseProjectDTO = GsonHelper.fromJson(getIntent().getStringExtra(KEY_JSON), LeaseProjectDTO.class);
        if (mLeaseProjectDTO == null) {
            finish();
            return;
        }
        setTitle(mLeaseProjectDTO.getName());
        RequestManager.applyPortrait((NetworkImageView) findViewById(R.id.iv_poster), mLeaseProjectDTO.getPosterUrl());
        ((TextView) findViewById(R.id.tv_name)).setText(mLeaseProjectDTO.getName());
        ((TextView) findViewById(R.id.tv_description)).setText(mLeaseProjectDTO.getDescription());
        findViewById(R.id.btn_apply).setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                // A null project id becomes 0. The explicit check is needed because the Long is
                // unboxed to long here, and unboxing null would throw.
                long projectId = mLeaseProjectDTO.getProjectId() == null ? 0 : mLeaseProjectDTO.getProjectId();
                // Applies with type APPLY and source BUILDING. Unlike the rent listing booking, no
                // JSON is passed, only the project id and 0L.
                SettleApplyActivity.actionActivity(LeaseProjectDetailActivity.this, ApplyEntryApplyType.APPLY,
                        ApplyEntrySourceType.BUILDING, projectId, 0L);
            }
        });
    }
}
