/*
 * Shows the result screen after a parking application. A caller starts it through actionActivity
 * with a waiting-people string, and onCreate binds the views, wires the back button and formats
 * that string into the success hint. The back button only finishes the screen.
 */
package com.taltevo.android.vendor.modual.park.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.MildClickListener;

public class ParkApplyResultActivity extends BaseFragmentActivity {

    /**
     * Intent extra key written by actionActivity and read by loadData, so both sides must use this
     * one constant.
     */
    private static final String EXTRA_NAME = "waitingPeople";

    private TextView mTvSuccessTips;
    private TextView mBtnBack;

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
            }
        }
    };

    public static void actionActivity(Context context, String waitingPeople) {
        Intent intent = new Intent(context, ParkApplyResultActivity.class);
        intent.putExtra(EXTRA_NAME, waitingPeople);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_apply_result);

        // Views must be bound before initListener and loadData use them, so this call order
        // matters.
        initView();
        initListener();
        loadData();
    }

    private void initView() {
        mTvSuccessTips = (TextView) findViewById(R.id.tv_success_tips);
        mBtnBack = (TextView) findViewById(R.id.btn_back);
    }

    private void initListener() {
        mBtnBack.setOnClickListener(mMildClickListener);
    }

    private void loadData() {
        String waitingPeople = getIntent().getStringExtra(EXTRA_NAME);
        mTvSuccessTips.setText(getString(R.string.success_apply_hint, waitingPeople));
    }
}
