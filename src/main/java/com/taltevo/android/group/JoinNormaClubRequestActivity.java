/*
 * Sends a free-text request to join the group whose id arrives in the launching Intent. The submit
 * item starts disabled and follows whether the text field is empty after each edit. Pressing it
 * sends the group id and the untrimmed text. Success shows a dialog whose confirmation posts
 * RefreshClubEvent and finishes the activity.
 */
package com.taltevo.android.group;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.group.event.RefreshClubEvent;
import com.taltevo.android.rest.group.RequestToJoinRequest;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.ClubType;
import com.taltevo.rest.group.RequestToJoinGroupCommand;

import org.greenrobot.eventbus.EventBus;

public class JoinNormaClubRequestActivity extends BaseFragmentActivity implements RestCallback {

    private static final String EXTRA_NAME_GROUP_ID = "groupId";
    private ClubType type = ClubType.NORMAL;
    private TextInputLayout mTextInputLayout;

    private MenuItem mSubmit;
    private Long groupId;

    public static void actionActivity(Context activity, Long groupId) {
        Intent intent = new Intent(activity, JoinNormaClubRequestActivity.class);
        intent.putExtra(EXTRA_NAME_GROUP_ID, groupId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_normal_club);
        mTextInputLayout = (TextInputLayout) findViewById(R.id.text_input_layout);
        // After each edit the watcher recomputes whether submit is allowed. The other two
        // callbacks are left empty.
        mTextInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setSubmitEnable();
            }
        });



        // Null when the launching Intent carried no group id extra.
        groupId = (Long) getIntent().getSerializableExtra(EXTRA_NAME_GROUP_ID);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_submit, menu);
        mSubmit = menu.findItem(R.id.menu_action_submit);
        // Starts disabled because the field is empty. setSubmitEnable checks for null because text
        // can change before the menu exists.
        mSubmit.setEnabled(false);
        return true;
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_action_submit:
                String requestText = mTextInputLayout.getEditText().getText().toString();
                // The text is sent as typed, without trimming. The button is enabled for any
                // non-empty text, including whitespace.
                requestToJoin(groupId, requestText);
                break;

            default:
                handled = super.onOptionsItemMildSelected(item);
        }
        return handled;
    }

    private void setSubmitEnable() {
        if (mSubmit != null) {
            mSubmit.setEnabled(!TextUtils.isEmpty(mTextInputLayout.getEditText().getText()));
        }
    }


    private void requestToJoin(Long groupId, String requestText) {
        RequestToJoinGroupCommand cmd = new RequestToJoinGroupCommand();
        cmd.setGroupId(groupId);
        cmd.setRequestText(requestText);
        showProgress();
        // Disabled while the request runs so it cannot be sent twice. Both callbacks below restore
        // it from the field's contents.
        mSubmit.setEnabled(false);
        RequestToJoinRequest request = new RequestToJoinRequest(this, cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {

        // Restores the submit state from the current text before the confirmation dialog appears.
        setSubmitEnable();
        hideProgress();
        AlertDialog mDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("申请成功，已通知管理员尽快处理")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new RefreshClubEvent(type));
                        if (!JoinNormaClubRequestActivity.this.isFinishing()) {
                            JoinNormaClubRequestActivity.this.finish();
                        }
                    }
                })
                .create();
        mDialog.show();
        return false;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // On failure, only progress and the submit state are restored. No message is shown.
        setSubmitEnable();
        hideProgress();
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState restState) {

    }
}
