/*
 * Shows a full-screen multi-line text editor whose hint, initial text, character limit and
 * editability come from arguments, and returns the edited text to the calling activity.
 * buildIntent packs these values into an Intent that launches FragmentLaunch and names this class.
 * parseArguments reads them back in onCreate, and initViews applies them once the view exists. The
 * done action returns the text with RESULT_OK; the home action first asks about saving when the
 * text differs from the initial input.
 */
package com.taltevo.android.editor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.base.FragmentLaunch;
import com.taltevo.android.tools.Utils;

public class DefaultMultiLineInputFragment extends BaseFragment{
    private EditText mEtInput;
    private TextView mTvTextNumLimit;

    /**
     * Holds Integer.MAX_VALUE only until parseArguments runs, which replaces it with the argument
     * or with 0 when the argument is absent; initViews treats both 0 and MAX_VALUE as no limit.
     */
    private int mTextNumLimit = Integer.MAX_VALUE;
    private String mHint;
    private String mInput;
    private boolean mIsEditable;

    /**
     * The extra keys here match the ones parseArguments reads from the arguments bundle, so
     * renaming one side means renaming the other.
     */
    public static Intent buildIntent(Context context, String title, int textNumLimit, String hint, String input, boolean editable){
        Intent intent = new Intent(context, FragmentLaunch.class);
        intent.putExtra("fragmentName", DefaultMultiLineInputFragment.class.getName());
        intent.putExtra("displayName", title);
        intent.putExtra("text_num_limit", textNumLimit);
        intent.putExtra("hint", hint);
        intent.putExtra("input", input);
        intent.putExtra("isEditable", editable);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the view exists, so initViews can rely on these fields already
        // being set.
        parseArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_default_multiline_input, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_action_done, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean processed = true;
        // Home asks before leaving when the text changed, done returns the text at once, and every
        // other item goes to the base class.
        switch(item.getItemId()){
            case android.R.id.home:
                showConfirm();
                break;
            case R.id.menu_action_done:
                saveTextAndFinish();
                break;
            default:
                processed = super.onOptionsItemMildSelected(item);
                break;
        }
        return processed;
    }

    private void parseArguments(){
        mTextNumLimit = getArguments().getInt("text_num_limit");
        mHint = getArguments().getString("hint");
        mInput = getArguments().getString("input");
        // Editability defaults to true when the argument is missing, whereas the limit defaults to
        // 0, which hides the counter.
        mIsEditable = getArguments().getBoolean("isEditable", true);
    }
    
    private void initViews(){
        if(!Utils.isNullString(mActionBarTitle))
            setTitle(mActionBarTitle);

        mEtInput = (EditText)findViewById(R.id.et_content);
        mTvTextNumLimit = (TextView)findViewById(R.id.tv_text_limit);

        mEtInput.setHint(mHint);
        if(!Utils.isNullString(mInput)){
            mEtInput.setText(mInput);
            // Places the cursor after the preset text so typing continues at its end.
            mEtInput.setSelection(mInput.length());
        }

        // Turning focus off keeps the keyboard away and blocks edits, but the done action still
        // returns the unchanged text.
        if(!mIsEditable){
            mEtInput.setFocusable(false);
            mEtInput.setFocusableInTouchMode(false);
        }

        // The counter and length filter appear only for a real limit. The filter is set after
        // setText, so it limits later edits but does not cut preset text that is already longer
        // than the limit.
        if(mTextNumLimit > 0 && mTextNumLimit < Integer.MAX_VALUE){
            mTvTextNumLimit.setVisibility(View.VISIBLE);
            updateInputTextNum();
            mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mTextNumLimit)});
            mEtInput.addTextChangedListener(new TextWatcher(){
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Refreshes the counter after every change, including deletions and pastes
                    // shortened by the filter.
                    updateInputTextNum();
                }
            });
        }
    }

    private void updateInputTextNum(){
        // Fills the formatter string with the current length and the limit as strings, for
        // instance 12 and 200.
        mTvTextNumLimit.setText(TaltevoApp.getContext().getString(R.string.formater_text_limit, String.valueOf(mEtInput.getText().length()), String.valueOf(mTextNumLimit)));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showConfirm(){
        // String.equals returns false for a null initial input, so the dialog appears whenever no
        // input was passed, even if nothing was typed.
        if(!mEtInput.getText().toString().equals(mInput)){
            AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.prompt_dialog_title)
                    .setMessage(R.string.dialog_msg_save_edit)
                    .setNegativeButton(R.string.dialog_not_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getActivity().finish();
                        }
                    }).setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            saveTextAndFinish();
                        }
                    }).create();
            alertDialog.show();
        }else{
            getActivity().finish();
        }
    }

    private void saveTextAndFinish(){
        Intent intent = new Intent();
        // The edited text travels under the result extra with RESULT_OK; an empty field yields an
        // empty string, not null.
        intent.putExtra("result", mEtInput.getText().toString());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
