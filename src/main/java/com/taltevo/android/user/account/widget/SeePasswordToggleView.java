/*
 * Image button that switches an attached EditText between masked and plain password text and swaps
 * its icon to match. The state lives in the view's own tag: null or false means hidden and true
 * means visible, so the first tap reveals the text.
 */
package com.taltevo.android.user.account.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;

public class SeePasswordToggleView extends AppCompatImageButton {

    /**
     * Optional target; until setEditText is called, taps only swap the icon and the tag.
     */
    private EditText mEditText;

    public SeePasswordToggleView(Context context) {
        super(context);
        init();
    }

    public SeePasswordToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeePasswordToggleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //默认情况下密码是不可见的
        setImageResource(R.drawable.ic_password_unsee_icon);
        setOnClickListener(this.mMildClickListener);
    }

    public void setEditText(EditText editText) {
        this.mEditText = editText;
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // The tag is reserved for this Boolean flag; any other tag value set on this view
            // would fail the cast.
            if (getTag() != null && (boolean)getTag()) {
                setTag(false);
                setImageResource(R.drawable.ic_password_unsee_icon);
                if (mEditText != null) {
                    mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            } else {
                setTag(true);
                setImageResource(R.drawable.ic_password_see_icon);
                if (mEditText != null) {
                    mEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
            //切换后将EditText光标置于末尾
            if (mEditText != null) {
                mEditText.setSelection(mEditText.getText().length());
            }
        }
    };

}
