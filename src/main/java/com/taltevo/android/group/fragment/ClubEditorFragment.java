/*
 * Edits one piece of club text, either a name or a description, on a single-field screen and hands
 * the trimmed text back to the caller as an activity result. Callers get a launch intent from one
 * of the static builders. Each builder names this fragment for FragmentLaunch and stores the mode,
 * title, starting text, length limit and display options as extras. When the view is created,
 * parseArguments reads those values from the fragment arguments, and initView shows the matching
 * field, applies the limit and fills in the starting text. The Done item is enabled only while the
 * shown field is non-empty, and selecting it checks the trimmed text before finishing with
 * RESULT_OK.
 */
package com.taltevo.android.group.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.sdk.widget.utils.WidgetUtils;
import com.taltevo.android.tools.Utils;

public class ClubEditorFragment extends BaseFragment {

    /**
     * These are the editing modes. Any other value, including the default 0 for a missing extra,
     * leaves both layouts as the XML declares them.
     */
    private static final int TYPE_NAME = 1;
    private static final int TYPE_DESC = 2;

    /**
     * These extra keys are written by the builders and read back in parseArguments, so both sides
     * must use the same keys.
     */
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_LIMIT_NUM = "limitNum";
    private static final String EXTRA_NAME_INPUTTYPE = "nameInputType";
    private static final String EXTRA_DESC_MIN_HEIGHT = "descMinHeight";
    private static final String EXTRA_NAME_HINT = "nameHint";
    private static final String EXTRA_NAME_TIPS = "nameTips";
    private static final String EXTRA_DESC_HINT = "descHint";

    private String mDescHint;
    private String mTitle;
    private String mName, mDesc;
    private String mNameTips;
    private String mNameHint;
    private int mEditNameInputType;
    private int mType;
    private int mLimitNum;
    private int mDescMinHeight;
    private EditText mEditName;
    private EditText mEditDesc;
    private View root;
    private TextView mLeftNum;
    private MenuItem mMenuDone;
    private LinearLayout mLayoutName;
    private RelativeLayout mLayoutDesc;
    private TextView mTvNameTip;

    /**
     * Builds an intent for name mode with a tip shown under the field. No hint or input type is
     * stored, so those fall back to the defaults in parseArguments.
     */
    public static Intent buildNameIntent(Context context, String title, String nameTips, String content, int limitNum) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", ClubEditorFragment.class.getName());
        intent.putExtra(EXTRA_TYPE, TYPE_NAME);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_LIMIT_NUM, limitNum);
        intent.putExtra(EXTRA_NAME_TIPS, nameTips);
        return intent;
    }

    /**
     * Builds an intent for name mode with a hint and a chosen input type, such as an InputType
     * constant. No tip is stored, so the tip view stays hidden.
     */
    public static Intent buildNameIntent(Context context, String title, String content, String nameHint, int limitNum, int nameInputType) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", ClubEditorFragment.class.getName());
        intent.putExtra(EXTRA_TYPE, TYPE_NAME);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_LIMIT_NUM, limitNum);
        intent.putExtra(EXTRA_NAME_INPUTTYPE, nameInputType);
        intent.putExtra(EXTRA_NAME_HINT, nameHint);
        return intent;
    }

    /**
     * Builds an intent for description mode that uses the default minimum field height of 86 dp.
     */
    public static Intent buildDescIntent(Context context, String title, String content, String descHint, int limitNum) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", ClubEditorFragment.class.getName());
        intent.putExtra(EXTRA_TYPE, TYPE_DESC);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_LIMIT_NUM, limitNum);
        intent.putExtra(EXTRA_DESC_HINT, descHint);
        return intent;
    }

    /**
     * Builds an intent for description mode with a chosen minimum field height in dp.
     */
    public static Intent buildDescIntent(Context context, String title, String content, String descHint, int limitNum, int descMinHeight) {
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", ClubEditorFragment.class.getName());
        intent.putExtra(EXTRA_TYPE, TYPE_DESC);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_LIMIT_NUM, limitNum);
        intent.putExtra(EXTRA_DESC_MIN_HEIGHT, descMinHeight);
        intent.putExtra(EXTRA_DESC_HINT, descHint);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be parsed before initView runs, because initView reads every field they
        // set.
        root = inflater.inflate(R.layout.club_fragment_text_editor, container, false);
        parseArguments();
        initView(root);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never called and no Done item appears.
        setHasOptionsMenu(true);
    }

    private void parseArguments() {
        Bundle bundle = getArguments();
        // With no arguments, every field keeps its Java default, so mType is 0 and neither mode's
        // layout is switched.
        if (bundle != null) {
            mTitle = bundle.getString(EXTRA_TITLE);
            mType = bundle.getInt(EXTRA_TYPE, 0);
            String content = bundle.getString(EXTRA_CONTENT);
            // The single content extra fills either mName or mDesc depending on the mode, so only
            // one field gets starting text.
            if (mType == TYPE_NAME) {
                mName = content;
            } else if (mType == TYPE_DESC) {
                mDesc = content;
            }
            // A limit of 0 or less means no length filter is applied and the counter stays hidden.
            mLimitNum = bundle.getInt(EXTRA_LIMIT_NUM, 0);
            mDescMinHeight = bundle.getInt(EXTRA_DESC_MIN_HEIGHT, 86);
            mEditNameInputType = bundle.getInt(EXTRA_NAME_INPUTTYPE, InputType.TYPE_CLASS_TEXT);
            mNameTips = bundle.getString(EXTRA_NAME_TIPS);
            mNameHint = bundle.getString(EXTRA_NAME_HINT);
            mDescHint = bundle.getString(EXTRA_DESC_HINT);
        }
    }

    private void initView(View view) {
        setTitle(mTitle);
        mLayoutName = (LinearLayout) view.findViewById(R.id.layout_name);
        mLayoutDesc = (RelativeLayout) view.findViewById(R.id.layout_desc);
        mEditName = (EditText) view.findViewById(R.id.et_name);
        mTvNameTip = (TextView) view.findViewById(R.id.tv_name_tip);
        mEditDesc = (EditText) view.findViewById(R.id.et_desc);
        mEditDesc.setHint(mDescHint);
        // The minimum height is stored in dp and converted to pixels here, for example the default
        // of 86 dp.
        mEditDesc.setMinHeight(WidgetUtils.dp2px(getContext(), mDescMinHeight));
        mLeftNum = (TextView) view.findViewById(R.id.tv_leftnum);
        mLeftNum.setVisibility(mLimitNum > 0 ? View.VISIBLE : View.GONE);
        mEditName.setInputType(mEditNameInputType);
        mEditName.setHint(mNameHint);
        mTvNameTip.setVisibility(Utils.isNullString(mNameTips) ? View.GONE : View.VISIBLE);
        mTvNameTip.setText(mNameTips);

        if (mType == TYPE_DESC) {
            mLayoutName.setVisibility(View.GONE);
            mLayoutDesc.setVisibility(View.VISIBLE);
        }

        if (mType == TYPE_NAME) {
            mLayoutName.setVisibility(View.VISIBLE);
            mLayoutDesc.setVisibility(View.GONE);
        }

        // The length filter caps typed and pasted input at mLimitNum characters. For example, a
        // limit of 20 rejects the twenty-first character.
        if (mLimitNum > 0)
            mEditName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mLimitNum)});

        mEditName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // initView's setText fires this watcher, which can happen before
                // onCreateOptionsMenu has set mMenuDone. The null check covers that case, and
                // onCreateOptionsMenu then sets the first state itself.
                if (mMenuDone != null)
                    mMenuDone.setEnabled(!TextUtils.isEmpty(s));
            }
        });

        if (mLimitNum > 0)
            mEditDesc.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mLimitNum)});

        mEditDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mMenuDone != null)
                    mMenuDone.setEnabled(!TextUtils.isEmpty(s));

                // The counter shows the current length against the limit through a format string,
                // for example 12 and 50. It updates even when mLimitNum is 0, although the view is
                // hidden then.
                mLeftNum.setText(getString(R.string.formater_text_limit, String.valueOf(s.toString().length()), String.valueOf(mLimitNum)));
            }
        });

        // Setting the starting text fires the watchers above, and the cursor is then moved to the
        // end of the text.
        if (!TextUtils.isEmpty(mName)) {
            mEditName.setText(mName);
            mEditName.setSelection(mName.length());
        }

        if (!TextUtils.isEmpty(mDesc)) {
            mEditDesc.setText(mDesc);
            mEditDesc.setSelection(mDesc.length());
            // This rewrites the counter from the text the field actually kept, in the watcher's
            // format.
            mLeftNum.setText(getString(R.string.formater_text_limit, String.valueOf(mEditDesc.getText().length()), String.valueOf(mLimitNum)));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_action_done, menu);
        mMenuDone = menu.findItem(R.id.menu_action_done);
        // Done starts enabled only if the field already holds text. After that the text watchers
        // keep it enabled only while the field is non-empty.
        EditText current = mType == TYPE_DESC ? mEditDesc : mEditName;
        // current is null if the menu is built before the view exists, and Done then starts
        // disabled.
        mMenuDone.setEnabled(current != null && !TextUtils.isEmpty(current.getText()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handle = true;
        if (item.getItemId() == android.R.id.home) {
            // Back from the toolbar hides the keyboard and finishes without setting any result.
            SmileyUtils.hideSoftInput(getContext(), root);
            getActivity().finish();
        } else if (item.getItemId() == R.id.menu_action_done) {
            if (mType == TYPE_NAME) {
                // Done can be enabled for whitespace-only text, because the watchers test
                // untrimmed text. Trimming here turns "   " into an empty string, which shows a
                // toast and returns false so the screen stays open.
                mName = mEditName.getText().toString().trim();
                if (TextUtils.isEmpty(mName)) {
                    ToastManager.show(getContext(), "名称输入不能为空");
                    return false;
                }
                Intent intent = new Intent();
                // In both modes, the caller reads the edited text from the "result" extra.
                intent.putExtra("result", mName);
                getActivity().setResult(Activity.RESULT_OK, intent);
                SmileyUtils.hideSoftInput(getContext(), root);
                getActivity().finish();
            }
            // The modes are exclusive, so at most one of these blocks runs. With neither mode set,
            // Done returns true without finishing.
            if (mType == TYPE_DESC) {
                mDesc = mEditDesc.getText().toString().trim();
                if (TextUtils.isEmpty(mDesc)) {
                    ToastManager.show(getContext(), "描述输入不能为空");
                    return false;
                }
                Intent intent = new Intent();
                intent.putExtra("result", mDesc);
                getActivity().setResult(Activity.RESULT_OK, intent);
                SmileyUtils.hideSoftInput(getContext(), root);
                getActivity().finish();
            }
        } else {
            // Any other item goes to the base class, and its return value is passed on.
            handle = super.onOptionsItemMildSelected(item);
        }
        return handle;
    }
}
