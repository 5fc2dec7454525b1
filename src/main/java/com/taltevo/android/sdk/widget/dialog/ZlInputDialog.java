/*
 * Wraps an AlertDialog.Builder around an inflated layout that holds a TextInputLayout and its edit
 * text, and offers chainable setters for title, hint, content, input type and buttons. Most
 * constructors store their arguments in fields and then call init, which builds the builder and
 * view and applies the stored length limit, counter, hint and content. The resource-id constructor
 * instead calls init first and sets title, hint and content afterward. show() builds and displays
 * the dialog, keeps its positive button so a text watcher can enable it only while the text is
 * non-empty, and raises the soft keyboard shortly after. Button callbacks receive the wrapper
 * itself, so listeners can read getContent().
 */
package com.taltevo.android.sdk.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;

/**
 * 编辑框弹窗
 */
public class ZlInputDialog {

    private Context mContext;

    private AlertDialog.Builder mAlertDialogBuilder;

    private TextInputEditText mEditText;
    private String mTitle;
    private String mContent;
    private TextInputLayout mTextInputLayout;
    private String mHint;
    /**
     * Null until show(); the text watcher added in init checks for this, so typing before show()
     * changes no button.
     */
    private Button mPositiveBtn;
    private boolean mCounterEnable;
    /**
     * Zero, the default when not given, installs no length filter; the same value is always passed
     * as the counter maximum.
     */
    private int mMaxLength;
    /**
     * The seven-argument constructor only records this flag; the decimal watcher is added only by
     * setDecimalPoint.
     */
    private boolean mIsDecimal;

    public ZlInputDialog(Context context){
        this.mContext = context;
        init();
    }

    /**
     * InputDialog
     * @param context
     * @param title
     * @param hint
     * @param content
     */
    public ZlInputDialog(Context context, String title, String hint, String content){
        this.mContext = context;
        this.mTitle = title;
        this.mHint = hint;
        this.mContent = content;
        init();
    }

    public ZlInputDialog(Context context, String title, String hint, String content, boolean counterEnable, int maxLength) {
        this.mContext = context;
        this.mTitle = title;
        this.mHint = hint;
        this.mContent = content;
        this.mCounterEnable = counterEnable;
        this.mMaxLength = maxLength;

        init();
    }

    public ZlInputDialog(Context context, String title, String hint, String content, boolean counterEnable, int maxLength,boolean isDecimal ) {
        this.mContext = context;
        this.mTitle = title;
        this.mHint = hint;
        this.mContent = content;
        this.mCounterEnable = counterEnable;
        this.mMaxLength = maxLength;
        this.mIsDecimal = isDecimal;
        init();
    }

    /**
     * Calls init before the setters because they need the builder and views init creates; init
     * first applies the null title, hint and content, which these calls then replace.
     */
    public ZlInputDialog(Context context, int title, int hint, int content) {
        this.mContext = context;

        init();
        setTitle(title);
        setHint(hint);
        setContent(content);
    }

    private void init() {
        // Sides and top get 20 dp of spacing and the bottom 25 dp, converted to pixels for
        // setView.
        int padding = 20;
        int paddingBottom = 25;
        int spacingLeft = WidgetUtils.dp2px(mContext, padding);
        int spacingTop = WidgetUtils.dp2px(mContext, padding);
        int spacingRight = WidgetUtils.dp2px(mContext, padding);
        int spacingBottom = WidgetUtils.dp2px(mContext, paddingBottom);

        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_input_alertdialog, null);

        mAlertDialogBuilder = new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setView(view, spacingLeft, spacingTop, spacingRight, spacingBottom);
        mEditText = view.findViewById(R.id.edit_text);
        mTextInputLayout = view.findViewById(R.id.text_input_layout);
        // With maxLength 10, a pasted 15-character string is cut to its first 10 characters.
        if(mMaxLength > 0){
            mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLength)});
        }

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if(mPositiveBtn != null){
                    // Keeps the OK button in step with the text, so confirming with an empty field
                    // is not possible once the dialog is showing.
                    mPositiveBtn.setEnabled(!TextUtils.isEmpty(s));
                }
            }
        });

        setHint(mHint);
        mTextInputLayout.setCounterEnabled(mCounterEnable);
        // The counter maximum is set even when the counter is off; it only shows when
        // counterEnable was true.
        mTextInputLayout.setCounterMaxLength(mMaxLength);

        setContent(mContent);

    }

    /**
     * 设置弹窗标题
     * @param title
     * @return
     */
    public ZlInputDialog setTitle(String title) {
        // Changes only the builder, so a title set after show() does not reach the dialog already
        // on screen.
        mAlertDialogBuilder.setTitle(title);
        return this;
    }

    /**
     * 设置弹窗标题
     * @param titleId
     * @return
     */
    public ZlInputDialog setTitle(int titleId) {
        mAlertDialogBuilder.setTitle(titleId);
        return this;
    }

    /**
     * hint提示词
     * @param hint
     * @return
     */
    public ZlInputDialog setHint(String hint) {
        this.mTextInputLayout.setHint(hint);
        return this;
    }

    public ZlInputDialog setHint(int hintId) {
        this.mTextInputLayout.setHint(mContext.getResources().getString(hintId));
        return this;
    }

    /**
     * 显示内容
     * @param content
     * @return
     */
    public ZlInputDialog setContent(String content) {
        mEditText.setText(content);
        // Moves the cursor to the end so typing continues after the prefilled text; null content
        // clears the field and leaves the cursor alone.
        if(content != null){
            mEditText.setSelection(mEditText.getText().length());
        }
        return this;
    }
    public ZlInputDialog setContent(int contentId){
        // The resource id is resolved to its string by the view, and the cursor is not moved to
        // the end as it is for a String.
        mEditText.setText(contentId);
        return this;
    }

    /**
     * 设置输入框类型
     * @param type
     */
    public ZlInputDialog setInputType(int type) {
        mEditText.setInputType(type);
        return this;
    }

    /**
     * 获取输入的内容
     * @return
     */
    public String getContent() {
        // Returns the current text, an empty string when nothing has been typed.
        return mEditText.getText().toString();
    }

    public ZlInputDialog setPositiveButton(int textId, final OnButtonClickListener listener) {
        if (mAlertDialogBuilder != null) {
            // The wrapper passes itself rather than the raw DialogInterface, so listeners can call
            // getContent(); AlertDialog still dismisses after a builder button is clicked, even
            // when listener is null.
            mAlertDialogBuilder.setPositiveButton(textId, new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   if (listener != null) {
                       listener.onClick(ZlInputDialog.this, which);
                   }
               }
            });
        }
        return this;
    }

    public ZlInputDialog setPositiveButton(CharSequence text, final OnButtonClickListener listener) {
        if (mAlertDialogBuilder != null) {
            mAlertDialogBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick(ZlInputDialog.this, which);
                    }
                }
            });
        }
        return this;
    }


    /**
     * Same pattern as the positive buttons; which arrives as BUTTON_NEGATIVE.
     */
    public ZlInputDialog setNegativeButton(int textId, final OnButtonClickListener listener) {
        if (mAlertDialogBuilder != null) {
            mAlertDialogBuilder.setNegativeButton(textId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick(ZlInputDialog.this, which);
                    }
                }
            });
        }
        return this;
    }

    public ZlInputDialog setNegativeButton(CharSequence text, final OnButtonClickListener listener) {
        if (mAlertDialogBuilder != null) {
            mAlertDialogBuilder.setNegativeButton(text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick(ZlInputDialog.this, which);
                    }
                }
            });
        }
        return this;
    }

    /**
     * 显示弹窗
     */
    public void show() {
        if (mAlertDialogBuilder != null) {
            // Each call builds a new dialog from the builder and replaces mPositiveBtn; the button
            // starts enabled only when the field already holds text, such as prefilled content.
            mPositiveBtn = mAlertDialogBuilder.show().getButton(DialogInterface.BUTTON_POSITIVE);
            mPositiveBtn.setEnabled(!TextUtils.isEmpty(getContent()));

            // Posted on the edit text with a 100 ms delay so the keyboard request runs after the
            // new dialog window has been shown.
            mEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEditText, 0);
                }
            }, 100);

        }

    }

    public void setDecimalPoint(final boolean isDecimal){
        this.mIsDecimal = isDecimal;
        // Each true call adds another watcher, and false removes none added earlier.
        if(mIsDecimal){
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().contains(".")) {
                        // Keeps at most two digits after the point: with "12.345" the point is at
                        // index 2 and 6 − 1 − 2 = 3 > 2, so the text becomes the first 5
                        // characters, "12.34". setText fires the watchers again with the shortened
                        // text, which then passes.
                        if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                            mEditText.setText(s);
                            mEditText.setSelection(s.length());
                        }
                    }
                    // A lone "." becomes "0." with the cursor after the point, at index 2.
                    if (".".equals(s.toString().trim())) {
                        s = "0" + s;
                        mEditText.setText(s);
                        mEditText.setSelection(2);
                    }

                    // A leading zero must be followed by a point: "05" is reset to "0" with the
                    // cursor at 1, while "0.5" is kept.
                    if (s.toString().startsWith("0")
                            && s.toString().trim().length() > 1) {
                        if (!s.toString().substring(1, 2).equals(".")) {
                            mEditText.setText(s.subSequence(0, 1));
                            mEditText.setSelection(1);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) { }
            });
        }
    }

    /**
     * which is the AlertDialog button constant, BUTTON_POSITIVE or BUTTON_NEGATIVE, for the button
     * that was clicked.
     */
    public interface OnButtonClickListener{
        void onClick(ZlInputDialog dialog, int which);
    }

}
