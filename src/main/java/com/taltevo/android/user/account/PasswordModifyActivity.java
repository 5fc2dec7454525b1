/*
 * Changes an account password from a form holding the old password and the new one typed twice.
 * Either the options-menu confirm item or the editor action on the confirm field runs check().
 * Only a passing check sends both passwords, digested, in a SetPasswordRequest whose success shows
 * a toast and closes the activity.
 */
package com.taltevo.android.user.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.rest.user.SetPasswordRequest;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.tools.ValidatorUtil;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.SetPasswordCommand;

public class PasswordModifyActivity extends BaseFragmentActivity {

    private EditText etPasswd;
    private EditText etPasswdNew;
    private EditText etPasswdNewCfm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_password_modify);

        initView();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_modify_password, menu);
        return true;
    }

    /**
     * Consumes the confirm item even when check() fails, so the errors stay on the fields; other
     * items go to the base class.
     */
    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_user_modify_ok) {
            if (check()) {
                modifyRequest();
            }
            return true;
        }

        return super.onOptionsItemMildSelected(item);
    }

    private void initView() {
        etPasswd = (EditText) findViewById(R.id.et_passwd);
        etPasswdNew = (EditText) findViewById(R.id.et_passwd_new);
        etPasswdNewCfm = (EditText) findViewById(R.id.et_passwd_new_cfm);

        setListener();
        // Calls ValidatorUtil.lengthFilter with 20 and the password error text on the new-password
        // field only; the 6-character minimum is enforced in check().
        ValidatorUtil.lengthFilter(this, etPasswdNew, 20, getString(R.string.toast_sign_in_password_error));
    }

    private void setListener() {
        etPasswdNewCfm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Submits on either the layout's custom modified action or the standard Done
                // action. Returning false leaves the event to the default editor handling too.
                if (actionId == R.id.modified || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (check()) {
                        modifyRequest();
                    }
                }
                return false;
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure, which gets the only error mark. For
     * example, an empty old password flags etPasswd and leaves the new fields unchecked. The
     * confirm field is only compared with equals against the new password, so an empty confirm
     * fails as a mismatch.
     */
    private boolean check() {
        boolean flag = false;

        if (TextUtils.isEmpty(etPasswd.getText())) {
            etPasswd.setError(getString(R.string.toast_sign_in_passwd));
        } else if (TextUtils.isEmpty(etPasswdNew.getText())) {
            etPasswdNew.setError(getString(R.string.toast_sign_in_passwd_confirm));
        } else if (etPasswdNew.getText().length() < 6) {
            etPasswdNew.setError(getString(R.string.toast_sign_in_password_error));
        } else if (!etPasswdNew.getText().toString().equals(etPasswdNewCfm.getText().toString())) {
            etPasswdNewCfm.setError(getString(R.string.toast_sign_in_passwd_unconherence));
        } else {
            flag = true;
        }

        return flag;
    }


    private void modifyRequest() {
        SetPasswordCommand cmd = new SetPasswordCommand();
        // Both passwords are sent as EncryptUtils.digestSHA256 results, never as the typed text.
        cmd.setOldPassword(EncryptUtils.digestSHA256(etPasswd.getText().toString()));
        cmd.setNewPassword(EncryptUtils.digestSHA256(etPasswdNew.getText().toString()));

        SetPasswordRequest request = new SetPasswordRequest(this, cmd);
        request.setRestCallback(new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                ToastManager.showToastShort(PasswordModifyActivity.this, "修改密码成功");
                PasswordModifyActivity.this.finish();
                return true;
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
                return false;
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
                // RUNNING shows a waiting dialog, while DONE and QUIT hide the progress; other
                // states change nothing.
                switch (state) {
                    case RUNNING:
                        showWaitingDialog();
                        break;
                    case DONE:
                    case QUIT:
                        hideProgress();
                        break;
                }
            }
        });

        executeRequest(request.call());
    }

}
