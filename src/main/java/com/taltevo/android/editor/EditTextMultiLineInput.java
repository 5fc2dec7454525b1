/*
 * Shows a one-line scrolling preview of longer text that is edited on another screen. Tapping the
 * row either calls the listener set through setOnClickListener or starts the intent from
 * DefaultMultiLineInputFragment.buildIntent, passing the title, limit, hint, current text and
 * editable flag. When that screen returns RESULT_OK, its "result" extra replaces the preview text.
 * The required flag, length limit and editability are only stored here and are read by checkValid,
 * isEmpty or the launched screen. getString, checkValid and isEmpty read the views, so getView
 * must run first, and no draft is kept.
 */
package com.taltevo.android.editor;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.editor.fragment.DefaultMultiLineInputFragment;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.Utils;

/**
 * 比EditTextInput多一个点击事件(onClick)
 */
public class EditTextMultiLineInput extends EditView {

    private String mTag;
    private String mHint;
    private boolean isRequire = false;
    /**
     * Passed to the input screen on each tap; 0 until setTextNumLimit is called.
     */
    private int mTextNumLimit;
    /**
     * False by default, and while it is false isEmpty reports empty whatever the text.
     */
    private boolean isEditable;
    private Activity mActivity;
    private OnClickListener mOnClickListener;

    private View mView;
    private TextView mTvTitle;
    private TextView mTvContent;

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // Clicks whose view id is not R.id.root are ignored.
            switch (v.getId()) {
                case R.id.root:
                    // The preview can take focus because getView made it focusable in both modes.
                    mTvContent.requestFocus();
                    if (mOnClickListener == null) {
                        Intent intent = DefaultMultiLineInputFragment.buildIntent(mActivity, mTvTitle.getText().toString(), mTextNumLimit, mHint, getString(), isEditable());
                        // Request code 0 is the only one this class sends; onActivityResult does
                        // not check the code.
                        startActivityForResult(intent, 0);
                    } else {
                        mOnClickListener.onClick();
                    }
                    break;
            }
        }
    };

    public EditTextMultiLineInput(Activity activity, int id, String tagName, String hint) {
        super(tagName);
        mActivity = activity;
        this.id = id;
        mHint = hint;
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup root) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.topic_editer_text_multiline_input, root, false);
            mView.setVisibility(!visibility ? View.GONE : View.VISIBLE);

            mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
            mTvContent = (TextView) mView.findViewById(R.id.tv_content);

            if (!TextUtils.isEmpty(mHint)) {
                mTvContent.setHint(mHint);
            }
            // A marquee scrolls only on a single line in the selected state, so these three calls
            // go together.
            mTvContent.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            mTvContent.setSingleLine(true);
            mTvContent.setSelected(true);
            mTvContent.setFocusable(true);
            mTvContent.setFocusableInTouchMode(true);

            initListeners();
        }
        return mView;
    }

    private void initListeners() {
        mView.setOnClickListener(mMildClickListener);
    }

    @Override
    public String getString() {
        // Trimmed, so whitespace-only content reads as empty in checkValid.
        return mTvContent.getText().toString().trim();
    }

    @Override
    public boolean checkValid() {
        boolean isValid = true;
        if (isRequire) {
            if (Utils.isNullString(getString())) {
                ToastManager.showToastShort(TaltevoApp.getContext(), mTvTitle.getText() + "必填");
                isValid = false;
            }
        }
        return isValid;
    }

    @Override
    public boolean isEmpty() {
        // Hidden, blank or non-editable all count as empty.
        return mView.getVisibility() != View.VISIBLE || Utils.isNullString(mTvContent.getText().toString()) || !isEditable;
    }

    @Override
    public void setVisibility(boolean visibility) {
        super.setVisibility(visibility);
        if (null != mView) {
            mView.setVisibility(this.visibility ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void useDraft(String cacheMainKey, SparseArray<String> arrays) {

    }

    @Override
    public void saveDraft(String cacheMainKey, SparseArray<String> arrays) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // The returned text overwrites the preview, including with null if the extra is
            // absent.
            mTvContent.setText(data.getStringExtra("result"));
        }
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }

    public void setTitle(String text) {
        if (null != mTvTitle) {
            if (Utils.isNullString(text)) {
                mTvTitle.setVisibility(View.GONE);
            } else {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setText(text);
            }
        }
    }

    public void setText(String text) {
        // A null text clears the preview; before getView the call does nothing.
        if (null != mTvContent) {
            if (null != text) {
                mTvContent.setText(text);
            } else {
                mTvContent.setText("");
            }
        }
    }

    public void setRequire(boolean require) {
        isRequire = require;
    }

    public void setInputTextGravity(int gravity) {
        if (null != mTvContent) {
            mTvContent.setGravity(gravity);
        }
    }

    /**
     * 设置字数限制
     *
     * @param textNumLimit
     */
    public void setTextNumLimit(int textNumLimit) {
        // Only stored here and handed to the input screen on the next tap.
        mTextNumLimit = textNumLimit;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public interface OnClickListener {
        void onClick();
    }

    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editAble) {
        // Read on each tap and passed to the input screen, and also used by isEmpty.
        isEditable = editAble;
    }


    @Override
    public int getTitleSize() {
        return mTvTitle.getText().toString().trim().length();
    }

    @Override
    public void setTitleSize(int length) {
        // Limits the label width in ems and ends longer titles with an ellipsis.
        mTvTitle.setMaxEms(length);
        mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
    }

}
