/*
 * A form row with an EditText for numbers, whose value can also be computed from a formula over
 * other rows. setDefaultValue normalises the formula through Calculator, records the names it
 * subscribes to, rewrites it for a row position if one is set, then evaluates it and writes the
 * rounded result via setText. Rows register in DataPoolHelper through addToPool, and every text
 * change reports this row's name with DataPoolHelper.notifyChange; reCalculator(String)
 * re-evaluates only when that name is subscribed. setPosition should precede addToPool so the pool
 * key carries the position, and getView should precede setDefaultValue, since setText drops values
 * while the EditText is absent.
 */
package com.taltevo.android.editor;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.editor.helper.Calculator;
import com.taltevo.android.editor.helper.DataPoolHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;

import java.math.BigDecimal;
import java.util.List;

public class EditNumberInput extends EditView implements TextWatcher, View.OnFocusChangeListener{

    private View mView;
    private TextView mTvTitle;
    private EditText mEditText;
    public String mTitle;
    public String mContent;
    public String mHint;
    public boolean mIsRequire;
    private String mTag;
    private String mTagName;
    /**
     * Passed to the Calculator and used as the key for change notifications in afterTextChanged.
     */
    private String mKey;
    private Calculator mCalculator;
    private String mFormula;
    /**
     * Names returned by Calculator.subscribe; null until setDefaultValue gets a non-empty formula,
     * so until then reCalculator(String) ignores every change.
     */
    private List<String> mSubscribeList;
    private String	mParentTagName;
    /**
     * -1 means no row position; setDefaultValue then skips the position rewrite.
     */
    private int     mPosition = -1;
    /**
     * The normalised formula is kept so every position rewrite starts from it rather than from an
     * earlier rewrite.
     */
    private String mSourceFormula = "";

    public EditNumberInput(int id, String tag, String tagName, String title,
                           String hint, String content, boolean isRequire, String key) {
        super(tagName);
        this.id = id;
        this.mTag = tag;
        this.mTagName = tagName;
        this.mTitle = title;
        this.mContent = content;
        this.mHint = hint;
        this.mIsRequire = isRequire;
        this.mKey = key;
        mCalculator = new Calculator(key);
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup root) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.topic_editer_number_input, root, false);
            mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
            mEditText = (EditText) mView.findViewById(R.id.et_edit_text_content);

            mTvTitle.setText(mTitle);
            if (!TextUtils.isEmpty(mContent)) {
                mEditText.setText(mContent);
            }

            if(!TextUtils.isEmpty(mHint)){
                mEditText.setHint(mHint);
            }

            mEditText.addTextChangedListener(this);
            mEditText.setOnFocusChangeListener(this);
            mView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        return mView;
    }

    @Override
    public void setVisibility(boolean visibility) {
        super.setVisibility(visibility);
        if (mView != null) {
            mView.setVisibility(this.visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public String getString() {
        String content = "";
        if (mEditText != null) {
            content = mEditText.getText().toString().trim();
        }
        return content;
    }

    @Override
    public boolean checkValid() {
        boolean valid = true;
        // Whitespace-only input counts as missing and shows the required-field toast.
        if (mIsRequire && TextUtils.isEmpty(mEditText.getText().toString().trim())) {
            ToastManager.showToastShort(TaltevoApp.getContext(), mTvTitle.getText() + "必填");
            valid = false;
        }
        return valid;
    }

    @Override
    public boolean isEmpty() {
        if (mView.getVisibility() == View.VISIBLE) {
            // A read-only row, one not focusable or not focusable in touch mode, counts as empty
            // even when it holds a value.
            return Utils.isNullString(mEditText.getText().toString()) || !getEditText().isFocusable() || !getEditText().isFocusableInTouchMode();
        }
        return true;
    }

    public EditText getEditText() {
        return mEditText;
    }

    @Override
    public void useDraft(String mainKey, SparseArray<String> values) {
        if (mEditText != null && mTagName != null) {
            // Same slot scheme as saveDraft: hash of mainKey plus tagName; a missing slot yields
            // null and clears the field.
            String value = values.get((mainKey + mTagName).hashCode());
            mEditText.setText(value);
        }
    }

    @Override
    public void saveDraft(String mainKey, SparseArray<String> values) {
        if (mEditText != null && mTagName != null) {
            values.put((mainKey + mTagName).hashCode(), mEditText.getText().toString());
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
        // Pasted newlines are stripped; the inner setText re-enters this method with clean text
        // and notifies once, then the outer call notifies again, so such a paste produces two
        // notifications.
        String string = s.toString();
        if(string.contains("\n")){
            string = string.replaceAll("\n", "");
            mEditText.setText(string);
            // setText moves the cursor to the start, so it is put back at the end of the cleaned
            // text.
            mEditText.setSelection(string.length());
        }
        // The notified name is tagName on the main page or parentTagName.tagName inside a row,
        // with no position, unlike the pool key built in addToPool.
        DataPoolHelper.notifyChange(mKey, TextUtils.isEmpty(mParentTagName) ? mTagName : mParentTagName + "." + mTagName);
    }

    public String getTag() {
        return mTag;
    }

    @Override
    public String getTagName() {
        return mTagName;
    }

    public void setText(String text) {
        if (text != null && mEditText != null) {
            // BigDecimal throws NumberFormatException on non-numeric text. Tracing: "3.456" rounds
            // to "3.46"; "2.5" becomes "2.50" then "2.5"; "4" becomes "4.00", loses its zeros to
            // "4.", then its dot to "4".
            BigDecimal bigDecimal = new BigDecimal(text);
            // 四舍五入保留两位小数并且消除尾部多余的0和最后的小数点
            String amount = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).toString().replaceAll("0+?$", "").replaceAll("[.]$", "");
            mEditText.setText(amount);
            // Keeps the cursor after the new text.
            mEditText.setSelection(mEditText.getText().toString().length());
        }
    }

    public void setTextNumLimit(int limit) {
        // Uses mEditText directly, so it only works after getView has built the view.
        ValidatorUtil.lengthFilterIgnoreChineseOrEnglish(TaltevoApp.getContext(), mEditText, limit, "最多输入" + limit + "个字");
    }

    public void setRequire(boolean require) {
        this.mIsRequire = require;
    }

    public void setDefaultValue(String formula){
        // A null or empty formula is ignored and any earlier formula stays in force.
        if(!TextUtils.isEmpty(formula)){
            mSourceFormula = mCalculator.formatString(formula);
            mFormula = mSourceFormula;
            mSubscribeList = mCalculator.subscribe(mFormula);
            // 1、非主页的位置信息先设置
            if(mPosition != -1){
                setPosition(mPosition);
            }

            // Evaluation runs even before getView; in that case setText drops the result.
            reCalculator();
        }
    }

    private void reCalculator(){
        BigDecimal result = mCalculator.eval(mFormula);
        setText(result.toString());
    }

    public void reCalculator(String tagName){
        // Re-evaluates only for a subscribed name: with subscriptions ["a", "b"], a change to "c"
        // does nothing.
        if(mSubscribeList != null && mSubscribeList.contains(tagName)){
            reCalculator();
        }
    }

    public void setPosition(int position){
        mPosition = position;
        // Always rewrites from mSourceFormula, so calling with 2 and then 3 gives the formula for
        // position 3 alone; a call before setDefaultValue rewrites the empty string, and
        // setDefaultValue reapplies the stored position later.
        mFormula = mCalculator.motifyFormulaPosition(mSourceFormula, mPosition);
    }

    /**
     * 将控件加入到数据池，根据parentTagName判断是否在主页或者行的位置中
     */
    public void addToPool(String parentTagName){
        // Main-page rows are keyed by tagName alone; rows inside a parent use
        // parent.tagName.position, for example "items.price.2", and record the parent for later
        // notifications.
        if(TextUtils.isEmpty(parentTagName)){
            DataPoolHelper.putData(mCalculator.getKey(), mTagName, this);
        } else{
            mParentTagName = parentTagName;
            DataPoolHelper.putData(mCalculator.getKey(), parentTagName + "." + mTagName + "." + mPosition, this);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus){
        if(hasFocus){
            // Posting the cursor move 10 ms later lets it run after the focus change has finished,
            // so the cursor lands at the end of the text.
            mEditText.postDelayed(new Runnable() {
                public void run() {
                    mEditText.setSelection(mEditText.getText().toString().length());
                }
            }, 10L);
        }

    }

    @Override
    public int getTitleSize() {
        CharSequence text = mTvTitle.getText();
        // Counts title characters after trimming surrounding whitespace.
        return text.toString().trim().length();
    }

    @Override
    public void setTitleSize(int ems) {
        // Caps the title width in ems and truncates longer titles with an ending ellipsis.
        mTvTitle.setMaxEms(ems);
        mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
    }

}
