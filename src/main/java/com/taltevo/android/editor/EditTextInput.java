/*
 * Provides a labelled single-paragraph text field for the editor form, with title, initial
 * content, hint and required flag given at construction. getView inflates it once and registers
 * the instance itself as text watcher and focus listener. The watcher removes every newline as it
 * appears, and the focus listener moves the cursor to the end shortly after focus is gained.
 * isEmpty, the title-size methods and checkValid on a required field read the widgets directly, so
 * getView must have run first. getString and the draft methods return empty or do nothing until
 * then.
 */
package com.taltevo.android.editor;

import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;

public class EditTextInput extends EditView implements TextWatcher, View.OnFocusChangeListener {

    public String mTitle;
    public String mContent;
    public String mHint;
    public boolean mIsRequire;

    public int inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE;


    private String tag;

    /**
     * This private copy of tagName is the one the draft keys here read.
     */
    private String tagName;


    /**
     * -1 as input type keeps the layout's setting.
     */
    public EditTextInput(int id,String tag, String tagName, String titleText, String hintText, String content, boolean isRequire) {
        this(id,tag, tagName, titleText, hintText, content, -1, isRequire);
    }


    public EditTextInput(int id,String tag, String tagName, String titleText, String hintText, String content, int inputType, boolean isRequire) {
        super(tagName);
        this.id = id;
        this.tag = tag;
        this.tagName = tagName;
        mTitle = titleText;
        mContent = content;
        mHint = hintText;
        this.inputType = inputType;
        mIsRequire = isRequire;
    }

    private View mView;
    private TextView mTvTitle;
    private android.widget.EditText mEditText;

    @Override
    public View getView(LayoutInflater inflater, ViewGroup root) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.topic_editer_text_input, root, false);
            mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
            mEditText = (android.widget.EditText) mView.findViewById(R.id.et_edit_text_content);

            mTvTitle.setText(mTitle);

            // Null or empty content leaves the field blank, so the hint shows.
            if (!TextUtils.isEmpty(mContent)){
                mEditText.setText(mContent);
            }
            //hint
            if (!TextUtils.isEmpty(mHint)) {
                mEditText.setHint(mHint);
            }
            //监听文字变化
            mEditText.addTextChangedListener(this);
            mEditText.setOnFocusChangeListener(this);

            // setInputType can turn the field single line when the type lacks the multi-line flag,
            // so multi-line and wrapping are set again after it.
            if (-1 != inputType) {
                mEditText.setInputType(inputType);
                mEditText.setSingleLine(false);

                // 设置可换行
                mEditText.setHorizontallyScrolling(false);
            }
            // Applies any visibility set before the view existed.
            mView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        return mView;
    }

    @Override
    public void setVisibility(boolean visibility) {
        super.setVisibility(visibility);
        if (null != mView) {
            mView.setVisibility(this.visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String getString() {
        return null != mEditText ? mEditText.getText().toString() : "";
    }

    @Override
    public boolean checkValid() {
        boolean isValid = true;
        if (mIsRequire) {
            // Whitespace-only text counts as missing; the toast uses the shown title followed by a
            // fixed suffix.
            if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                ToastManager.showToastShort(TaltevoApp.getContext(), mTvTitle.getText()+"必填");
                isValid = false;
            }
        }
        return isValid;
    }

    @Override
    public boolean isEmpty() {
        // Counts as empty when hidden, blank, or not focusable in either mode, so a read-only
        // field reports empty even when it holds text.
        return mView.getVisibility() != View.VISIBLE || Utils.isNullString(mEditText.getText().toString()) || !getEditText().isFocusable() || !getEditText().isFocusableInTouchMode();
    }

    public android.widget.EditText getEditText() {
        return mEditText;
    }

    @Override
    public void useDraft(String cacheMainKey, SparseArray<String> arrays) {
        if (null != mEditText && null != tagName) {
            // Key is the hash of cacheMainKey + tagName, matching saveDraft; a missing entry
            // yields null, which shows as empty.
            mEditText.setText(arrays.get((cacheMainKey + tagName).hashCode()));
        }
    }

    @Override
    public void saveDraft(String cacheMainKey, SparseArray<String> arrays) {
        if (null != mEditText && null != tagName) {
            arrays.put((cacheMainKey + tagName).hashCode(), mEditText.getText().toString());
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
        String editableStr = s.toString();
        // Also strips pasted newlines; setText runs this method again, and that pass finds no
        // newline and stops.
        if (editableStr.contains("\n")) {
            editableStr = editableStr.replaceAll("\n", "");
            mEditText.setText(editableStr);
            mEditText.setSelection(editableStr.length());
        }
    }

    public String getTag() {
        return tag;
    }

    public void setText(String text) {
        // Unlike EditText.setText, empty strings are also ignored, so this method cannot clear the
        // field.
        if (!Utils.isNullString(text) && null != mEditText) {
            mEditText.setText(text);
            mEditText.setSelection(text.length());
        }
    }

    /**
     * 设置字数限制
     *
     * @param textNumLimit
     */
    public void setTextNumLimit(final int textNumLimit) {
        // Only the input filter is applied here; no counter is shown.
        ValidatorUtil.lengthFilterIgnoreChineseOrEnglish(TaltevoApp.getContext(), mEditText, textNumLimit, "最多输入"
                + textNumLimit + "个字");
    }

    /**
     * 设置是否必填
     *
     * @param require
     */
    public void setRequire(boolean require) {
        this.mIsRequire = require;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus){
            // Posted 10 ms later instead of set at once, so the cursor move runs after the current
            // focus handling has finished.
            mEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEditText.setSelection(mEditText.getText().toString().length());
                }
            },10);
        }
    }

    //标题字数，方便UI调整样式
    @Override
    public int getTitleSize() {
        // Length of the trimmed title, e.g. " Name " gives 4.
        return mTvTitle.getText().toString().trim().length();
    }

    @Override
    public void setTitleSize(int lines) {
        // Limits the label width in ems and ends longer titles with an ellipsis.
        mTvTitle.setMaxEms(lines);
        mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
    }
}
