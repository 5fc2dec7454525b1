/*
 * An EditText that replaces the system soft keyboard with a KeyboardView shown in a bottom
 * PopupWindow, built from a keyboard layout given by a required styled attribute, and that keeps
 * its text grouped with a space after every four characters. Key presses arrive in onKey and edit
 * the text at the cursor; the TextWatcher then regroups the whole text and restores the cursor,
 * using the start, before and count recorded in onTextChanged. Clicks and gaining focus show the
 * popup, while losing focus, the back key and detaching hide it. Showing scrolls the content's
 * first child up far enough to keep this field, or the view set by setShowUnderView, above the
 * keyboard, and keeps that distance in the view's tag so hiding can scroll back.
 * onAttachedToWindow must run before showKeyboard, since it sets the decor view, content root and
 * keyboard height that showing relies on.
 */
package com.taltevo.android.vendor.modual.park.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.taltevo.android.R;

import java.lang.reflect.Method;

public class KeyboardEditText extends AppCompatEditText implements KeyboardView.OnKeyboardActionListener,View.OnClickListener {
    private Keyboard mKeyboard;

    private KeyboardView mKeyboardView;

    private PopupWindow mKeyboardWindow;

    private View mDecorView;

    //键盘展示根布局
    private ViewGroup mRoot;

    //键盘展示依据的父布局
    private View mShowUnderView;

    //键盘view高度,在onAttachedToWindow中测量
    private int mKeyboardHeight;

    /**
     * Snapshot of the last onTextChanged call, read by afterTextChanged to tell a middle edit from
     * an end edit and an insert from a delete.
     */
    private int start;
    private int before;
    private int count;

    //当前展示的最大长度
    private int maxLength = 50;


    /**
     * Registered in the constructor; it removes itself around its own replace call so the rewrite
     * does not fire it again.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //记录开始改变的位置
            //before   输入为0，回删为当前选中删除字数
            //count    输入为1，回删为0
            KeyboardEditText.this.start = start;
            KeyboardEditText.this.before = before;
            KeyboardEditText.this.count = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Regroups only for a middle edit, an end edit whose new length is a multiple of 5, or
            // a change of more than one character. Example: typing 5 at the end of 1234 gives
            // start 4, count 1, length 5, so isSpace(5) is true and the text becomes 1234 5;
            // typing 4 after 123 gives length 4 and is left as is.
            if (s != null) {
                //中间输入或中间删除
                boolean isMiddle = start + count < s.length();
                //最后输入
                boolean isNeedSpace = !isMiddle && isSpace(s.length());

                //存在临界条件,即当还是最后输入时,会将多次回调的count全部加在一起。
                //这样判断之后就能运行到后面del开始移除空格了
                //需求只需要准确获取到空格位置即可
                if (isMiddle || isNeedSpace || count > 1) {
                    //先移除所有的空格
                    String newStr = s.toString().replace(" ", "");
                    StringBuilder sb = new StringBuilder();
                    //重新计算插入空格后的字符串
                    int addIndex = 0;
                    // Rebuilds the text without spaces, adding a space whenever the next 1-based
                    // position would be a multiple of 5, since i + 1 + addIndex is the length
                    // built so far. For 12345678 a space follows the 4th and 8th characters,
                    // giving 1234 5678 with a trailing space.
                    for (int i = 0; i < newStr.length(); i++) {
                        //每4个字符后插入一个空格
                        sb.append(newStr.substring(i, i + 1));
                        if (isSpace(i + 2 + addIndex)) {
                            sb.append(" ");
                            ++addIndex;
                        }
                    }

                    //移除监听器避免回调死循环
                    KeyboardEditText.this.removeTextChangedListener(watcher);

                    //替换字符串
                    s.replace(0, s.length(), sb);

                    if (isMiddle && count <= 1) {
                        //若是删除操作
                        if (count == 0) {
                            // Example: deleting 3 from 1234 5678 gives start 2 and before 1, so
                            // start - before + 1 is 2, not a multiple of 5, and the cursor goes to
                            // 2, right after 12 in the regrouped 1245 678.
                            if (isSpace(start - before + 1)) {
                                setSelection(start - before > 0 ? start - before : 0);
                            } else {
                                setSelection(start - before + 1 > s.length() ? s.length() : start - before + 1);
                            }
                        }
                        //若是插入操作
                        else {
                            // For an insert the cursor goes just past the new text, one further
                            // when that position falls on a space, and never past the text length.
                            if (isSpace(start - before + count)) {
                                setSelection((start + count - before + 1) < s.length() ? start + count - before + 1 : s.length());

                            } else {
                                setSelection(start + count - before);
                            }

                        }
                    } else {
                        // End edits and changes of several characters put the cursor at the end,
                        // capped at maxLength; the cap limits only the cursor, not the length of
                        // the text.
                        setSelection(s.length() <= maxLength ? s.length() : maxLength);
                    }

                    //恢复监听器
                    KeyboardEditText.this.addTextChangedListener(watcher);
                }
            }
        }
    };



    public KeyboardEditText(Context context) {
        this(context, null);
    }

    public KeyboardEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initKeyboardView(context, attrs);
    }

    private void initKeyboardView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KeyboardEditText);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Index 0 of the KeyboardEditText styleable must hold the keyboard layout resource, or
        // construction fails with IllegalArgumentException.
        if (!typedArray.hasValue(0)){
            throw new IllegalArgumentException("you need add keyboard_xml argument!");
        }
        int keyboardId = typedArray.getResourceId(0, 0);
        //根据自定义的xml配置键盘布局
        mKeyboard = new Keyboard(context, keyboardId);

        // Inflated without a parent; the PopupWindow below becomes its container.
        mKeyboardView = (KeyboardView) inflater.inflate(R.layout.keyboard_view, null);
        mKeyboardView.setKeyboard(mKeyboard);
        //关闭按键预览弹窗
        mKeyboardView.setPreviewEnabled(false);
        mKeyboardView.setOnKeyboardActionListener(this);
        mKeyboardView.setPopupOffset(0, 0);
        mKeyboardView.setVerticalCorrection(0);

        // Full width and only as tall as the keyboard; onAttachedToWindow measures that height
        // separately for getMoveHeight.
        mKeyboardWindow = new PopupWindow(mKeyboardView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mKeyboardWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        typedArray.recycle();

        //不使用系统的键盘，设置click监听事件，当点击EditText时展示键盘
        setOnClickListener(this);

        // Added after the superclass constructor has run, so text set during construction is not
        // regrouped.
        addTextChangedListener(watcher);
    }

    /**
     * True for 1-based positions 5, 10, 15 and so on, which are where the separating spaces sit.
     */
    private boolean isSpace(int len) {
        return len % 5 == 0;
    }

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }


    /**
     * The value without its grouping spaces.
     */
    public String getTextWithoutSpace() {
        return super.getText().toString().replace(" ", "");
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        // Edits go straight into the Editable at the cursor, so each one passes through the
        // watcher and gets regrouped; the cursor is read before the edit.
        Editable editable = getText();
        int start = getSelectionStart();
        switch (primaryCode) {

            // Deletes the one character before the cursor; nothing happens at position 0.
            case Keyboard.KEYCODE_DELETE:
                if (editable != null && editable.length() > 0) {
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
                break;

            case Keyboard.KEYCODE_CANCEL:
                hideKeyboard();
                break;

            // These three custom codes move the cursor left, clear the text, or move the cursor
            // right; the moves stop at 0 and at the text length.
            case 9994:
                //左移
                if (start > 0) {
                    setSelection(start - 1);
                }
                break;

            case 9995:
                //清空
                editable.clear();
                break;

            case 9996:
                //右移
                if (start < length()) {
                    setSelection(start + 1);
                }
                break;

            // Any other code is inserted at the cursor as the single character with that code.
            default:
                editable.insert(start, Character.toString((char) primaryCode));
                break;
        }
    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the keyboard is showing.
        if(keyCode == KeyEvent.KEYCODE_BACK && mKeyboardWindow != null && mKeyboardWindow.isShowing()) {
            //如果点了返回键则隐藏键盘，不会进入到页面返回事件
            hideKeyboard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finds the activity's decor view and content root, and measures the keyboard with unbounded
     * specs so mKeyboardHeight holds its natural height before it is first shown.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        mDecorView = getActivity().getWindow().getDecorView();
        mRoot = (ViewGroup) mDecorView.findViewById(android.R.id.content);

        // Hides any system keyboard already up and stops it appearing on focus.
        hideSysInput();
        notSystemSoftInput();

        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mKeyboardView.measure(widthSpec, heightSpec);
        mKeyboardHeight = mKeyboardView.getMeasuredHeight();

        Log.d("aaa", "mKeyboardHeight: " + mKeyboardHeight);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only dismissed: the keyboard and its popup are kept for the next attach.
        hideKeyboard();
    }

    /**
     * Returns early when already showing, so the content is not scrolled twice; the distance is
     * stored in the tag even when 0, so hideKeyboard knows how far to scroll back.
     */
    private void showKeyboard() {
        if (mKeyboardView != null) {
            if (mKeyboardWindow.isShowing()) {
                return;
            }
            mKeyboardView.setKeyboard(mKeyboard);
            mKeyboardWindow.showAtLocation(mDecorView
                    , Gravity.BOTTOM, 0, 0);
            int moveHeight = getMoveHeight();
            if (moveHeight > 0) {
                // Scrolls the first child of the content root, not this view, so the whole page
                // moves up.
                mRoot.getChildAt(0).scrollBy(0, moveHeight);
            } else {
                moveHeight = 0;
            }
            setTag(moveHeight);
        }
    }

    /**
     * Undoes showKeyboard: dismisses the popup, scrolls the content back by the distance in the
     * tag and resets the tag to 0, so the view's tag is reserved for this offset.
     */
    private void hideKeyboard() {
        if (mKeyboardWindow != null) {
            if (!mKeyboardWindow.isShowing()) {
                return;
            }
            mKeyboardWindow.dismiss();
            int moveHeight = 0;
            Object tag = getTag();
            if (null != tag) {
                moveHeight = (int) tag;
            }
            if (moveHeight > 0) {
                mRoot.getChildAt(0).scrollBy(0, -moveHeight);
            }
            setTag(0);
        }
    }

    /**
     * Keeps the soft keyboard hidden for the window, then calls setShowSoftInputOnFocus(false) by
     * reflection; if that lookup or call fails the exception is only printed and the window mode
     * stays set.
     */
    private void notSystemSoftInput() {
        try {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            Class<EditText> cls = EditText.class;
            Method method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            method.setAccessible(true);
            method.invoke(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes focus if needed and shows the keyboard; if focus was just gained, onFocusChanged has
     * already shown it and showKeyboard returns early.
     */
    @Override
    public void onClick(View v) {
        if (!v.isFocused()) {
            requestFocus();
        }

        if (!v.isFocusableInTouchMode()) {
            requestFocusFromTouch();
        }

        Log.d("aaa", "onClick");
        showKeyboard();
    }

    /**
     * Losing focus hides the keyboard; gaining it hides any system input and shows the custom one.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        Log.d("aaa", "onFocusChanged: " + focused);

        if (!focused) {
            hideKeyboard();
            return;
        }
        requestFocus();
        hideSysInput();
        showKeyboard();
    }

    /**
     * Walks the ContextWrapper chain until it finds an Activity; returns null when the context
     * does not wrap one.
     */
    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void hideSysInput() {
        // Only done while attached, since hiding needs the window token.
        if (getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Sets a view whose bottom, instead of this field's, must stay above the keyboard; its screen
     * position is read each time the keyboard shows.
     */
    public void setShowUnderView(View showUnderView) {
        mShowUnderView = showUnderView;
    }

    /**
     * How far the content must scroll so the target bottom sits above the keyboard. For example,
     * bottom 1500 + keyboard 600 − visible bottom 1920 gives 180. Results below 0
     * become 0.
     */
    private int getMoveHeight() {
        int[] vLocation = new int[2];
        getLocationOnScreen(vLocation);

        int[] keyboardTop = {vLocation[1] + getMeasuredHeight()};

        // A field whose bottom is less than the keyboard height from the top of the screen is
        // never moved: bottom 400 with a 600 keyboard returns 0, even when an under-view is set.
        if (keyboardTop[0] - mKeyboardHeight < 0) {
            return 0;
        }

        if (mShowUnderView != null) {
            int[] underVLocation = new int[2];
            mShowUnderView.getLocationOnScreen(underVLocation);
            // With an under-view set, its bottom replaces this field's bottom in the calculation.
            keyboardTop[0] = underVLocation[1] + mShowUnderView.getHeight();
        }


        Rect rect = new Rect();
        mDecorView.getWindowVisibleDisplayFrame(rect);

        int moveDis = keyboardTop[0] + mKeyboardHeight - rect.bottom;
        if (moveDis <= 0) {
            moveDis = 0;
        }
        return moveDis;
    }
}
