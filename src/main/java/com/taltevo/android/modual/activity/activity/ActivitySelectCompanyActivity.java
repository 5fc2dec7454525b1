/*
 * Lists the companies from ActivityCompanyUtils and returns the one the user taps. The caller
 * passes the current choice as JSON, and its id marks the selected row in the adapter. A tap
 * writes the tapped item back as JSON with RESULT_OK and closes the screen, so the caller reads it
 * in onActivityResult under the request code it passed.
 */
package com.taltevo.android.modual.activity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.modual.activity.ActivityCompanyUtils;
import com.taltevo.android.modual.activity.adapter.ActivitySelectCompanyAdapter;
import com.taltevo.android.modual.activity.entity.ActivityCompanyEntity;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

/**
 * Picks one of the offered companies. The chosen one goes back as JSON under RESULT_DATA.
 */
public class ActivitySelectCompanyActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    public static final String RESULT_DATA = "result_data";
    private static final String KEY_COMPANY_JSON = "company_json";

    private ActivitySelectCompanyAdapter mAdapter;

    public static void actionActivityForResult(Activity activity, String companyJson, int requestCode) {
        Intent intent = new Intent(activity, ActivitySelectCompanyActivity.class);
        intent.putExtra(KEY_COMPANY_JSON, companyJson);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_select_company);
        mAdapter = new ActivitySelectCompanyAdapter(this, ActivityCompanyUtils.getActivityCompanyList(this));
        // When this gives null, no row is marked as selected.
        ActivityCompanyEntity selected = GsonHelper.fromJson(getIntent().getStringExtra(KEY_COMPANY_JSON), ActivityCompanyEntity.class);
        if (selected != null) {
            // Only the id of the passed company goes to the adapter to mark its row.
            mAdapter.setSelectCompanyId(selected.getId());
        }
        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The item at the tapped position goes back as JSON. Leaving with Back instead sets no
        // RESULT_OK, so the caller gets the default cancelled result.
        intent.putExtra(RESULT_DATA, GsonHelper.toJson(mAdapter.getItem(position)));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
