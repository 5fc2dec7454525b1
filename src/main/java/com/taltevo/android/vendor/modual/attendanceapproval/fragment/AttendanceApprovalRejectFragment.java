/*
 * Collects a rejection reason for one approval request, sends it to the server, and closes the
 * host activity with RESULT_OK when the server accepts it. onCreateView reads the request token
 * from the host activity's intent extras, inflates the layout, and wires the editor to a character
 * counter. The menu's reject item sends the request. This fragment is its own RestCallback, so
 * progress, success and the no-connection toast all come back through the three callback methods
 * at the end.
 */
package com.taltevo.android.vendor.modual.attendanceapproval.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragment;
import com.taltevo.android.rest.approval.RejectApprovalRequestBySceneRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.ToastManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.approval.RejectApprovalRequestBySceneCommand;

public class AttendanceApprovalRejectFragment extends BaseFragment implements RestCallback {

    private static final String TAG = AttendanceApprovalRejectFragment.class.getSimpleName();

    /**
     * Extras key for the token of the request to reject; the list fragment puts the token under
     * this key when it launches this screen.
     */
    public static final String REQUEST_TOKEN = "requestToken";

    private FragmentActivity mActivity;

    private EditText mEditText;
    private TextView mTvInputLimit;
    /**
     * Stays null if the launching intent has no extras or no value under REQUEST_TOKEN, and is
     * then sent as null in the command.
     */
    private String mRequestToken;
    private String mReason;

    private LinearLayout mRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = (LinearLayout) inflater.inflate(R.layout.fragment_approval_reject, null);

        mActivity = getActivity();
        // The token comes from the host activity's intent, not from fragment arguments, so the
        // launcher must put it in the activity's extras.
        Intent intent = mActivity.getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                mRequestToken = bundle.getString(REQUEST_TOKEN);
            }
        }

        // Runs after the token is read; initView must come before initListener because the watcher
        // uses mEditText and mTvInputLimit.
        init();
        return mRoot;
    }

    private void init() {
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mEditText = (EditText) mRoot.findViewById(R.id.et_edit_text);
        mTvInputLimit = (TextView) mRoot.findViewById(R.id.tv_input_limit);
    }

    private void initListener(){
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length against a fixed 50: typing "late" passes "4" and "50"
                // to the format string. The watcher only displays the count and does not trim the
                // text.
                mTvInputLimit.setText(getString(R.string.formater_text_limit, String.valueOf(s.toString().length()), String.valueOf(50)));
            }
        });
    }

    private void initData(){
        setTitle(R.string.approval_reject);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_approval_reject, menu);

    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {

        switch (item.getItemId()){
            case R.id.menu_option_reject:
                rejectApprovalRequestByScene();
                break;
            default:
                break;
        }
        // After handling the reject item, the base class still gets the same item.
        return super.onOptionsItemMildSelected(item);
    }

    private void rejectApprovalRequestByScene(){
        mReason = mEditText.getText().toString();
        // Whether the reason counts as empty is decided by Utils.isNullString; in that case a
        // toast is shown and nothing is sent.
        if(Utils.isNullString(mReason)){
            ToastManager.show(mActivity, R.string.punch_apply_empty);
            return;
        }
        RejectApprovalRequestBySceneCommand cmd = new RejectApprovalRequestBySceneCommand();
        cmd.setSceneToken(SceneHelper.getToken());
        cmd.setReason(mReason);
        cmd.setRequestToken(mRequestToken);
        RejectApprovalRequestBySceneRequest request = new RejectApprovalRequestBySceneRequest(mActivity, cmd);
        request.setRestCallback(this);
        // The result arrives through onRestComplete, onRestError and onRestStateChanged below,
        // because this fragment was set as the callback.
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // 申请拒绝
        mActivity.setResult(Activity.RESULT_OK);
        // RESULT_OK is what lets the list screen that launched this one for a result drop the
        // rejected row in its onActivityResult.
        ToastManager.show(mActivity, R.string.approval_rejected);
        mActivity.finish();
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // A server error gets no local handling here: nothing finishes the activity, so the reason
        // stays in the editor and can be sent again.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        switch (state){
            case RUNNING:
                showProgress();
                break;
            case DONE:
                hideProgress();
                break;
            // QUIT hides the progress shown on RUNNING and reports that there is no network
            // connection.
            case QUIT:
                hideProgress();
                ToastManager.show(mActivity, R.string.toast_net_un_connected);
                break;
        }
    }
}
