/*
 * Presents a paged guide built from every image file in the assets guidance folder, reveals a
 * sign-in form on the last page, and marks the first-open preference false on creation. If no
 * images load, it opens the logon screen and finishes without building any views. Sign-in runs
 * from the click handler through check, which validates the phone and password and may prefill a
 * password in debuggable builds, to logon, which sends a hashed password. The request callbacks
 * drive the submit button state and, on success, post a logon event, open the main screen and
 * finish. A global layout listener hides the logo block while the soft keyboard is shown, but
 * skips one callback after each resume.
 */
package com.taltevo.android.vendor.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.developer.DeveloperOptionsActivity;
import com.taltevo.android.events.user.AuthChangedEvent;
import com.taltevo.android.events.user.LogonEvent;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.user.LogonRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.SubmitButton;
import com.taltevo.android.sdk.widget.explosionfield.ExplosionCallback;
import com.taltevo.android.sdk.widget.explosionfield.ExplosionField;
import com.taltevo.android.sdk.widget.expression.SmileyUtils;
import com.taltevo.android.support.common.Vendor;
import com.taltevo.android.tools.EncryptUtils;
import com.taltevo.android.tools.LoginUtils;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.TintUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.user.account.ChoiceCountryAndRegionActivity;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.user.account.PasswordForgottenActivity;
import com.taltevo.android.user.account.SignUpActivity;
import com.taltevo.android.user.account.widget.SeePasswordToggleView;
import com.taltevo.android.volley.AuthorizationState;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.region.RegionCodeDTO;
import com.taltevo.rest.user.LogonCommand;

import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppGuidanceActivity extends BaseFragmentActivity implements RestCallback {

    /**
     * Folder listed by loadDataFromAsserts; each file in it becomes one guide page, in the order
     * the listing returns.
     */
    public static final String ASSETS_GUIDANCE_DIR = "guidance";

    /**
     * Request code matched in onActivityResult to read the chosen region.
     */
    private static final int REQUEST_CODE_REGION = 101;

    private MyPagerAdapter mAdapter;
    private ViewPager mPager;

    /**
     * Set in onResume and cleared by the next global layout callback, which skips its keyboard
     * check once.
     */
    private boolean resume = false;
    private ExplosionField explosionField;
    private int mShowPaintedEggshell;
    private ImageView imgLogo;

    private View layoutOptions;

    private TextView mTvRegionCode;
    private EditText mEtPhone;
    private EditText mEtPassword;
    private SeePasswordToggleView mSeePasswordToggleView;
    private SubmitButton mBtnSignIn;

    /**
     * Stays null until a region is picked; logon passes it as it is to LoginUtils.getRegionCode.
     */
    private RegionCodeDTO mCurrentRegion;

    /**
     * Posts the delayed fade-in of the options layout; options(false) clears every pending post,
     * so a quick swipe away cancels a queued reveal.
     */
    private final Handler mOptionsHandler = new Handler();

    /**
     * Handles clicks for all views registered in initListeners.
     */
    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            switch (v.getId()) {
                case R.id.img_logo:
                case R.id.tv_copyright:
                    toDevOptions(v);
                    break;
                case R.id.tv_region_code:
                    ChoiceCountryAndRegionActivity.actionActivityForResult(AppGuidanceActivity.this,REQUEST_CODE_REGION);
                    break;
                case R.id.btn_sign_in:
                    // The keyboard is hidden only after validation passes, and only when a focused
                    // view with a window token exists.
                    if (check()) {
                        if (null != getCurrentFocus() && null != getCurrentFocus().getWindowToken()) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        logon();
                    }
                    break;
                case R.id.tv_regist:
                    SignUpActivity.actionActivity(AppGuidanceActivity.this);
                    break;
                case R.id.tv_password_forgetten:
                    PasswordForgottenActivity.actionActivity(AppGuidanceActivity.this);
                    break;
                case R.id.tv_hangout:
                    MainActivity.actionActivity(AppGuidanceActivity.this);
                    break;
            }
        }
    };

    /**
     * Re-evaluates the sign-in button after every edit to either the phone field or the password
     * field.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshSignUpButtonStatus();
        }
    };

    public static void actionActivity(Activity context) {
        Intent intent = new Intent(context, AppGuidanceActivity.class);
        context.startActivity(intent);
    }

    /**
     * Delivered on the main thread; only state 3 is acted on, and it finishes this screen unless
     * the screen is already finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogonEvent(LogonEvent event) {
        if (null == event) {
            return;
        }

        switch (event.state) {
            case 3:
                if (!isFinishing()) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent navigation is set for the opening pages; onPageSelected clears it on the
        // last page and restores it on the others.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_app_guidance);
        // The guide is marked as seen before the pages load, so the flag is saved even when no
        // pages exist and the activity exits at once.
        LocalPreferences.saveBoolean(this, "pref_key_first_time_open", false);
        loadDataFromAsserts();
        // mIds stays null when the folder is empty or listing fails, so this guard must run before
        // initViews, which reads mIds.length.
        if (null == mIds || mIds.length == 0) {
            LogonActivity.actionActivity(AppGuidanceActivity.this);
            finish();
        } else{
            initViews();
            initListeners();
        }
    }

    @Override
    public void onBackPressed() {
        // Posts an auth-changed event carrying the EXIT code before the default back handling
        // runs.
        EventBus.getDefault().post(new AuthChangedEvent(AuthorizationState.EXIT.code));
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These null checks cover the case where onCreate returned early without calling
        // initViews.
        if (null != mEtPhone) {
            mEtPhone.clearFocus();
        }
        if (null != mEtPassword) {
            mEtPassword.clearFocus();
        }
        resume = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK, including a cancel, are ignored for every request code.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_REGION:{
                    if (data != null){
                        String regionJson = data.getStringExtra("region_json");
                        // Parses the picked region from the JSON extra and displays its code; the
                        // stored region is sent with the next logon.
                        mCurrentRegion = GsonHelper.fromJson(regionJson,RegionCodeDTO.class);
                        mTvRegionCode.setText(mCurrentRegion.getRegionCode());
                    }
                }
                break;
                default:{
                    super.onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
        }
    }

    private void initViews() {
        mPager = (ViewPager) findViewById(R.id.pager);
        imgLogo = (ImageView) findViewById(R.id.img_logo);
        // Optional logo looked up by name; if it is missing, the image set in the layout stays.
        int icAccountLauncher = getResources().getIdentifier("ic_account_launcher", "drawable", getPackageName());
        if (0 != icAccountLauncher) {
            imgLogo.setImageResource(icAccountLauncher);
        }
        layoutOptions = findViewById(R.id.layout_options);
        layoutOptions.setVisibility(View.GONE);

        mTvRegionCode = (TextView) findViewById(R.id.tv_region_code);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mSeePasswordToggleView = (SeePasswordToggleView)findViewById(R.id.see_password_toggle_view);
        mSeePasswordToggleView.setEditText(mEtPassword);
        mBtnSignIn = (SubmitButton) findViewById(R.id.btn_sign_in);

        TextView tvCopyright = (TextView) findViewById(R.id.tv_copyright);
        tvCopyright.setText(Vendor.copyright());

        TextView tvHangOut = (TextView) findViewById(R.id.tv_hangout);

        // Tints the arrow icon to the logon text colour and gives it explicit bounds, which
        // setCompoundDrawables needs in order to draw it.
        Drawable drawable = ContextCompat.getDrawable(this,R.drawable.logon_visitor_next_white_botton);
        drawable = TintUtils.tintDrawable(drawable, getResources().getColor(R.color.logon_text_color));
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        tvHangOut.setCompoundDrawables(null,null,drawable,null);

        // With a single page the form is revealed at once, because no page change will fire to
        // reveal it; with more pages it waits for the last page.
        if (mIds.length > 1) {
            options(false);
        } else {
            options(true);
        }

        mAdapter = new MyPagerAdapter(this);
        mPager.setAdapter(mAdapter);

        this.explosionField = ExplosionField.attach2Window(this);
        LoginUtils.configRegionPickerVisible(findViewById(R.id.layout_region_code),
                findViewById(R.id.iv_phone));

        // Sets the button's starting state before any text change fires.
        refreshSignUpButtonStatus();
    }

    private void initListeners() {
        setOnClickListener(R.id.img_logo);
        setOnClickListener(R.id.tv_region_code);
        setOnClickListener(R.id.btn_sign_in);
        setOnClickListener(R.id.tv_password_forgetten);
        setOnClickListener(R.id.tv_regist);
        setOnClickListener(R.id.tv_copyright);
        setOnClickListener(R.id.tv_hangout);

        mEtPhone.addTextChangedListener(mTextWatcher);
        mEtPassword.addTextChangedListener(mTextWatcher);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: with 3 images, selecting position 2 reveals the form after 300 ms and
                // clears translucent navigation; swiping back to position 1 hides the form and
                // cancels any queued reveal.
                if (position == mIds.length - 1) {
                    options(true);
                    //最后一页取消透明导航栏
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    }
                } else {
                    options(false);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initKeyBoardListener();
    }

    private void setOnClickListener(int ResId){
        findViewById(ResId).setOnClickListener(mMildClickListener);
    }

    private void refreshSignUpButtonStatus() {
        // In debuggable builds the button state is left as it is here, so empty input does not
        // move it to state 0; fillinPassword can then supply a password at submit time.
        if (!StaticUtils.isDebuggable()) {
            // Example: a phone number with an empty password gives state 0; both fields non-empty
            // give state 1.
            if (null != mEtPhone && !Utils.isNullString(mEtPhone.getText().toString())
                    && null != mEtPassword && !Utils.isNullString(mEtPassword.getText().toString())) {
                mBtnSignIn.updateState(1);
            } else {
                mBtnSignIn.updateState(0);
            }
        }
    }

    private void toDevOptions(View v) {
        // Taps one to five only count; the sixth resets the count to zero and explodes the tapped
        // view, and developer options open when the explosion ends.
        ++mShowPaintedEggshell;
        if (mShowPaintedEggshell > 5) {
            mShowPaintedEggshell = 0;
            explosionField.explode(v, new ExplosionCallback() {
                @Override
                public void onExplosionEnd() {
                    DeveloperOptionsActivity.action(AppGuidanceActivity.this);
                }
            });
        }
    }

    /**
     * assets/guidance目录下的引导页图片
     */
    private BitmapDrawable[] mIds;

    private void loadDataFromAsserts() {
        String[] strings;
        try {
            // An empty listing leaves mIds unset rather than empty, and onCreate treats that the
            // same as a failed listing.
            strings = getAssets().list(ASSETS_GUIDANCE_DIR);
            if (null != strings && strings.length > 0) {
                mIds = new BitmapDrawable[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    // Each slot holds whatever getDrawable returns for that asset path.
                    mIds[i] = getDrawable(ASSETS_GUIDANCE_DIR + "/" + strings[i]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The BitmapDrawable constructor reads the stream before the finally block closes it; the
     * method returns null when opening or decoding throws an IOException.
     */
    private BitmapDrawable getDrawable(String file) {
        InputStream is = null;

        try {
            is = getAssets().open(file);
            return new BitmapDrawable(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Showing waits 300 ms and fades in; hiding is immediate and first drops any queued show, so a
     * reveal scheduled for the last page cannot appear after the user swipes away.
     */
    private void options(boolean visible) {
        if (visible) {
            mOptionsHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutOptions.setAnimation(AnimationUtils.loadAnimation(AppGuidanceActivity.this, R.anim.fade_in));
                    layoutOptions.setVisibility(View.VISIBLE);
                }
            }, 300);
        } else {
            mOptionsHandler.removeCallbacksAndMessages(null);
            layoutOptions.setVisibility(View.GONE);
        }
    }

    private void fillinPassword() {
        // Only in debuggable builds, and only when a phone number is entered and the password is
        // empty, a fixed password is filled in before validation.
        if (StaticUtils.isDebuggable()) {
            if (!Utils.isNullString(mEtPhone.getText().toString()) && Utils.isNullString(mEtPassword.getText().toString())) {
                mEtPassword.setText("123456");
            }
        }
    }

    /**
     * Checks run in order: an empty phone shows a toast; for a China region code the phone is
     * checked by LoginUtils.checkPhone, and that branch adds no message of its own; then an empty
     * password shows a toast. True is returned only when all three pass.
     */
    private boolean check() {
        boolean check = false;

        fillinPassword();

        if (TextUtils.isEmpty(mEtPhone.getText())) {
            ToastManager.showToastShort(this, R.string.sign_up_no_phone);
        } else if (LoginUtils.isChinaRegion(mTvRegionCode.getText().toString()) &&
                !LoginUtils.checkPhone(mEtPhone)) {

        } else {
            if (TextUtils.isEmpty(mEtPassword.getText())) {
                ToastManager.showToastShort(this, R.string.sign_in_no_password);
            } else {
                check = true;
            }
        }

        return check;
    }

    private void logon() {
        LogonCommand cmd = new LogonCommand();
        cmd.setUserIdentifier(mEtPhone.getText().toString());
        // Only the SHA-256 digest of the password is sent, together with the device id, the
        // namespace and the region code.
        cmd.setPassword(EncryptUtils.digestSHA256(mEtPassword.getText().toString()));
        cmd.setDeviceIdentifier(LocalPreferences.getDeviceID(this));
        cmd.setNamespaceId(BuildConfig.NAMESPACE);
        cmd.setRegionCode(LoginUtils.getRegionCode(mCurrentRegion));
        LogonRequest request = new LogonRequest(this, cmd);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        // Success posts a LogonEvent with state 3, the state onLogonEvent reacts to, then opens
        // the main screen and finishes.
        EventBus.getDefault().post(new LogonEvent(3));
        mBtnSignIn.updateState(1);
        MainActivity.actionByLogon(AppGuidanceActivity.this);
        finish();
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // On failure this calls LocalPreferences.offLine, resets the button to state 1 and returns
        // false.
        LocalPreferences.offLine(this);
        mBtnSignIn.updateState(1);
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        // Maps request state to button state: 2 while the request runs, and 1 when it is idle,
        // done or quit. Any other state leaves the button unchanged.
        switch (state) {
            case IDEL:
            case DONE:
            case QUIT:
                mBtnSignIn.updateState(1);
                break;
            case RUNNING:
                mBtnSignIn.updateState(2);
                break;
        }
    }

    /**
     * Pager adapter over mIds: each page inflates one view, adds it to the container in
     * instantiateItem and removes it in destroyItem, and that view serves as the page key.
     */
    class MyPagerAdapter extends PagerAdapter {

        private Context context;

        public MyPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Valid only once mIds is loaded, which onCreate checks before the adapter is created.
            return mIds.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View contentView = View.inflate(context, R.layout.pager_item_app_guidance, null);
            ImageView img = (ImageView) contentView.findViewById(R.id.pager_item);
            BitmapDrawable item = mIds[position];
            // Uses the bitmap of the preloaded drawable, so each image is decoded once in
            // loadDataFromAsserts rather than every time a page is created.
            img.setImageBitmap(item.getBitmap());
            contentView.setTag(item);
            container.addView(contentView);
            return contentView;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // This works because instantiateItem returns the view itself as the key.
            return view == o;
        }
    }

    /**
     * Listens on the content view so that every layout pass, including passes caused by the
     * keyboard, reaches mOnGlobalLayoutListener.
     */
    private void initKeyBoardListener(){
        final View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if(resume){//刚从onResume返回时跳过本次回调，logo保持原有显隐
                resume = false;
            } else {
                Activity activity = AppGuidanceActivity.this;
                final View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                // SmileyUtils judges from the root view whether the keyboard is up; the logo block
                // is hidden while it is and shown otherwise.
                boolean isShow = SmileyUtils.isKeyboardShown(rootView);
                activity.findViewById(R.id.layout_image_logo).setVisibility(isShow?View.GONE:View.VISIBLE);
            }
        }
    };
}
