/*
 * Base activity that connects each screen to the app's shared services. It connects the message
 * client on resume and disconnects it on pause, sends results back to the fragment that started an
 * activity, owns one reusable progress dialog, and tags REST requests with itself so onDestroy can
 * cancel them. Authorization changes arrive as EventBus events and are funnelled through the main
 * handler with a short delay; they then drive a kick-off dialog, a forced logout or a token
 * re-logon. Subclasses adjust behaviour through the setters and get debounced menu clicks in
 * onOptionsItemMildSelected.
 */
package com.taltevo.android.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.access.Access;
import com.taltevo.android.access.AccessController;
import com.taltevo.android.app.Constant;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.events.user.AuthChangedEvent;
import com.taltevo.android.imageloader.RequestManager;
import com.taltevo.android.manager.CrashMonitorManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.RestConfigs;
import com.taltevo.android.rest.user.LogonByTokenRequest;
import com.taltevo.android.tools.NotificationUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.volley.AuthorizationState;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.LogonByTokenCommand;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragmentActivity extends AppCompatActivity implements Constant {
    private static final String TAG = BaseFragmentActivity.class.getSimpleName();

    /**
     * The message code and the two bundle keys are shared by onAuthStatusChangedEvent, which
     * writes them, and mMainHandler, which reads them back.
     */
    private static final int MSG_CODE_AUTH_STATUS_CHANGED = 0x01;
    private static final String KEY_AUTH_STATE = "state";
    private static final String KEY_AUTH_DESC = "desc";

    protected String mActionBarTitle;
    /**
     * Only one caller is held, so a second fragment launch before the first result arrives
     * replaces it.
     */
    private Fragment mFragmentCaller;// 保存startActivityForResult调用方的Fragment对象
    /**
     * When true, the action bar's home item finishes the activity before any debounce logic runs.
     */
    protected boolean mSupportHomeMenuFinish = true;
    /**
     * The two client flags let a subclass keep the message client connected across screen changes;
     * logout paths clear the pause flag before disconnecting.
     */
    private boolean mConnectMessageClientOnResume = true;
    private boolean mDisconnectMessageClientOnPause = true;

    protected ProgressDialog mProgressDialog;

    /**
     * authStatusChanged
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_AUTH_STATUS_CHANGED:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // The state travels as its integer code and is turned back into an
                        // AuthorizationState here; a null result is ignored by authStatusChanged.
                        authStatusChanged(AuthorizationState.fromCode(bundle.getInt(KEY_AUTH_STATE)), bundle.getString(KEY_AUTH_DESC));
                    }
                    // Any message still queued behind this one is dropped, so a burst of events is
                    // handled once.
                    mMainHandler.removeMessages(MSG_CODE_AUTH_STATUS_CHANGED);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments();

        // Themes without an action bar return null here, so the setup is skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0F);
        }

        // EventBus rejects a second registration of the same subscriber, hence the check;
        // onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //update net state
        TaltevoApp.getNetHelper().updateState();

        // Subclasses that called setConnectMessageClientOnResume(false) skip this.
        if (mConnectMessageClientOnResume) {
            TaltevoApp.getClientController().connect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hidden on pause so a spinner does not outlive the visible screen.
        hideProgressDialog();

        if (mDisconnectMessageClientOnPause) {
            TaltevoApp.getClientController().disconnect(false);
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog shown after onPause may still be up, so it is dismissed before the reference is dropped.
        hideProgressDialog();
        mProgressDialog = null;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (mMainHandler != null) {
            mMainHandler.removeMessages(MSG_CODE_AUTH_STATUS_CHANGED);
        }

        // Both managers cancel by tag; executeRequest passes this activity as the tag, so its
        // pending requests stop here.
        RequestManager.cancelAll(this);
        RestRequestManager.cancelAll(this);
        if (CrashMonitorManager.isChangeSceneTag(this)) {
            CrashMonitorManager.resetBuglySceneTag(this);
        }
        super.onDestroy();
    }

    protected void setSupportHomeButtonFinish(boolean finish) {
        mSupportHomeMenuFinish = finish;
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        mFragmentCaller = fragment;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mFragmentCaller != null) {
            mFragmentCaller.onActivityResult(requestCode, resultCode, data);
            mFragmentCaller = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // The configuration is reset to defaults on every call, so values such as font scale are
        // always read as the defaults rather than the device settings.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    public void showProgress() {
        showProgress(getString(R.string.waiting));
    }

    public void showProgress(String msg) {
        // Nothing is shown for a null message or while the activity is finishing.
        if (msg == null) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        // One dialog instance is reused; each call only updates its message and listeners.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnKeyListener(mProgressDialogListener);
        mProgressDialog.show();
    }

    public void showWaitingDialog() {
        // Delegates with a fixed type code; the text comes from Utils.getProgressDialogMsg.
        showProgressDialog(7);
    }

    public void showProgressDialog(int ProgressDialogType) {

        if (isFinishing()) {
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage(Utils.getProgressDialogMsg(ProgressDialogType));
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnKeyListener(mProgressDialogListener);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void hideProgress() {
        hideProgressDialog();
    }

    private DialogInterface.OnKeyListener mProgressDialogListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the back key, so back never dismisses the dialog; the code
            // must hide it.
            return keyCode == KeyEvent.KEYCODE_BACK;
        }
    };

    /**
     * ------------------------------ Data operational function. ------------------------------
     */
    public void executeRequest(Request restRequest) {
        // Tagging with this activity is what lets onDestroy cancel the request.
        RestRequestManager.addRequest(restRequest, this);
    }

    /**
     * Using for default Rest Api Request.
     *
     * @param cmd
     * @param restCallback
     * @param actionCode
     */
    public void executeRequest(Object cmd, RestCallback restCallback, int actionCode) {
        RestConfigs.executeCommand(this, cmd, restCallback, actionCode, this);
    }

    private void parseArguments() {
        Intent intent = getIntent();
        // Null when the launching intent had no "displayName" extra.
        mActionBarTitle = intent.getStringExtra("displayName");
    }

    public void setTitle(String title) {
        // Titles that Utils.isNullString rejects are ignored and the current title is kept.
        if (getSupportActionBar() != null && !Utils.isNullString(title)) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * 企图隐藏键盘操作
     */
    public void hideSoftInputFromWindow() {
        // The keyboard is hidden through the focused view's window token; with no focused view or
        // token nothing happens.
        InputMethodManager imm = (InputMethodManager) TaltevoApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View view = getCurrentFocus();
            if (view != null) {
                IBinder token = view.getWindowToken();
                if (token != null) {
                    imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    public void setConnectMessageClientOnResume(boolean connect) {
        mConnectMessageClientOnResume = connect;
    }

    public void setDisconnectMessageClientOnPause(boolean disconnect) {
        mDisconnectMessageClientOnPause = disconnect;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthStatusChangedEvent(AuthChangedEvent event) {
        if (event != null) {
            try {
                AuthorizationState authState = AuthorizationState.fromCode(event.status);
                String desc = event.desc;
                // Only the activity that has window focus reacts, so with several activities
                // alive, a single dialog or logout results.
                if (mMainHandler != null && hasWindowFocus()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(KEY_AUTH_STATE, authState.code);
                    bundle.putString(KEY_AUTH_DESC, desc);

                    Message msg = new Message();
                    msg.what = MSG_CODE_AUTH_STATUS_CHANGED;
                    msg.setData(bundle);
                    if (mMainHandler != null) {
                        // Removing the pending message first and sending with a 200 ms delay means
                        // only the last of several quick events is handled.
                        mMainHandler.removeMessages(MSG_CODE_AUTH_STATUS_CHANGED);
                        mMainHandler.sendMessageDelayed(msg, 200);
                    }
                }
            } catch (Exception e) {
                // Failures while decoding the event are printed and otherwise ignored.
                e.printStackTrace();
            }
        }
    }

    private void authStatusChanged(AuthorizationState authState, String desc) {
        // A finishing activity no longer shows dialogs or starts screens.
        if (authState == null || isFinishing()) {
            return;
        }

        switch (authState) {
            case KICK_OFF:
                // The dialog appears only while a session or a stored token exists, so a repeated
                // kick-off after logout shows nothing.
                if (LocalPreferences.isLoggedIn(this) || !Utils.isNullString(LocalPreferences.getToken(this))) {
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.prompt_dialog_title)
                            .setMessage(desc).setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    NotificationUtils.cancelNotification(BaseFragmentActivity.this, 1);
                                    LocalPreferences.offLine(BaseFragmentActivity.this);
                                    // The pause flag is cleared first so the onPause that follows
                                    // leaving this screen does not disconnect the client again.
                                    setDisconnectMessageClientOnPause(false);
                                    TaltevoApp.getClientController().disconnect(true);
                                    LogonActivity.actionActivity(BaseFragmentActivity.this);
                                }
                            }).create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                break;
            case EXIT:
                // Skipped inside the logon screen itself, which would otherwise relaunch itself
                // and finish.
                if (!(this instanceof LogonActivity)) {
                    NotificationUtils.cancelNotification(this, 1);
                    StaticUtils.setSessionId("");
                    LocalPreferences.offLine(this);
                    setDisconnectMessageClientOnPause(false);
                    TaltevoApp.getClientController().disconnect(true);
                    LogonActivity.actionActivity(this);
                    finish();
                }
                break;
            case INVALID:
                // The stored token is sent to log on again; the outcome decides between staying
                // signed in and a full logout.
                LogonByTokenCommand cmd = new LogonByTokenCommand();
                cmd.setLoginToken(LocalPreferences.getToken(this));
                cmd.setNamespaceId(BuildConfig.NAMESPACE);
                LogonByTokenRequest request = new LogonByTokenRequest(this, cmd);
                request.setRestCallback(new RestCallback() {
                    @Override
                    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                        // Success is re-posted as an event and comes back through
                        // onAuthStatusChangedEvent; this switch has no SUCCESS case, so nothing
                        // further happens.
                        EventBus.getDefault().post(new AuthChangedEvent(AuthorizationState.SUCCESS.code));
                        return true;
                    }

                    @Override
                    public boolean onRestError(RestRequestBase request, int errCode, String desc) {
                        // A failed re-logon takes the same logout path as EXIT.
                        NotificationUtils.cancelNotification(BaseFragmentActivity.this, 1);
                        StaticUtils.setSessionId("");
                        LocalPreferences.offLine(BaseFragmentActivity.this);
                        setDisconnectMessageClientOnPause(false);
                        TaltevoApp.getClientController().disconnect(true);
                        LogonActivity.actionActivity(BaseFragmentActivity.this);
                        finish();
                        return true;
                    }

                    @Override
                    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {

                    }
                });
                executeRequest(request.call() == null ? null : request.call().setIgnoreHistory(true));
                break;
            case IDLE:
                // AccessController decides what an idle state needs for Access.AUTH.
                AccessController.verify(this, Access.AUTH);
                break;
        }
    }

    /**
     * Holds the last accepted click time for each menu item id.
     */
    private Map<Integer, Long> mClickTimeMap = new HashMap<>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumeEvent = false;
        // The home item bypasses the debounce and finishes at once.
        if (mSupportHomeMenuFinish && item.getItemId() == android.R.id.home) {
            consumeEvent = true;
            finish();
        } else {

            long clickTime = System.currentTimeMillis();
            long latestClickTime = 0;
            if (!mClickTimeMap.containsKey(item.getItemId())) {
                latestClickTime = 0;
            } else {
                latestClickTime = mClickTimeMap.get(item.getItemId()) == null ? 0 : mClickTimeMap.get(item.getItemId());
            }

            // Example: an accepted click at 1000 ms and another at 1150 ms give 150, not over 200,
            // so the second goes to super; a click at 1250 ms gives 250 and is accepted. Rejected
            // clicks do not update the map, so the window counts from the last accepted click.
            long mildelay = clickTime - latestClickTime;
            if (mildelay > 200) {
                mClickTimeMap.put(item.getItemId(), clickTime);
                consumeEvent = onOptionsItemMildSelected(item);
            } else {
                consumeEvent = super.onOptionsItemSelected(item);
            }
        }

        return consumeEvent;
    }

    /**
     * Subclasses override this to handle debounced clicks; the default reports the event as not
     * consumed.
     */
    public boolean onOptionsItemMildSelected(MenuItem item){
        return false;
    }
}
