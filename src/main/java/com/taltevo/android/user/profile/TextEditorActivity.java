/*
 * A single-field text editor that another screen opens with an Intent from one of the buildIntent
 * overloads and reads back through the activity result. onCreate copies the extras into fields,
 * and initViews then sets up the EditText's line count, counter and length filter from those
 * fields. Each edit updates the counter, recomputes whether the text differs from the default and
 * rebuilds the menu, so the save item's enabled state follows the text. Saving runs validator and,
 * if it passes, returns the text under the "result" extra with RESULT_OK; back returns
 * RESULT_CANCELED.
 */
package com.taltevo.android.user.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.tools.ValidatorUtil;

public class TextEditorActivity extends BaseFragmentActivity {

    /**
     * 编辑框一般用来填写什么内容
     */
    public static final String KEY_EDITOR_TITLE = "editor_title";
    /**
     * 编辑框以描述性语言来帮助用户填写
     */
    public static final String KEY_EDITOR_HINT = "editor_hint";
    /**
     * 编辑有误时的提示信息
     */
    public static final String KEY_EDITOR_ERROR = "editor_error";
    /**
     * 编辑框默认接受的是中文或英文，此处控制接受的类型
     */
    public static final String KEY_EDITOR_INPUT_TYPE = "editor_input_type";

    /**
     * 编辑框是否是多行的   int  大于1则是多行
     */
    public static final String KEY_EDITOR_TXT_LINES = "editor_txt_lines";

    /**
     * 编辑项的标识，-1 表示只是一个编辑入口
     */
    public static final String KEY_EDITOR_KEY = "editor_key";

    /**
     * 编辑框默认显示内容
     */
    public static final String KEY_EDITOR_DEFAULT = "editor_default";


    // 空判断标志
    public static final String KEY_EMPTY_CHECK = "editor_empty_check_flag";


    /**
     * 字符串长度限制
     */
    public static final String KEY_EDITOR_TXT_LIMIT = "editor_txt_limit";
    /**
     * 显示长度小标
     */
    public static final String KEY_EDITOR_IS_SHOW_TEXTNUM = "editor_is_show_textnum";

    /**
     * When false, setEditorConfig passes an empty string to the length filter instead of an error
     * message.
     */
    public static final String KEY_EDITOR_IS_SHOW_ERROR = "editor_is_show_error";

    //默认编辑框字符限制长度
    public static final int COUNT_LIMIT = 16;

    private EditText mEditor;
    private TextView mEditorHint;
    private TextView showLeftNum;

    /**
     * Editor id from KEY_EDITOR_KEY. A value of -1 selects the generic hint and error text and
     * lets validator accept any text; 4 adds an email check in validator.
     */
    private int key;
    /**
     * String resource id that parseArgument sets as the action bar title.
     */
    private int desc;
    private int inputType;
    private int hintId;
    private int errId;
    private String etDefault;
    /**
     * Maximum length given to the length filter and shown in the counter; parseArgument overwrites
     * this initial value with the extra.
     */
    private int txtLimit = COUNT_LIMIT; // 默认
    private int lines = 1; // 默认单行显示
    private boolean emptyCheck = false;
    private boolean isShowTextNum = false;
    /**
     * Written in afterTextChanged and read by onPrepareOptionsMenu to enable save; it stays false
     * until the first edit.
     */
    private boolean isTextChanged = false;
    private boolean isShowError = true;

    /**
     * Shortest form, which uses COUNT_LIMIT as the limit; the next overloads add one line, no
     * counter and error messages shown.
     */
    public static Intent buildIntent(Context context, int key, int desc, int hintId
            , int errId, String etDefault, boolean emptyCheck){
        return buildIntent(context, key, desc, hintId, errId, etDefault, COUNT_LIMIT, emptyCheck);

    }

    /**
     * Single-line editor with no counter; the chain ends in the full overload with isShowError
     * true.
     */
    public static Intent buildIntent(Context context, int key, int desc, int hintId
            , int errId, String etDefault, int txtLimit, boolean emptyCheck){
        return buildIntent(context, key, desc, hintId, errId, etDefault, txtLimit, 1, emptyCheck, false);

    }

    /**
     * Single-line editor with no counter, where the caller chooses whether error messages are
     * shown.
     */
    public static Intent buildIntent(Context context, int key, int desc, int hintId
            , int errId, String etDefault, int txtLimit, boolean emptyCheck, boolean isShowError){
        return buildIntent(context, key, desc, hintId, errId, etDefault, txtLimit, 1, emptyCheck, false, isShowError);

    }

    /**
     * Lets the caller set the line count and counter visibility, with error messages always on.
     */
    public static Intent buildIntent(Context context, int key, int desc, int hintId
            , int errId, String etDefault, int txtLimit, int lines, boolean emptyCheck, boolean isShowTextNum) {
        return buildIntent(context, key, desc, hintId, errId, etDefault, txtLimit, lines, emptyCheck, isShowTextNum, true);
    }

    /**
     * Full form that every other overload reaches. It always stores InputType.TYPE_CLASS_TEXT, so
     * callers of these builders cannot choose the input type, and it names this class as the
     * target.
     */
    public static Intent buildIntent(Context context, int key, int desc, int hintId
            , int errId, String etDefault, int txtLimit, int lines, boolean emptyCheck, boolean isShowTextNum, boolean isShowError){
        Intent intent = new Intent();
        intent.putExtra(KEY_EDITOR_KEY, key);
        intent.putExtra(KEY_EDITOR_TITLE, desc);
        intent.putExtra(KEY_EDITOR_HINT, hintId);
        intent.putExtra(KEY_EDITOR_ERROR, errId);
        intent.putExtra(KEY_EDITOR_DEFAULT, etDefault);
        intent.putExtra(KEY_EDITOR_INPUT_TYPE, InputType.TYPE_CLASS_TEXT);
        intent.putExtra(KEY_EDITOR_TXT_LIMIT, txtLimit);
        intent.putExtra(KEY_EDITOR_TXT_LINES, lines);
        intent.putExtra(KEY_EMPTY_CHECK, emptyCheck);
        intent.putExtra(KEY_EDITOR_IS_SHOW_TEXTNUM, isShowTextNum);
        intent.putExtra(KEY_EDITOR_IS_SHOW_ERROR, isShowError);
        intent.setClass(context, TextEditorActivity.class);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_editor);
        // parseArgument must run before initViews, because initViews reads every field it sets.
        parseArgument();
        initViews();
    }

    private void parseArgument() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The fallback values apply only to missing extras. A missing int extra other than the key
        // reads as 0, and a missing emptyCheck reads as true, unlike the field's initial false.
        key = bundle.getInt(KEY_EDITOR_KEY, -1);
        desc = bundle.getInt(KEY_EDITOR_TITLE);
        inputType = bundle.getInt(KEY_EDITOR_INPUT_TYPE);
        hintId  =  bundle.getInt(KEY_EDITOR_HINT);
        errId  = bundle.getInt(KEY_EDITOR_ERROR);
        etDefault = bundle.getString(KEY_EDITOR_DEFAULT);
        txtLimit = bundle.getInt(KEY_EDITOR_TXT_LIMIT);
        lines = bundle.getInt(KEY_EDITOR_TXT_LINES);
        emptyCheck = bundle.getBoolean(KEY_EMPTY_CHECK, true);
        isShowTextNum = bundle.getBoolean(KEY_EDITOR_IS_SHOW_TEXTNUM, false);
        isShowError = bundle.getBoolean(KEY_EDITOR_IS_SHOW_ERROR, true);
        // Turning null into "" lets later code call length() and equals() on etDefault without
        // checks.
        if(null == etDefault) {
            etDefault = "";
        }

        getSupportActionBar().setTitle(desc);
    }

    private void initViews() {
        mEditor = (EditText) findViewById(R.id.editor_text);
        // The default text is set before the TextWatcher is attached, so it neither marks the text
        // changed nor triggers a menu rebuild.
        mEditor.setText(etDefault);
        showLeftNum = (TextView) findViewById(R.id.leftnum_text);
        mEditor.setInputType(inputType);
        if (etDefault != null) {
            // Places the cursor after the default text.
            mEditor.setSelection(etDefault.length());
        }

        // A count of 0 or 1 gives a single-line editor. A larger count, e.g. 4, gives a fixed
        // four-line box whose text starts at the top left.
        if (lines <= 1) {
            mEditor.setSingleLine(true);
            mEditor.setLines(1);
        } else {
            mEditor.setSingleLine(false);
            mEditor.setLines(lines);
            mEditor.setGravity(Gravity.TOP | Gravity.LEFT);
        }
        mEditor.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s != null) {
                    // The counter shows the current length against txtLimit, e.g. 5 characters
                    // with the default limit fill the formatter with "5" and "16".
                    updateTextLimitHint(s.toString().length());
                }

                // 与默认内容比较，判断是否有改动
                isTextChanged = etDefault != null && s != null && !etDefault.equals(s.toString());
                // Makes the system call onPrepareOptionsMenu again, so the save item picks up the
                // new isTextChanged.
                invalidateOptionsMenu();
            }
        });

        if (isShowTextNum) {
            showLeftNum.setVisibility(View.VISIBLE);
            // Shows the counter's starting value before any edit.
            updateTextLimitHint(null == etDefault ? 0 : etDefault.length());
        } else {
            showLeftNum.setVisibility(View.GONE);
        }

        mEditorHint =  (TextView) findViewById(R.id.editor_hint);
        // Must come after mEditor and mEditorHint are found, since it sets the hint and installs
        // the filter on them.
        setEditorConfig();
    }

    private void updateTextLimitHint(int textLength) {
        if(isShowTextNum) {
            showLeftNum.setText(
                    getString(
                            R.string.formater_text_limit,
                            String.valueOf(textLength),
                            String.valueOf(txtLimit)
                    )
            );
        }
    }

    /**
     * With key -1 the generic hint and error strings are used. Otherwise the caller's hintId and
     * errId are used, and an errId of 0 falls back to the generic error. The limit and message go
     * to ValidatorUtil.lengthFilterIgnoreChineseOrEnglish, which gets an empty message when
     * isShowError is false.
     */
    private void setEditorConfig() {
        // 只是一个编辑入口
        if(-1 == key) {
            mEditorHint.setText(R.string.info_editor_hint);
            ValidatorUtil.lengthFilterIgnoreChineseOrEnglish(
                    this,
                    mEditor,
                    txtLimit,
                    isShowError ? getString(R.string.info_editor_error) :"");
        } else {
            mEditorHint.setText(hintId);
            ValidatorUtil.lengthFilterIgnoreChineseOrEnglish(
                    this,
                    mEditor,
                    txtLimit,
                    isShowError ? (errId == 0) ? getString(R.string.info_editor_error) : getString(errId) : "");
        }
    }


    /**
     * Returns whether txt may be saved, and shows a toast with the reason when it may not. With
     * emptyCheck off, text that Utils.isNullString flags passes at once, and key -1 passes any
     * other text. For key 4 the text must be an email, and a valid one falls through to the final
     * check, as every other key does. For example, with emptyCheck on, key 7 and "" fails with the
     * no-empty toast.
     */
    private boolean validator(String txt){
        if(!emptyCheck && Utils.isNullString(txt)) {
            return true;
        }
        switch (key) {
            case -1://key为-1，只是一个编辑的入口
                return true;

            case 4://邮箱地址
                if(!ValidatorUtil.isEmail(txt)) {
                    ToastManager.showToastShort(TextEditorActivity.this, R.string.info_editor_email_error);
                    return false;
                }
        }

        // 兜底
        if(Utils.isNullString(txt)) {
            ToastManager.showToastShort(TextEditorActivity.this, R.string.no_empty_please);
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Reports that nothing was saved before the inherited back handling runs.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs again on every invalidateOptionsMenu, so the menu is cleared before inflating
        // to avoid a second save item.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_save, menu);
        MenuItem itemSave = menu.findItem(R.id.menu_action_save);
        // Save is enabled only when the text differs from the default and, with the empty check on, is not empty.
        itemSave.setEnabled(isTextChanged && (!emptyCheck || !Utils.isNullString(mEditor.getText().toString())));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_action_save) {
            String txt = mEditor.getText().toString();
            // Returning false keeps the screen open after validator has shown its toast.
            if(!validator(txt))return false;
            Intent intent = new Intent();
            // The caller receives the edited text under the "result" extra.
            intent.putExtra("result", txt);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }

        return super.onOptionsItemMildSelected(item);
    }
}
