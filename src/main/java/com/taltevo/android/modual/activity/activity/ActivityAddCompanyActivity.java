/*
 * Lets the user type a company name and saves it as a new entry, then returns to the caller. The
 * confirm button starts disabled, and afterTextChanged enables it only while the field holds text.
 * A click on it builds an entity with a time-based negative id and stores it through
 * ActivityCompanyUtils.addEntity. The id that call returns goes back under RESULT_DATA with
 * RESULT_OK, and the screen finishes.
 */
package com.taltevo.android.modual.activity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.modual.activity.ActivityCompanyUtils;
import com.taltevo.android.modual.activity.entity.ActivityCompanyEntity;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.ValidatorUtil;

public class ActivityAddCompanyActivity extends BaseFragmentActivity implements TextWatcher{
    /**
     * Extra key under which the caller finds the long id returned by
     * ActivityCompanyUtils.addEntity.
     */
    public static final String RESULT_DATA = "result_data";
    private EditText mAddCompanyEditText;
    private Toolbar mToolbar;
    private TextView mConfirmTv;

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.confirm_tv:
                    // Rechecks the text even though the button is only enabled with input, so an
                    // empty name is never stored.
                    if(!TextUtils.isEmpty(mAddCompanyEditText.getText())) {
                        ActivityCompanyEntity entity = new ActivityCompanyEntity();
                        // Negates the current time in milliseconds, so a time of 123456 ms gives
                        // id -123456; because the clock value is positive, the id is always below
                        // zero.
                        entity.setId(-1 * System.currentTimeMillis());
                        entity.setName(mAddCompanyEditText.getText().toString());
                        long resultId = ActivityCompanyUtils.addEntity(ActivityAddCompanyActivity.this, entity);
                        Intent intent = new Intent();
                        intent.putExtra(RESULT_DATA, resultId);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens this screen for a result; the requestCode comes back in the caller's onActivityResult
     * together with the RESULT_DATA extra.
     */
    public static void actionActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ActivityAddCompanyActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_company_activity);
        initView();
    }

    private void initView() {
        mAddCompanyEditText = (EditText) findViewById(R.id.add_company_edit_text);
        mAddCompanyEditText.addTextChangedListener(this);
        ValidatorUtil.lengthFilter(this, mAddCompanyEditText, 40, "最多输入20字");
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setElevation(0);
        mToolbar.setTitle("添加公司");
        mConfirmTv = (TextView) findViewById(R.id.confirm_tv);
        mConfirmTv.setOnClickListener(mMildClickListener);
        // Disabled at start because the field starts empty; afterTextChanged switches it on once
        // text arrives.
        mConfirmTv.setEnabled(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, so clearing the field disables confirm again.
        mConfirmTv.setEnabled(!TextUtils.isEmpty(s));
    }
}
