/*
 * Shows a modal input box for a scanner that types into a text field, then reports the scanned
 * code to a JsContext and closes. Text changes and the editor action each post a message to a
 * Handler with a 100 ms delay, replacing any pending message of the same kind, so input is checked
 * only after a pause. A text change is accepted only when the whole text is exactly 18 digits, the
 * editor action accepts whatever is there, and the close button reports a cancel with code -1.
 * Back and outside touches cannot dismiss it, so one of these paths ends it.
 */
package com.taltevo.android.pos;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.browser.JsContext;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.support.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScanDialog extends Dialog {

    /**
     * One message kind per trigger, so each trigger can be cancelled separately or both together.
     */
    private static final int TEXT_CHANGED_MATCHER_MSG = 100;
    private static final int ENTER_MATCHER_MSG = 101;

    private Context context;
    private EditText editScan;
    private JsContext jsContext;
    /**
     * matches() requires the whole input to be 18 decimal digits, e.g. "123456789012345678"
     * matches but 17 digits or a trailing space do not.
     */
    private Pattern pattern = Pattern.compile("\\d{18}");
    /**
     * Bound to the looper of the thread that creates the dialog, so the result callbacks and
     * dismiss run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TEXT_CHANGED_MATCHER_MSG || msg.what == ENTER_MATCHER_MSG) {
                String code = (String) msg.obj;
                Matcher matcher = pattern.matcher(code);
                // On a match, both pending messages are removed so the code is reported once even
                // if the other kind is already queued.
                if (matcher.matches()) {
                    removeMessages(TEXT_CHANGED_MATCHER_MSG);
                    removeMessages(ENTER_MATCHER_MSG);
                    if (jsContext != null) {
                        jsContext.success(returnResult(0, code));
                    }
                    dismiss();
                } else if(msg.what == ENTER_MATCHER_MSG){
                    removeMessages(TEXT_CHANGED_MATCHER_MSG);
                    removeMessages(ENTER_MATCHER_MSG);
                    if (jsContext != null) {
                        jsContext.success(returnResult(0, code));
                    }
                    dismiss();
                }
            }
        }
    };

    public ScanDialog(@NonNull Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ScanDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden when the dialog appears, since input is expected from the
        // scanner.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.dialog_scan_layout);
        initView();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Detaching both listeners on dismiss stops later edits from posting new messages.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                editScan.setOnEditorActionListener(null);
                editScan.removeTextChangedListener(textWatcher);
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Sets the window width to 580 dp converted to pixels for the device.
        layoutParams.width = WidgetUtils.dp2px(context, 580);
        window.setAttributes(layoutParams);
    }

    private void initView() {
        editScan = (EditText) findViewById(R.id.edit_scan);
        editScan.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Removing the pending message first means only the last action within 100 ms is
                // handled; returning true consumes the action.
                handler.removeMessages(ENTER_MATCHER_MSG);
                Message message = handler.obtainMessage(ENTER_MATCHER_MSG, v.getText().toString());
                handler.sendMessageDelayed(message, 100);
                return true;
            }
        });
        editScan.addTextChangedListener(textWatcher);
        View btnClose = findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View view) {
                // Clears both pending checks before failing, so a scan that completes at the same
                // moment cannot also report success.
                handler.removeMessages(TEXT_CHANGED_MATCHER_MSG);
                handler.removeMessages(ENTER_MATCHER_MSG);
                if (jsContext != null) {
                    jsContext.fail(returnResult(-1, "扫码取消"));
                }
                dismiss();
            }
        });
    }

    public void setJsContext(JsContext jsContext) {
        this.jsContext = jsContext;
    }

    /**
     * Builds the {code, desc} object sent to JavaScript: code 0 with the scanned text, or -1 with
     * the cancel message.
     */
    private JSONObject returnResult(int code, String desc) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", code);
        jsonObject.put("desc", desc);
        return jsonObject;
    }

    /**
     * As a field initializer this runs before the constructor body, so it is already set when
     * init() calls initView() and registers it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each keystroke restarts the 100 ms wait, so a scanner typing quickly triggers only
            // one check, after its last character.
            handler.removeMessages(TEXT_CHANGED_MATCHER_MSG);
            Message message = handler.obtainMessage(TEXT_CHANGED_MATCHER_MSG, s.toString());
            handler.sendMessageDelayed(message, 100);
        }
    };
}
