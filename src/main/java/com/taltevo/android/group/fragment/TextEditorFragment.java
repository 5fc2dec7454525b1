/*
 * Generic one-field text editor that returns the typed text under the "result" extra with
 * RESULT_OK. buildIntent packs the title, default text, hint, limits and line count into extras,
 * which onCreateView reads back through getArguments(). onViewCreated fills in the default text
 * and hint, and the done menu item validates before returning.
 */
package com.taltevo.android.group.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.tools.Utils;

public class TextEditorFragment extends BaseFragment {


    public static final String KEY_TITLE = "key_title";
    public static final String KEY_HINT = "key_hint";
    public static final String KEY_DEFAULT_VALUE = "key_default_value";
    public static final String KEY_MIN_LIMIT = "key_min_limit";
    public static final String KEY_MAX_LIMIT = "key_max_limit";
    public static final String KEY_LINES = "key_lines";

    private TextInputLayout mTextInputLayout;
    private TextInputEditText mTextInputEditText;

    private String mTitle;
    private String mDefaultValue;
    private String mHint;
    private int mMinLimit;
    private int mMaxLimit;

    private int mLines;

    /**
     * Uses a single line and sets no minimum, so only empty text is rejected.
     */
    public static Intent buildIntent(Context context, String title, String defaultValue, String hint, int limitChars) {
        return buildIntent(context, title, defaultValue, hint, limitChars, 1);
    }

    /**
     * KEY_MIN_LIMIT is not set, so mMinLimit becomes 0 and any non-empty text passes.
     */
    public static Intent buildIntent(Context context, String title, String defaultValue, String hint, int limitChars, int lines) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", TextEditorFragment.class.getName());
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_DEFAULT_VALUE, defaultValue);
        intent.putExtra(KEY_HINT, hint);
        intent.putExtra(KEY_MAX_LIMIT, limitChars);
        intent.putExtra(KEY_LINES, lines);
        return intent;
    }

    /**
     * The only overload that sets a minimum length, which validator enforces when done is pressed.
     */
    public static Intent buildIntent(Context context, String title, String defaultValue, String hint, int limitMinChars, int limitMaxChars, int lines) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", TextEditorFragment.class.getName());
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_DEFAULT_VALUE, defaultValue);
        intent.putExtra(KEY_HINT, hint);
        intent.putExtra(KEY_MIN_LIMIT, limitMinChars);
        intent.putExtra(KEY_MAX_LIMIT, limitMaxChars);
        intent.putExtra(KEY_LINES, lines);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_text_editor, container, false);
        Bundle arguments = getArguments();
        // Defaults when an extra is missing: the title uses the menu_edit string, the text values
        // become empty, both limits become 0, and lines becomes 1.
        mTitle = arguments.getString(KEY_TITLE, getString(R.string.menu_edit));
        mDefaultValue = arguments.getString(KEY_DEFAULT_VALUE, "");
        mHint = arguments.getString(KEY_HINT, "");
        mMinLimit = arguments.getInt(KEY_MIN_LIMIT, 0);
        mMaxLimit = arguments.getInt(KEY_MAX_LIMIT, 0);
        mLines = arguments.getInt(KEY_LINES, 1);
        setTitle(mTitle);
        mTextInputLayout = (TextInputLayout) contentView.findViewById(R.id.text_input_layout);
        mTextInputEditText = (TextInputEditText) contentView.findViewById(R.id.text_input_edit_text);
        mTextInputLayout.setCounterEnabled(true);
        // mMaxLimit drives both the counter and a LengthFilter, so callers must pass a positive
        // maximum; with 0 no characters can be typed.
        mTextInputLayout.setCounterMaxLength(mMaxLimit);
        // The filter truncates extra input, so the text never exceeds mMaxLimit and validator
        // checks only the minimum.
        mTextInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLimit)});
        // A value above 1 switches to multi-line with that many visible lines. Any value of 1 or
        // less keeps the layout's default.
        if (mLines > 1) {
            mTextInputEditText.setSingleLine(false);
            mTextInputEditText.setLines(mLines);
        }
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_action_done, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.menu_action_done:
                // When validation fails, ret takes whatever the base class returns for this item,
                // and the error message stays shown.
                if(validator(mTextInputEditText.getText().toString())) {
                    Intent intent = new Intent();
                    intent.putExtra("result", mTextInputEditText.getText().toString());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    break;
                }
                // invalid input falls through to the default handling

            default:
                ret = super.onOptionsItemMildSelected(item);
        }
        return ret;
    }

    private void initData() {
        if(!Utils.isNullString(mDefaultValue)) {
            mTextInputEditText.setText(mDefaultValue);
            // Puts the cursor after the default text.
            mTextInputEditText.setSelection(mDefaultValue.length());
        }
        if(!Utils.isNullString(mHint)) {
            mTextInputLayout.setHint(mHint);
        }
    }

    /**
     * Empty text sets an empty error string. Text shorter than mMinLimit shows the formatted
     * message; for example, with a minimum of 2, "a" fails and "ab" passes. Valid text clears the
     * error with null.
     */
    private boolean validator(String text) {
        boolean ret = false;
        if (Utils.isNullString(text)) {
            mTextInputLayout.setError("");
        } else if (text.length() < mMinLimit) {
            mTextInputLayout.setError(getString(R.string.info_editor_leastdue, mMinLimit));
        } else {
            mTextInputLayout.setError(null);
            ret = true;
        }
        return ret;
    }
}
