/*
 * A form row whose value is picked from a list in a PickerView rather than typed. The constructor
 * builds the PickerView and adds it to the activity's content root at once, so the picker exists
 * before getView. getView inflates the row, makes the picker's positive click write the chosen
 * item into the content TextView, and makes a row tap hide the keyboard and show the picker.
 * setDataList, show, hide and isShow forward to the picker, while getString, checkValid, isEmpty
 * and the draft methods read the content TextView.
 */
package com.taltevo.android.editor;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.PickerView;
import com.taltevo.android.tools.Utils;

import java.util.List;

public class EditPickerInput extends EditView implements  TextWatcher {

    private View mView;
    private TextView mTvTitle;
    private TextView mTvContent;
    public String mTitle;
    public String mContent;
    public String mHint;
    public boolean mIsRequire;
    private String tag;
    private String tagName;

    private PickerView mPickerView;


    public EditPickerInput(Activity activity, int id,String tag, String tagName, String title,
                                String hint, String content, boolean isRequire){
        super(tagName);
        this.id = id;
        this.tag = tag;
        this.tagName = tagName;
        this.mTitle = title;
        this.mContent = content;
        this.mHint = hint;
        this.mIsRequire = isRequire;

        // Each construction adds one more picker view to the activity's android.R.id.content root,
        // so the activity's window must already have its content view.
        this.mPickerView = new PickerView(activity);
        View pickerView = this.mPickerView.getView();
        ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.addView(pickerView);
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup root) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.topic_editer_picker_input, root, false);
            mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
            mTvContent = (TextView) mView.findViewById(R.id.tv_edit_text_content);

            // Attached only in getView, so choices are written to the row only after it has been
            // inflated.
            mPickerView.setOnPositiveClickListener(new PickerView.OnPositiveClickListener() {

                @Override
                public void onClick(int position) {
                    String item = mPickerView.getItem(position);
                    // A null item clears the field instead of writing "null".
                    mTvContent.setText(item != null ? item : "");
                }
            });

            mTvTitle.setText(mTitle);
            if (!TextUtils.isEmpty(mContent)) {
                mTvContent.setText(mContent);
            }

            if(!Utils.isNullString(mHint)){
                mTvContent.setHint(mHint);
            }
            mView.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    // Any open soft keyboard is hidden before the picker appears so it does not
                    // cover the list.
                    mTvContent.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && imm.isActive()) {
                        imm.hideSoftInputFromWindow(mView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    mPickerView.show();
                }
            });
            mTvContent.addTextChangedListener(this);
            // Applies a visibility stored before the view was inflated.
            mView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        return mView;
    }

    /**
     * 把t控制成2位数，如1变成01
     */
    public static String formatTime(int t) {
        // Pads values below 10 with a zero: 5 becomes "05", while 15 stays "15".
        String s = "";
        if (t > 9) {
            s += t;
        } else {
            s += ("0" + t);
        }
        return s;
    }

    @Override
    public void setVisibility(boolean visibility) {
        super.setVisibility(visibility);
        // Before getView there is no view; getView applies the stored visibility when it inflates.
        if (mView != null) {
            mView.setVisibility(this.visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String getString() {
        String content = "";
        if (mTvContent != null) {
            // Returns "" before getView; the text is returned untrimmed.
            content = mTvContent.getText().toString();
        }
        return content;
    }

    @Override
    public boolean checkValid() {
        boolean valid = true;
        // Whitespace-only text counts as missing; the check runs whether or not the row is
        // visible.
        if (mIsRequire && TextUtils.isEmpty(mTvContent.getText().toString().trim())) {
            ToastManager.showToastShort(TaltevoApp.getContext(), mTvTitle.getText() + "必填");
            valid = false;
        }
        return valid;
    }

    @Override
    public boolean isEmpty() {
        // A hidden row always counts as empty; a visible one defers to Utils.isNullString.
        if (mView.getVisibility() == View.VISIBLE) {
            return Utils.isNullString(mTvContent.getText().toString());
        }
        return true;
    }

    public TextView getContentView() {
        return mTvContent;
    }

    @Override
    public void useDraft(String mainKey, SparseArray<String> values) {
        if (mTvContent != null && tagName != null) {
            // The draft slot is the hash of mainKey plus tagName, shared by rows with the same
            // tagName; a missing slot yields null and clears the field.
            String value = values.get((mainKey + tagName).hashCode());
            mTvContent.setText(value);
        }
    }

    @Override
    public void saveDraft(String mainKey, SparseArray<String> values) {
        if (mTvContent != null && tagName != null) {
            // Empty text is saved too, so restoring clears the field.
            values.put((mainKey + tagName).hashCode(), mTvContent.getText().toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public String getTag() {
        return tag;
    }

    public void setText(String text) {
        // Null text or a call before getView is ignored.
        if (text != null && mTvContent != null) {
            mTvContent.setText(text);
        }
    }

    public void setRequire(boolean require) {
        mIsRequire = require;
    }

    public void setDataList(List<String> dataList) {
        // Safe to call before getView, because the picker is created in the constructor.
        mPickerView.setDataList(dataList);
    }


    public boolean isShow() {
        return this.mPickerView.isShow();
    }

    public void show() {
        this.mPickerView.show();
    }

    public void hide() {
        this.mPickerView.hide();
    }

    @Override
    public int getTitleSize() {
        CharSequence text = mTvTitle.getText();
        // Counts title characters after trimming surrounding whitespace.
        return text.toString().trim().length();
    }

    @Override
    public void setTitleSize(int ems) {
        mTvTitle.setMaxEms(ems);
        mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
    }

}
