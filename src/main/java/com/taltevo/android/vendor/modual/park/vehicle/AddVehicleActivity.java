/*
 * Lets the user compose a licence plate from a region prefix, an area letter and a typed number,
 * and returns it to the caller if it is not already in the list passed in. The caller sends the
 * existing plates as a JSON list. The confirm button joins the three parts and compares the result
 * against that list without regard to case. It then either finishes with RESULT_OK and a
 * plateNumber extra or shows a duplicate alert. Tapping the prefix or the area letter opens a
 * bottom grid dialog to pick a value. The text watcher and the focus listener together keep the
 * confirm button enabled only while the number field is enabled, focused and not empty.
 */
package com.taltevo.android.vendor.modual.park.vehicle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitTextView;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.parking.ParkingCarVerificationDTO;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加车牌 Activity
 */
public class AddVehicleActivity extends BaseFragmentActivity implements TextWatcher {

    private TextView mTvCarAreaPrefix;
    private TextView mTvCarAreaCode;
    private EditText mEtCarNo;
    private SubmitTextView mBtnConfirm;

    /**
     * Existing plates, used only for the duplicate check. onCreate replaces this list with the one
     * parsed from the intent.
     */
    private List<ParkingCarVerificationDTO> mDTOs = new ArrayList<>();
    
    private InputMethodManager mImm;

    /**
     * The context must be an Activity, since it is cast to start this screen for a result with
     * request code 1. The caller receives the plateNumber extra in its onActivityResult.
     */
    public static void actionActivity(Context context, String json) {
        Intent intent = new Intent(context, AddVehicleActivity.class);
        intent.putExtra("json", json);
        ((Activity)context).startActivityForResult(intent, 1);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);

        String json = getIntent().getStringExtra("json");
        // The JSON must be a list of car verification objects, and each one needs a plate number
        // for the comparison in the confirm handler.
        mDTOs = (List<ParkingCarVerificationDTO>) GsonHelper.fromJson(json, new TypeToken<List<ParkingCarVerificationDTO>>(){}.getType());
        
        mImm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        mTvCarAreaPrefix = (TextView) findViewById(R.id.tv_car_area_prefix);
        mTvCarAreaCode = (TextView) findViewById(R.id.tv_car_area_code);
        
        mEtCarNo = (EditText) findViewById(R.id.et_car_no);
        
        // Typed letters are upper-cased as they are entered.
        mEtCarNo.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        mEtCarNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isEnter = false;
                // IME_NULL is the action reported for the Enter key, so pressing Enter hides the
                // keyboard and consumes the event. Other actions are left to default handling.
                if (actionId == EditorInfo.IME_NULL && mImm != null) {
                    //隐藏软键盘
                    mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    isEnter = true;
                }
                return isEnter;
            }
        });
        mEtCarNo.setOnFocusChangeListener(new FocusChangeListenerImpl());
        mEtCarNo.addTextChangedListener(this);

        mBtnConfirm = (SubmitTextView) findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                // Only this typed part is trimmed and checked for emptiness; the prefix and the
                // area letter are not checked.
                String carNo = mEtCarNo.getText().toString().trim();
                if (!Utils.isNullString(carNo)) {
                    StringBuilder builder = new StringBuilder();
                    // For example, prefix X, area code B and typed 12345 give XB12345.
                    String plateNumber = builder.append(mTvCarAreaPrefix.getText().toString().trim())
                            .append(mTvCarAreaCode.getText().toString().trim()).append(carNo).toString();
                    boolean isExist = false;
                    for (ParkingCarVerificationDTO mDTO: mDTOs) {
                        String plateNo = mDTO.getPlateNumber();
                        // The match ignores case, so xb12345 already in the list also counts as a
                        // duplicate.
                        if (plateNo.equalsIgnoreCase(plateNumber)) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        Intent data = new Intent();
                        data.putExtra("plateNumber", plateNumber);
                        // The new plate goes back to the caller in the plateNumber extra; nothing
                        // is saved here.
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        AlertDialog alertDialog = new AlertDialog.Builder(AddVehicleActivity.this)
                                .setTitle(R.string.dialog_title_hint)
                                .setMessage("该车牌已存在，请重新输入")
                                .setPositiveButton("确定", null)
                                .create() ;
                        alertDialog.show();
                    }
                } else {
                    ToastManager.showToastShort(AddVehicleActivity.this, R.string.car_no_input_tips);
                }
            }
        });

        mTvCarAreaPrefix.setOnClickListener(mMildClickListener);
        mTvCarAreaCode.setOnClickListener(mMildClickListener);
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                // Each picker writes straight into the TextView it was opened from, so the next
                // confirm uses the new value.
                case R.id.tv_car_area_prefix:  showDialog(mTvCarAreaPrefix, getResources().getStringArray(R.array.car_prefix_items));  break;
                case R.id.tv_car_area_code:  showDialog(mTvCarAreaCode, getResources().getStringArray(R.array.alphabet_items)); break;
            }
        }
    };

    private void showDialog(final TextView textView, final String[] items) {
        final Dialog dlg = new Dialog(this, R.style.DataSheet);
        GridView gv = (GridView) LayoutInflater.from(this).inflate(R.layout.dialog_car_prefix, null);
        // Builds the same grid dialog as ParkUtil.showDialog. Its columns are one eighth of the
        // screen width, it sits at the bottom with a y offset of -1000, and it closes on an
        // outside touch or after a pick.
        gv.setMinimumWidth(10000);
        int halfScreenWid = this.getResources().getDisplayMetrics().widthPixels/8;
        gv.setColumnWidth(halfScreenWid);
        gv.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                textView.setText(items[position]);
                dlg.dismiss();
            }
        });
        gv.setAdapter(new ArrayAdapter(this, R.layout.grid_item_car_prefix, items));

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(gv);
        dlg.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void afterTextChanged(Editable s) {
        // One or more characters enables the button, but only while the field is enabled and
        // focused; otherwise the button stays disabled even when there is text.
        boolean enable = mEtCarNo.getText().toString().length() >= 1;
        if (mEtCarNo.isEnabled() && mEtCarNo.isFocused()) {
            mBtnConfirm.setEnabled(enable);
        } else {
            mBtnConfirm.setEnabled(false);
        }
    }
    
    private boolean isHasFocus;

    private class FocusChangeListenerImpl implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Gaining focus applies the same rule as afterTextChanged, and losing focus always
            // disables the confirm button.
            isHasFocus = hasFocus;
            if (isHasFocus && mEtCarNo.isEnabled()) {
                boolean enable = mEtCarNo.getText().toString().length() >= 1;
                mBtnConfirm.setEnabled(enable);
            } else {
                mBtnConfirm.setEnabled(false);
            }
        }
    }

}
