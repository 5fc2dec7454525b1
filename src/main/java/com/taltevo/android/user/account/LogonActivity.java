/*
 * Sign-in screen that first asks for runtime permissions and then, once they are settled either
 * way, picks one of three paths. A logged-in user goes to the main screen. A first launch with
 * guidance assets goes to the guidance screen. Otherwise the phone/password form is built. Edits
 * to the fields drive the submit button's state through a shared text watcher. Submitting
 * validates the input, hashes the password and sends a logon request, whose callbacks update the
 * button, post a LogonEvent with state 3 and navigate onward.
 */
package com.taltevo.android.user.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.developer.DeveloperOptionsActivity;
import com.taltevo.android.events.user.AuthChangedEvent;
import com.taltevo.android.events.user.LogoffEvent;
import com.taltevo.android.events.user.LogonEvent;
import com.taltevo.android.events.user.TouristJumpToLogonEvent;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.push.PushNotification;
import com.taltevo.android.rest.user.LogonRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitButton;
import com.taltevo.android.sdk.widget.explosionfield.ExplosionCallback;
import com.taltevo.android.sdk.widget.explosionfield.ExplosionField;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.services.SyncActivityService;
import com.taltevo.android.support.common.Vendor;
import com.taltevo.android.tools.DensityUtils;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.tools.LoginUtils;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.TintUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.account.widget.SeePasswordToggleView;
import com.taltevo.android.vendor.main.AppGuidanceActivity;
import com.taltevo.android.vendor.main.MainActivity;
import com.taltevo.android.volley.AuthorizationState;
import com.taltevo.android.volley.VolleyTrigger;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.region.RegionCodeDTO;
import com.taltevo.rest.user.LogonCommand;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the logon request's RestCallback and as the permission listener handed to
 * PermissionUtils, so navigation after sign-in and after permission prompts both run through this
 * class.
 */
public class LogonActivity extends BaseFragmentActivity implements RestCallback, PermissionUtils.PermissionListener{

    /**
     * Intent extra written by fromTourist and read in parseArguments; absent means a normal entry.
     */
    private static final String KEY_FROM_TOURIST = "key_from_tourist";
    /**
     * When true, the close icon is shown and the hang-out link hidden. A successful logon
     * relaunches the app instead of opening the main screen, and
     * setConnectMessageClientOnResume(false) is skipped.
     */
    private boolean mIsFormTourist = false;
    private SubmitButton mBtnSignIn;
    private EditText mEtPhone;
    private EditText mEtPassword;
    private SeePasswordToggleView mSeePasswordToggleView;

    private TextView mTvHangOut;
    private TextView mTvRegionCode;
    /**
     * Starts from the saved region code and is replaced by the JSON returned from the region
     * picker; LoginUtils.getRegionCode reads it when building the logon command.
     */
    private RegionCodeDTO mCurrentRegion;
    private static final int REQUEST_CODE_REGION = 101;

    private ImageView mImageClose;
    private ImageView mImageLogo;
    private View mTopLayout;
    private ExplosionField mExplosionField;
    private int mShowPaintedEggshell;

    /**
     * Handles every view registered through setOnClickListener(int), so a new clickable id needs
     * both a case here and a registration in initListeners.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.layout_region_code:
                    ChoiceCountryAndRegionActivity.actionActivityForResult(LogonActivity.this, REQUEST_CODE_REGION);
                    break;
                case R.id.btn_sign_in:
                    // Sign-in hides the keyboard first; logon() only runs when check() passes, and
                    // check() shows its own toasts on failure.
                    hideSoftInputFromWindow();
                    if(check()) {
                        logon();
                    }
                    break;
                case R.id.tv_regist:
                    SignUpActivity.actionActivity(LogonActivity.this);
                    break;
                case R.id.tv_password_forgetten:
                    PasswordForgottenActivity.actionActivity(LogonActivity.this);
                    break;
                case R.id.tv_hangout:
                    // Opens the main screen without signing in; this activity is not finished
                    // here.
                    MainActivity.actionActivity(LogonActivity.this);
                    break;
                case R.id.iv_close:
                    finish();
                    break;


            }
        }
    };

    //从游客状态进入
    public static void fromTourist(Context context) {
        // Posts the tourist event before launching; NEW_TASK plus CLEAR_TASK replaces the whole
        // existing task, so nothing remains to return to.
        EventBus.getDefault().post(new TouristJumpToLogonEvent());
        Intent intent = new Intent(context, LogonActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(KEY_FROM_TOURIST, true);
        context.startActivity(intent);
    }

    public static void actionActivity(Context context) {
        // Posts a LogoffEvent and then starts this screen in a fresh task, clearing any activities
        // already in it.
        EventBus.getDefault().post(new LogoffEvent());
        Intent intent = new Intent(context, LogonActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogonEvent(LogonEvent event) {
        if (null != event
                && 3 == event.state) {
            if (isFinishing()) {
                return;
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The sync service and notification cleanup run on every creation, before any permission
        // or login decision.
        SyncActivityService.startService(this, "logon");
        PushNotification.getInstance(TaltevoApp.getContext()).cancelNotification();
        // initData runs directly only if all six permission groups are already granted; otherwise
        // the nine permissions are requested and initData runs from one of the permission
        // callbacks.
        if (PermissionUtils.hasPermissionForLocation(this)
                && PermissionUtils.hasPermissionForStorage(this)
                && PermissionUtils.hasPermissionForPhone(this)
                && PermissionUtils.hasPermissionForCamera(this)
                && PermissionUtils.hasPermissionForContacts(this)
                && PermissionUtils.hasPermissionForAudio(this)) {
            initData();
            return;
        }

        PermissionUtils.requestPermissions(this, new String[]{
                "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE",
                "android.permission.CAMERA",
                "android.permission.READ_CONTACTS",
                "android.permission.WRITE_CONTACTS",
                "android.permission.RECORD_AUDIO"}, null, null, 0);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // The device id is set from the IMEI on both grant and denial, and the screen is built in
        // both cases, so a refusal does not block sign-in.
        VolleyTrigger.setDeviceId(StaticUtils.getIMEI());
        initData();
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        VolleyTrigger.setDeviceId(StaticUtils.getIMEI());
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // PermissionUtils gets the result first; only when it returns false is the framework's
        // default handling used.
        if (!PermissionUtils.onRequestPermissionResult(requestCode, permissions, grantResults, this)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void initData(){
        // A stored login skips the form and forwards the intent's data URI to the main screen.
        if(LocalPreferences.isLoggedIn(this)){
            MainActivity.actionActivity(this, getIntent().getData());
            finish();
        }else{
            // 第一次安装打开引导页
            if (LocalPreferences.getBoolean(this, "pref_key_first_time_open", true)) {
                // 如果判断 guidance 目录不是空的
                try {
                    String[] files = getAssets().list("guidance");
                    if (null != files && files.length > 0) {
                        AppGuidanceActivity.actionActivity(this);
                        finish();
                        return;
                    } else {
                        LocalPreferences.saveBoolean(this, "pref_key_first_time_open", false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window w = getWindow();
                w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            setContentView(R.layout.activity_account_sign_in);

            // parseArguments must run before initViews, because the close icon and hang-out link
            // visibility read mIsFormTourist.
            parseArguments();
            initViews();
            initListeners();

            if (!mIsFormTourist){
                // Only a normal entry turns off the message-client connection on resume; the
                // tourist path leaves that base-class setting as it was.
                setConnectMessageClientOnResume(false);
            }
        }
    }

    private void parseArguments() {
        if(getIntent()!=null){
            mIsFormTourist = getIntent().getBooleanExtra(KEY_FROM_TOURIST, false);
        }
    }

    private void initViews() {
        // ExpLosionField
        mExplosionField = ExplosionField.attach2Window(this);
        mTopLayout = findViewById(R.id.top_layout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Pads the top layout by the status bar height so the content starts below it on
            // KitKat and later.
            mTopLayout.setPadding(0, DensityUtils.getStatusBarHeight(this), 0, 0);
        }

        mImageClose = (ImageView) findViewById(R.id.iv_close);
        mImageClose.setVisibility(mIsFormTourist ? View.VISIBLE : View.GONE);

        mImageLogo = (ImageView) findViewById(R.id.img_logo);
        @SuppressWarnings("deprecation")
        int ResId = getResources().getIdentifier("ic_account_launcher", "drawable", getPackageName());
        if (ResId != 0) {
            mImageLogo.setImageResource(ResId);
        }
        mTvHangOut = (TextView) findViewById(R.id.tv_hangout);
        mTvHangOut.setVisibility(mIsFormTourist ? View.GONE : View.VISIBLE);

        Drawable dClose = ContextCompat.getDrawable(this,R.drawable.logon_visitor_next_white_botton);
        dClose = TintUtils.tintDrawable(dClose,getResources().getColor(R.color.logon_text_color));
        // Bounds must be set by hand because setCompoundDrawables draws with the bounds the
        // drawable already has.
        dClose.setBounds(0, 0, dClose.getMinimumWidth(), dClose.getMinimumHeight());
        mTvHangOut.setCompoundDrawables(null, null, dClose, null);

        mTvRegionCode = (TextView) findViewById(R.id.tv_region_code);

        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mBtnSignIn = (SubmitButton) findViewById(R.id.btn_sign_in);

        mSeePasswordToggleView = (SeePasswordToggleView) findViewById(R.id.see_password_toggle_view);
        mSeePasswordToggleView.setEditText(mEtPassword);

        getWindow().setBackgroundDrawable(null);

        TextView copyrightTv = (TextView) findViewById(R.id.tv_copyright);
        copyrightTv.setText(Vendor.copyright());

        // With a saved account the phone field is prefilled and focus moves to the password, so
        // the user only types the password.
        String account = LocalPreferences.getString(this, "pref_key_last_logon_account", "");
        if(!TextUtils.isEmpty(account)) {
            mEtPhone.setText(account);
            mEtPhone.clearFocus();
            mEtPassword.requestFocus();
        }

        // Uses the last saved region, or LoginUtils' default for a null region when none is saved,
        // and shows it in display form.
        int regionCode = LocalPreferences.getInt(this, "pref_key_last_logon_account_region", LoginUtils.getRegionCode(null));
        mCurrentRegion = new RegionCodeDTO();
        mCurrentRegion.setCode(regionCode);
        mTvRegionCode.setText(LoginUtils.getRegionCodeDisplay(mCurrentRegion));
        LoginUtils.configRegionPickerVisible(findViewById(R.id.layout_region_code), findViewById(R.id.iv_phone));

        // Sets the initial button state; afterwards the text watcher keeps it in sync.
        refreshSignUpButtonStatus();
    }

    private void initListeners() {
        setOnClickListener(R.id.iv_close);
        setOnClickListener(R.id.layout_region_code);
        setOnClickListener(R.id.btn_sign_in);
        setOnClickListener(R.id.tv_password_forgetten);
        setOnClickListener(R.id.tv_regist);
        setOnClickListener(R.id.tv_hangout);

        mEtPhone.addTextChangedListener(mTextWatcher);
        mEtPassword.addTextChangedListener(mTextWatcher);
        initKeyBoardListener();
        findViewById(R.id.img_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDevOptions(v);
            }
        });
        findViewById(R.id.tv_copyright).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toDevOptions(v);
            }
        });
    }

    private void setOnClickListener(final int ResId) {
        findViewById(ResId).setOnClickListener(mMildClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_REGION:
                // A picker closed without result data leaves the current region untouched; only
                // RESULT_OK replaces it.
                if (data == null) {
                    return;
                }

                if(resultCode == RESULT_OK){
                    String json = data.getStringExtra("region_json");
                    mCurrentRegion = GsonHelper.fromJson(json, RegionCodeDTO.class);
                    mTvRegionCode.setText(mCurrentRegion.getRegionCode());
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void toDevOptions(View v) {
        // Example: taps one to five only raise the counter; the sixth makes it 6, which exceeds 5,
        // so it resets to 0 and the view explodes. Developer options open only when the animation
        // ends.
        mShowPaintedEggshell++;
        if (mShowPaintedEggshell > 5) {

            mShowPaintedEggshell = 0;
            mExplosionField.explode(v, new ExplosionCallback() {
                @Override
                public void onExplosionEnd() {
                    DeveloperOptionsActivity.action(LogonActivity.this);
                }
            });
        }
    }

    /**
     * 根据当前用户输入的手机号与密码，修改确定按钮的可用状态
     */
    private void refreshSignUpButtonStatus() {
        // Debuggable builds skip this entirely, so the button keeps whatever state it had, and
        // fillinPassword can supply a password on submit.
        if (StaticUtils.isDebuggable()) {
            return;
        }
        // State 1 when both fields hold text and 0 otherwise; onRestStateChanged uses state 2
        // while a request runs.
        if (mEtPhone != null && !Utils.isNullString(mEtPhone.getText().toString()) &&
                mEtPassword!= null && !Utils.isNullString(mEtPassword.getText().toString())) {
            mBtnSignIn.updateState(1);
        } else {
            mBtnSignIn.updateState(0);
        }
    }

    private boolean check() {
        boolean valid = false;
        fillinPassword();

        // An empty phone shows a toast. For a non-China region the phone format check is skipped.
        // For a China region, LoginUtils.checkPhone must pass, or the method returns false without
        // a toast from here.
        if (TextUtils.isEmpty(mEtPhone.getText())) {
            ToastManager.showToastShort(this, R.string.sign_up_no_phone);
        } else if(!LoginUtils.isChinaRegion(mTvRegionCode.getText().toString()) || LoginUtils.checkPhone(mEtPhone)) {
            if (TextUtils.isEmpty(mEtPassword.getText())) {
                ToastManager.showToastShort(this, R.string.sign_in_no_password);
            } else {
                valid = true;
            }
        }

        return valid;
    }

    private void fillinPassword() {
        // Only in debuggable builds, and only when a phone is entered and the password is empty,
        // the fixed default password is inserted before validation reads the field.
        if (StaticUtils.isDebuggable()) {
            if (!Utils.isNullString(mEtPhone.getText().toString()) &&
                    Utils.isNullString(mEtPassword.getText().toString())) {
                mEtPassword.setText("123456");
            }
        }
    }


    private void logon() {
        LogonCommand cmd = new LogonCommand();
        cmd.setUserIdentifier(mEtPhone.getText().toString());

        // Only the SHA-256 digest of the password goes into the command; the typed text is not
        // sent.
        String password = EncryptUtils.digestSHA256(mEtPassword.getText().toString());
        cmd.setPassword(password);
        cmd.setDeviceIdentifier(LocalPreferences.getDeviceID(this));
        cmd.setNamespaceId(BuildConfig.NAMESPACE);

        // The region comes from mCurrentRegion, so a picker result in onActivityResult changes
        // which region the logon is sent for.
        cmd.setRegionCode(LoginUtils.getRegionCode(mCurrentRegion));

        LogonRequest request = new LogonRequest(this, cmd);
        request.setRestCallback(this);
        // When call() returns null, null is passed to executeRequest; otherwise the request is
        // marked to ignore history before it is executed.
        executeRequest(request.call() == null ? null : request.call().setIgnoreHistory(true));
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase result) {
        // Re-enables the button and posts LogonEvent(3) before navigating. On the tourist path the
        // app's launch intent is restarted with CLEAR_TOP and this method does not call finish.
        mBtnSignIn.updateState(1);
        EventBus.getDefault().post(new LogonEvent(3));
        if(mIsFormTourist){
            // 重新启动应用
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else {
            MainActivity.actionByLogon(this);
            finish();
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
        // A failed logon marks the user offline and restores the button; it returns false, while
        // success returns true.
        LocalPreferences.offLine(this);
        mBtnSignIn.updateState(1);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Only RUNNING shows the busy state 2; IDEL, DONE and QUIT all restore state 1.
        switch (state) {
            case IDEL:
                mBtnSignIn.updateState(1);
                break;
            case RUNNING:
                mBtnSignIn.updateState(2);
                break;
            case DONE:
                mBtnSignIn.updateState(1);
                break;
            case QUIT:
                mBtnSignIn.updateState(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // The EXIT auth event is posted before the default back handling finishes or leaves this
        // screen.
        EventBus.getDefault().post(new AuthChangedEvent(AuthorizationState.EXIT.code));

        super.onBackPressed();

    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit to either field, so the button follows both inputs.
            refreshSignUpButtonStatus();
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Window window = getWindow();
            View decorView = window.getDecorView();
            View content = decorView.findViewById(android.R.id.content);
            // Hides the logo area while SmileyUtils reports the keyboard shown on the content
            // view, leaving room for the form, and shows it again once the keyboard closes.
            boolean keyboardShown = SmileyUtils.isKeyboardShown(content);
            findViewById(R.id.layout_image_logo).setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
        }
    };

    private void initKeyBoardListener(){
        Window window = getWindow();
        View decorView = window.getDecorView();
        View content = decorView.findViewById(android.R.id.content);
        // The listener is attached to the window's content view, so it fires on every layout pass,
        // including keyboard open and close.
        content.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }
}
