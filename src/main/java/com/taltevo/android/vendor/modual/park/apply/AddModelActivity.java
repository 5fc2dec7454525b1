/*
 * Lets the user type a car brand and series by hand and send them on. Both inputs are
 * length-limited, and line breaks are stripped as the user types. On confirm the trimmed values
 * are checked in order and posted on the default EventBus as a GetBrandEvent. A local broadcast is
 * then sent before the activity finishes itself.
 */
package com.taltevo.android.vendor.modual.park.apply;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.CleanableEditText;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;
import com.taltevo.android.vendor.modual.park.apply.event.GetBrandEvent;

import org.greenrobot.eventbus.EventBus;

public class AddModelActivity extends BaseFragmentActivity {

    private static final String TAG = AddModelActivity.class.getSimpleName();


    private CleanableEditText mEtBrand;
    private CleanableEditText mEtSeries;
    private TextView mBtnConfirm;

    public static void actionActivity(Context context) {
        Intent intent = new Intent(context, AddModelActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_model);
        // initView must run first, since initListener attaches watchers and a click listener to
        // the views that it looks up.
        initView();
        initListener();
    }

    private void initView() {
        mEtBrand = (CleanableEditText) findViewById(R.id.et_brand);
        mEtSeries = (CleanableEditText) findViewById(R.id.et_car_series);
        mBtnConfirm = (TextView) findViewById(R.id.btn_confirm);

        // Both fields get the same 16-character limit through ValidatorUtil, each with its own
        // message.
        ValidatorUtil.lengthFilter(this, mEtBrand, 16, "品牌字数不超过16个字符");
        ValidatorUtil.lengthFilter(this, mEtSeries, 16, "车系字数不超过16个字符");
    }

    private void initListener() {
        mEtBrand.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Calling setText here fires this watcher again, but the new text holds no line
                // break, so the second pass changes nothing and the loop ends. The cursor is then
                // put back at the end of the text.
                if (str.contains("\n")) {
                    str = str.replaceAll("\n", "");
                    mEtBrand.setText(str);
                    mEtBrand.setSelection(str.length());
                }
            }
        });

        mEtSeries.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Pasted text with several line breaks is joined into one line, so a paste of A, a
                // line break and B becomes AB.
                if (str.contains("\n")) {
                    str = str.replaceAll("\n", "");
                    mEtSeries.setText(str);
                    mEtSeries.setSelection(str.length());
                }
            }
        });

        mBtnConfirm.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                // Trimming means input of only spaces counts as empty. The brand is checked before
                // the series, so when both are empty only the brand prompt shows.
                String carBrand = mEtBrand.getText().toString().trim();
                String carSeriesName = mEtSeries.getText().toString().trim();

                if (Utils.isNullString(carBrand)) {
                    ToastManager.show(AddModelActivity.this, "请输入品牌");
                } else if (Utils.isNullString(carSeriesName)) {
                    ToastManager.show(AddModelActivity.this, "请输入车系");
                } else {
                    // The third argument of the event is fixed at 0L for these hand-typed entries.
                    EventBus.getDefault().post(new GetBrandEvent(carBrand, carSeriesName, 0L));
                    // The isFinishing check keeps the broadcast and finish from running again if
                    // the activity is already closing.
                    if (!AddModelActivity.this.isFinishing()) {
                        LocalBroadcastManager.getInstance(AddModelActivity.this).sendBroadcast(new Intent("com.taltevo.android.kaitai.cshidai.choose.finish"));
                        AddModelActivity.this.finish();
                    }
                }

            }
        });
    }
}
