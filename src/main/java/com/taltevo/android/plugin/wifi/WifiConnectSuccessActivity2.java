/*
 * Shows the post-connection screen and logs off through PortalSDK when the user pulls the
 * PullAnimView. actionActivity passes only the title. onCreate fades the views in and then creates
 * the PortalSDK. onPullAnimStarted runs wifiLogout, which reads the SDK's success flag and its
 * result text. A result containing "1" runs changeView. A result containing "7" or anything else
 * shows a toast and is reported as failure. The final flag always goes to pullAnimView.updateView.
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

import cn.eshore.wifisdk.WifiSDKResultListener;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.plugin.wifi.view.PullAnimView;
import com.taltevo.android.sdk.widget.MildClickListener;

public class WifiConnectSuccessActivity2 extends BaseFragmentActivity implements PullAnimView.OnPullAnimListener {

    private static final String TAG = WifiConnectSuccessActivity2.class.getSimpleName();

    /**
     * GREY_DARK is used for the logged-off hint, and the transparent NO_COLOR is given to the pull
     * view once logout succeeds.
     */
    public static final int GREY_DARK = 0xFF8F8F95;
    public static final int NO_COLOR = 0x0;

    private PullAnimView pullAnimView;

    private ImageView imgWifi;
    private TextView tvWifiHint;
    private TextView tvPullDown;
    private TextView tvSlogan;
    private Button btnBack;

    /**
     * Built in initData with this activity as context and used only by wifiLogout.
     */
    private PortalSDK portalSDK;

    /**
     * Puts only the title under displayName; an Activity context is expected, because no
     * FLAG_ACTIVITY_NEW_TASK is added.
     */
    public static void actionActivity(Context context, String actionBarTitle) {
        Intent intent = new Intent(context, WifiConnectSuccessActivity2.class);
        intent.putExtra("displayName", actionBarTitle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_connect_success);
        setTitle(mActionBarTitle);

        // Views are bound first so that a pull cannot reach a null field.
        initView();
        initData();
    }

    private void initView() {
        // The pull view starts white and enabled, with this activity as its listener.
        pullAnimView = (PullAnimView) findViewById(R.id.id_pull_anim);
        pullAnimView.setColor(Color.WHITE);
        pullAnimView.setOnPullAnimListener(this);
        pullAnimView.setEnabled(true);

        imgWifi = (ImageView) findViewById(R.id.img_wifi);
        tvWifiHint = (TextView) findViewById(R.id.tv_wifi_hint);
        tvPullDown = (TextView) findViewById(R.id.tv_pull_down);
        tvSlogan = (TextView) findViewById(R.id.tv_slogan);

        btnBack = (Button) findViewById(R.id.btn_back);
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
        // After 100 ms all four views become visible and three fade in over 200 ms, ending at 300
        // ms; tvSlogan shows at once with no fade.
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

    private void initData() {
        // construct portalSDK for service using
        portalSDK = new PortalSDK(WifiConnectSuccessActivity2.this);
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        // Only home (up) finishes, but true is returned for every item, so each menu event is
        // treated as handled.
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
        // Ends the screen directly without calling super.
        finish();
    }


    /**
     * Sends the logout and folds the SDK flag and its result text into one success value for the
     * pull view.
     */
    private void wifiLogout() {
        ELog.d(TAG, "wifiLogout() ");

        ELog.d(TAG, "wifiLogout() wifiSDK.logout");
        portalSDK.logout(new WifiSDKResultListener() {
            @Override
            public void onResult(boolean success, String result) {
                // The result is logged before the flag is checked, so failed calls are logged as
                // well.
                ELog.d(TAG, "wifiLogout() " + result);
                if(!success) {
                    ToastManager.showToastShort(WifiConnectSuccessActivity2.this, R.string.toast_wifi_logout_error);
                }else {
                    // Checks are substring matches tried in order, so "1" wins: a result such as
                    // "17" counts as success, and only texts containing "7" but no "1" reach the
                    // next branch.
                    if(result.contains("1")) {
                        changeView();
                    }else if(result.contains("7")) {
                        // The parameter is reset so that updateView reports failure; this case
                        // shows its own text toast instead of the shared error resource.
                        success = false;
                        ToastManager.showToastShort(WifiConnectSuccessActivity2.this, "用户已经下线");
                    }else {
                        success = false;
                        ToastManager.showToastShort(WifiConnectSuccessActivity2.this, R.string.toast_wifi_logout_error);
                    }
                }
                pullAnimView.updateView(success);
            }
        });
    }

    @Override
    public void onPullAnimStarted() {
        wifiLogout();
    }

    /**
     * Hides the texts immediately, swaps the icon at 300 ms, shows the grey 14 sp logged-off hint
     * at 400 ms, and at 500 ms clears the pull view and fades the back button in over 200 ms. new
     * Handler() binds to the calling thread's Looper.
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
                // This step turns the pull view transparent and brings in the back button with a
                // decelerating fade.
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
