/*
 * Shows the screen that follows a Wi-Fi connection and lets the user log the account off by
 * pulling the PullAnimView. actionActivity packs the account and title into the Intent. onCreate
 * builds the views, then initData reads the account back and creates the WifiSDK. A pull reaches
 * onPullAnimStarted, which runs wifiLogout. A successful logout, or a debug build on one of two
 * test SSIDs, runs changeView to switch the screen to its logged-off look, and the outcome is
 * always handed back to pullAnimView.updateView.
 */
package com.taltevo.android.plugin.wifi;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.eshore.wifisdk.WifiSDK;
import cn.eshore.wifisdk.WifiSDKResultListener;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.plugin.wifi.view.PullAnimView;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.NetHelper;

public class WifiConnectSuccessActivity extends BaseFragmentActivity implements PullAnimView.OnPullAnimListener {

    private static final String TAG = WifiConnectSuccessActivity.class.getSimpleName();

    /**
     * ARGB colours: the 0xFF alpha byte makes the first two opaque, while NO_COLOR is fully
     * transparent and is given to pullAnimView once logout succeeds.
     */
    public static final int SKY_BLUE = 0xFF4ACDDE;
    public static final int GREY_DARK = 0xFF8F8F95;
    public static final int NO_COLOR = 0x0;

    /**
     * Extra key written by actionActivity and read by initData, so both sides must keep using this
     * same string.
     */
    private static String KEY_USER_ACCOUNT = "key_user_account";
    /**
     * Passed with appSecret to the WifiSDK constructor in initData.
     */
    private static String appKey = "YOUR_APP_KEY";
    private static String appSecret = "YOUR_APP_SECRET";

    private PullAnimView pullAnimView;

    private ImageView imgWifi;
    private TextView tvWifiHint;
    private TextView tvPullDown;
    private TextView tvSlogan;
    private Button btnBack;

    /**
     * Set from the launching Intent in initData; wifiLogout sends it to the SDK and sends nothing
     * when it is empty.
     */
    private String account;
    private WifiSDK wifiSDK;

    /**
     * Starts this screen with the account under KEY_USER_ACCOUNT and the title under displayName;
     * no FLAG_ACTIVITY_NEW_TASK is added, so callers should pass an Activity context.
     */
    public static void actionActivity(Context context, String userAccount, String actionBarTitle) {
        Intent intent = new Intent(context, WifiConnectSuccessActivity.class);
        intent.putExtra(KEY_USER_ACCOUNT, userAccount);
        intent.putExtra("displayName", actionBarTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_connect_success);
        // mActionBarTitle is inherited from BaseFragmentActivity.
        setTitle(mActionBarTitle);

        // initView runs first, so every view field is assigned before a pull can reach wifiLogout
        // or changeView.
        initView();
        initData();
    }

    private void initView() {
        // The pull view starts white and enabled, with this activity as its listener, so a pull
        // arrives at onPullAnimStarted.
        pullAnimView = (PullAnimView) findViewById(R.id.id_pull_anim);
        pullAnimView.setColor(Color.WHITE);
        pullAnimView.setOnPullAnimListener(this);
        pullAnimView.setEnabled(true);

        imgWifi = (ImageView) findViewById(R.id.img_wifi);
        tvWifiHint = (TextView) findViewById(R.id.tv_wifi_hint);
        tvPullDown = (TextView) findViewById(R.id.tv_pull_down);
        tvSlogan = (TextView) findViewById(R.id.tv_slogan);

        btnBack = (Button) findViewById(R.id.btn_back);
        // The back button only closes the screen; changeView is what later fades it in.
        btnBack.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                finish();
            }
        });

        // Initial view state
        imgWifi.setVisibility(View.GONE);
        tvWifiHint.setVisibility(View.GONE);
        tvPullDown.setVisibility(View.GONE);
        tvSlogan.setVisibility(View.GONE);

        // Start fade-in animation
        Handler handler = new Handler();
        // After 100 ms all four views become visible and three of them fade from alpha 0 to 1 over
        // 200 ms, ending at 300 ms; tvSlogan has no animator and appears at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imgWifi.setVisibility(View.VISIBLE);
                tvWifiHint.setVisibility(View.VISIBLE);
                tvPullDown.setVisibility(View.VISIBLE);
                tvSlogan.setVisibility(View.VISIBLE);

                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imgWifi, "alpha", 0f, 1f);
                objectAnimator.setInterpolator(new LinearInterpolator());
                objectAnimator.setDuration(200);
                objectAnimator.start();

                objectAnimator = ObjectAnimator.ofFloat(tvWifiHint, "alpha", 0f, 1f);
                objectAnimator.setInterpolator(new LinearInterpolator());
                objectAnimator.setDuration(200);
                objectAnimator.start();

                objectAnimator = ObjectAnimator.ofFloat(tvPullDown, "alpha", 0f, 1f);
                objectAnimator.setInterpolator(new LinearInterpolator());
                objectAnimator.setDuration(200);
                objectAnimator.start();

            }
        }, 100);
    }

    /**
     * The account stays null if the Intent carried no such extra; the SDK is built with this
     * activity as its context.
     */
    private void initData() {
        ELog.d(TAG, "initData() appKey = " + appKey);
        // Initial account and keep it for logout
        account = getIntent().getStringExtra(KEY_USER_ACCOUNT);

        // construct wifiSDK for service using
        wifiSDK = new WifiSDK(WifiConnectSuccessActivity.this, appKey, appSecret);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        // Only the home (up) button finishes the screen, but true is returned for every item, so
        // every menu event counts as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly rather than calling super.
        finish();
    }

    /**
     * Sends the logout for the stored account and turns its result into the view change and the
     * pull view's state.
     */
    private void wifiLogout() {
        ELog.d(TAG, "wifiLogout() account = " + account);

        // If debug build and current connection is the test wifi, don't call logout service
        if(BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug")) {
            // Double quotes are removed, so a reported name such as "\"test_wifi\"" compares as
            // test_wifi.
            String wifiSSID = NetHelper.getCurrentWifiSSID(WifiConnectSuccessActivity.this).replace("\"", "");

            // On either test SSID the logged-off view and a successful pull result are shown
            // without contacting the service.
            if(wifiSSID.equals("test_wifi") || wifiSSID.equals("test_wifi_5G")) {
                ELog.d(TAG, "wifiLogout() debug mode, wifiName = " + wifiSSID);
                changeView();
                pullAnimView.updateView(true);
                return;
            }
        }

        // With an empty account no request is sent and updateView is never called, so the pull
        // view receives no result.
        if(!account.isEmpty()) {
            ELog.d(TAG, "wifiLogout() wifiSDK.logout");
            wifiSDK.logout(account, new WifiSDKResultListener() {
                @Override
                public void onResult(final boolean statusCode, String result) {

                    // On failure only a short toast appears; in both branches updateView gets the
                    // same flag, after changeView has merely scheduled its delayed steps.
                    if(!statusCode) {
                        ToastManager.showToastShort(WifiConnectSuccessActivity.this, R.string.toast_wifi_logout_error);
                    }else {
                        changeView();
                    }

                    pullAnimView.updateView(statusCode);
                }
            });
        }
    }

    @Override
    public void onPullAnimStarted() {
        wifiLogout();
    }

    /**
     * Hides the three texts at once, then posts timed steps: the icon swaps at 300 ms, and the
     * hint reappears at 400 ms with new text in GREY_DARK at 14 sp, since setTextSize(float) uses
     * sp. At 500 ms the pull view is cleared and the back button fades in over 200 ms, ending at
     * 700 ms. new Handler() binds to the calling thread's Looper, so this must run on a thread
     * that has one.
     */
    private void changeView() {
        Handler handler = new Handler();
        tvSlogan.setVisibility(View.GONE);
        tvPullDown.setVisibility(View.GONE);
        tvWifiHint.setVisibility(View.GONE);

        // Wifi图标修改颜色
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imgWifi.setImageResource(R.drawable.ic_wifi_dark);
            }
        }, 300);


        // 成功断开提示显示
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvWifiHint.setVisibility(View.VISIBLE);
                tvWifiHint.setText("您已成功下线");
                tvWifiHint.setTextColor(GREY_DARK);
                tvWifiHint.setTextSize(14);
            }
        }, 400);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The decelerate interpolator makes the button's fade slow down toward its end.
                pullAnimView.setColor(NO_COLOR);

                btnBack.setVisibility(View.VISIBLE);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(btnBack, "alpha", 0f, 1f);
                objectAnimator.setInterpolator(new DecelerateInterpolator());
                objectAnimator.setDuration(200);
                objectAnimator.start();
            }
        }, 500);
    }
}
