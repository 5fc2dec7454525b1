/*
 * Base activity for the pay screens, giving them a shared progress dialog, action-bar setup,
 * request tracking and lifecycle cleanup. onCreate reads the title extra, enables the up button
 * and subscribes to EventBus. Auth-change events arrive through onAuthStatusChangedEvent and are
 * forwarded to mMainHandler after a short delay. onDestroy undoes this setup: it dismisses the
 * dialog, unsubscribes, drops pending handler messages and cancels the requests sent through
 * executeRequest. Menu clicks other than home are throttled per item id before they reach
 * onOptionsItemMildSelected, which subclasses override.
 */
package com.taltevo.android.pay.base;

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
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.taltevo.android.events.user.AuthChangedEvent;
import com.taltevo.android.volley.AuthorizationState;
import com.taltevo.android.volley.framwork.Request;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragmentActivity extends AppCompatActivity {
    private static final String TAG = BaseFragmentActivity.class.getSimpleName();

    protected ProgressDialog mProgressDialog;
    protected String mActionBarTitle;
    private static final String KEY_ACTIONBAR_TITLE = "displayName";
    private static final String KEY_AUTH_STATE = "state";
    private static final String KEY_AUTH_DESC = "desc";

    private static final int MSG_CODE_AUTH_STATUS_CHANGED = 1;

    protected boolean mSupportHomeMenuFinish = true;
    private Fragment mFragmentCaller;
    private boolean mConnectMessageClientOnResume = true;
    private boolean mDisconnectMessageClientOnPause = true;

    /**
     * This handler has no explicit Looper, so it binds to the thread that builds the activity.
     * That is the main thread, so the queued auth message is handled there.
     */
    private Handler mMainHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_AUTH_STATUS_CHANGED:
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        authStatusChanged(AuthorizationState.fromCode(bundle.getInt(KEY_AUTH_STATE)), bundle.getString(KEY_AUTH_DESC));
                    }

                    // Clears any duplicate of this message that is still queued, so one burst of
                    // events produces only one callback.
                    mMainHandler.removeMessages(MSG_CODE_AUTH_STATUS_CHANGED);
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parseArguments();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setElevation(0);
        }

        // Registration is guarded because EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // This cleanup mirrors onCreate. Without the unregister, EventBus would keep a reference
        // to the destroyed activity, and a delayed auth message could still fire after destroy.
        hideProgressDialog();
        mProgressDialog = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        if (mMainHandler != null) {
            mMainHandler.removeMessages(MSG_CODE_AUTH_STATUS_CHANGED);
        }

        // Cancels requests added through executeRequest, which tags each one with this activity.
        RestRequestManager.cancelAll(this);

        super.onDestroy();
    }

    protected void setSupportHomeButtonFinish(boolean finish) {
        mSupportHomeMenuFinish = finish;
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // Only one caller is remembered. super.startActivityForResult keeps the request code
        // unchanged, so onActivityResult hands the result straight to this fragment.
        mFragmentCaller = fragment;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the recorded fragment once, and the field is then cleared. Results
        // that arrive without a recorded caller fall back to normal activity handling.
        if (mFragmentCaller != null) {
            mFragmentCaller.onActivityResult(requestCode, resultCode, data);
            mFragmentCaller = null;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // FontScale
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        // Every getResources call applies a default Configuration, which pins font scale at its
        // default so that system font-size settings do not enlarge the layout. It also resets the
        // other fields that setToDefaults clears.
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    public void showProgress() {
        showProgress("请稍候..");
    }

    public void showProgress(String progressString) {
        // A null message, or an activity that is already finishing, shows nothing; showing a
        // dialog on a finishing activity can fail.
        if (progressString == null || isFinishing()) {
            return;
        }

        // One dialog instance is reused, and each call only updates its message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }

        mProgressDialog.setMessage(progressString);
        mProgressDialog.setCanceledOnTouchOutside(false);
        // Together with setCanceledOnTouchOutside(false), this listener means neither an outside
        // touch nor the back key can dismiss the dialog. Only hideProgressDialog closes it.
        mProgressDialog.setOnKeyListener(mProgressDialogListener);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    public void hideProgress() {
        hideProgressDialog();
    }

    private DialogInterface.OnKeyListener mProgressDialogListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the back key while the dialog is showing; other keys pass
            // through.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }

            return false;

        }
    };

    public void executeRequest(Request request) {
        RestRequestManager.addRequest(request, this);
    }

    private void parseArguments() {
        // The title is read from the launching intent and stored only; it is applied to the action
        // bar elsewhere, through setTitle.
        mActionBarTitle = getIntent().getStringExtra(KEY_ACTIONBAR_TITLE);
    }

    public void setTitle(String title) {
        // Null or empty titles are ignored, so the current action-bar title stays.
        if (this.getSupportActionBar() != null && !TextUtils.isEmpty(title)) {
            this.getSupportActionBar().setTitle(title);
        }
    }

    public void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Both keyboard helpers need a focused view that is attached to a window; otherwise
            // they do nothing.
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                IBinder binder = currentFocus.getWindowToken();
                if (binder != null) {
                    imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    public void showSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                IBinder binder = currentFocus.getWindowToken();
                if (binder != null) {
                    imm.showSoftInput(currentFocus, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthStatusChangedEvent(AuthChangedEvent event) {
        if (event != null) {
            try {
                AuthorizationState state = AuthorizationState.fromCode(event.status);
                String desc = event.desc;
                // Events that arrive while this window lacks focus are dropped, so a background
                // activity in the stack does not react.
                if (mMainHandler != null && hasWindowFocus()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(KEY_AUTH_STATE, state.code);
                    bundle.putString(KEY_AUTH_DESC, desc);

                    Message message = new Message();
                    message.what = MSG_CODE_AUTH_STATUS_CHANGED;
                    message.setData(bundle);

                    if (mMainHandler != null) {
                        mMainHandler.removeMessages(MSG_CODE_AUTH_STATUS_CHANGED);
                        // Removing the pending message first and then posting with a 200 ms delay
                        // debounces the events. For example, events at 0 ms and 100 ms produce a
                        // single callback at 300 ms, carrying the second event's state.
                        mMainHandler.sendMessageDelayed(message, 200);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setConnectMessageClientOnResume(boolean connectMessageClientOnResume) {
        mConnectMessageClientOnResume = connectMessageClientOnResume;
    }

    public void setDisconnectMessageClientOnPause(boolean disconnectMessageClientOnPause) {
        mDisconnectMessageClientOnPause = disconnectMessageClientOnPause;
    }

    private void authStatusChanged(AuthorizationState state, String desc) {
    }

    private Map<Integer, Long> mClickTimeMap = new HashMap<>();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When mSupportHomeMenuFinish is true, the up button finishes the activity without
        // throttling.
        if (mSupportHomeMenuFinish && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            long currentTime = System.currentTimeMillis();
            long latestClickTime = 0L;
            // An item with no recorded click uses 0 as its last time, so its first click always
            // passes the check below.
            if (mClickTimeMap.containsKey(item.getItemId())
                    && mClickTimeMap.get(item.getItemId()) != null) {
                latestClickTime = mClickTimeMap.get(item.getItemId());
            }
            // Timestamps are stored per item id, and only accepted clicks update them. For
            // example, clicks at 1000 ms and 1150 ms on one item: the second differs by 150 ms and
            // goes to super, and a click at 1250 ms differs by 250 ms and is accepted.
            if (currentTime - latestClickTime > 200L) { // 防止多次点击
                mClickTimeMap.put(item.getItemId(), currentTime);

                return onOptionsItemMildSelected(item);
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Subclasses override this to handle throttled menu clicks; the default returns false, meaning
     * the click was not handled.
     */
    public boolean onOptionsItemMildSelected(MenuItem item) {
        return false;
    }
}
