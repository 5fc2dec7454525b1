/*
 * Runs a Wi-Fi connection screen that shows a pulsing animation and a hint naming the community's
 * configured SSIDs. A second after each resume it probes the network, then asks the server whether
 * the current SSID belongs to the community. A non-zero verify status opens a success screen. A
 * zero status, a verify error or no Wi-Fi leads to a background register-then-login through one of
 * three SDKs, chosen once in onCreate from the application id. REST replies come back through
 * onRestComplete keyed by request id, and fields such as account, password, mStatus and isFinished
 * carry state between the asynchronous callbacks.
 */
package com.taltevo.android.plugin.wifi;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.eshore.wifisdk.WifiSDK;
import cn.eshore.wifisdk.WifiSDKResultListener;

import com.taltevo.android.BuildConfig;
import com.taltevo.android.R;
import com.taltevo.android.annotation.Router;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.cache.WifiSettingListCache;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.plugin.wifi.rest.CheckNetworkRequest;
import com.taltevo.android.plugin.wifi.rest.CheckNetworkRestCallback;
import com.taltevo.android.plugin.wifi.rest.CheckNetworkRestResponse;
import com.taltevo.android.plugin.wifi.rest.ListWifiSettingRequest;
import com.taltevo.android.plugin.wifi.rest.VerifyWifiRequest;
import com.taltevo.android.plugin.wifi.view.GrowingCircleView;
import com.taltevo.android.plugin.wifi.view.PullAnimView;
import com.taltevo.android.rest.user.GetUserInfoRequest;
import com.taltevo.android.support.json.JSONException;
import com.taltevo.android.support.json.JSONObject;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.user.GetUserInfoRestResponse;
import com.taltevo.rest.user.UserInfo;
import com.taltevo.rest.wifi.ListWifiSettingCommand;
import com.taltevo.rest.wifi.ListWifiSettingResponse;
import com.taltevo.rest.wifi.ListWifiSettingRestResponse;
import com.taltevo.rest.wifi.VerifyWifiCommand;
import com.taltevo.rest.wifi.VerifyWifiDTO;
import com.taltevo.rest.wifi.VerifyWifiRestResponse;
import com.taltevo.rest.wifi.WifiSettingDTO;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

@Router(stringParams={"displayName"},value={"park-service/wifi"})
public class WifiConnectActivity extends BaseFragmentActivity implements RestCallback, CheckNetworkRestCallback {

    private static final String TAG = WifiConnectActivity.class.getSimpleName();
    // These are static, so a value assigned here is shared by every instance. initData restores
    // these defaults when either one is empty, just before the WifiSDK is built with them.
    private static String appKey = "YOUR_APP_KEY";
    private static String appSecret = "YOUR_APP_SECRET";

    // Phone number taken from the cached user and refreshed by the REST_GET_USER_INFO reply. On
    // the default path, wifiRegister calls the WifiSDK only when this is non-empty.
    private String account = "";
    // Set only by a WifiSDK registration that returns code "0". The default login branch needs
    // both this and account to be non-empty.
    private String password = "";
    // A null value asks for the first page. Each list reply stores the next anchor here, so the
    // getWifiList call on the next resume asks for the following page.
    private Long pageAnchor = null;
    // Starts from the cache in initData and is replaced by each list reply. setNoteText reads it
    // to build the hint.
    private List<WifiSettingDTO> wifiSettingDTOs = null;
    // Status from the verify reply: 0 leads to registration and login, any other value to the
    // success screen.
    private byte mStatus = 0;

    private TextView tvNote;
    private GrowingCircleView bigCircleView, smallCircleView;
    private WifiStateReceiver wifiStateReceiver;
    // Set before every finish() call. Both dialog methods check it, so SDK callbacks that arrive
    // late do not open dialogs on a screen being left.
    private boolean isFinished = false;
    // Exactly one login path is used: WifiWebSDK when isWiFiWeb is true, PortalSDK when isPortal
    // is true, otherwise WifiSDK. Only the matching SDK field is ever constructed.
    private boolean isWiFiWeb = false;
    private boolean isPortal = false;

    private WifiSDK wifiSDK;
    private WifiWebSDK wifiWebSDK;
    private PortalSDK portalSDK;
    // Recreated on each resume. onPause clears all of its pending runnables.
    private Handler handler;

    // These ids let onRestComplete and onRestError tell apart the replies, which all come back
    // through this single callback.
    private static final int REST_GET_USER_INFO = 1;
    private static final int REST_VERIFY_WIFI = 2;
    private static final int REST_LIST_WIFI_SETTING = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_connect);
        initView();

        // The application id is compared case-insensitively. The two ids differ, so at most one of
        // these flags is true.
        isWiFiWeb = "com.taltevo.android.teec".equalsIgnoreCase(BuildConfig.APPLICATION_ID);
        isPortal = "com.taltevo.android.elive".equalsIgnoreCase(BuildConfig.APPLICATION_ID);

    }

    private void initView() {
        setTitle(mActionBarTitle);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Despite its name, dpi holds the screen height in pixels. Each circle grows from radius
        // 80 to a fifth of that height, e.g. 1920 gives 384.
        int dpi = dm.heightPixels;
        tvNote = (TextView) findViewById(R.id.tv_note);
        PullAnimView pullAnimView = (PullAnimView) findViewById(R.id.id_pull_anim);
        pullAnimView.setColor(0xFFFFFFFF);
        bigCircleView = (GrowingCircleView) findViewById(R.id.circle_big);
        smallCircleView = (GrowingCircleView) findViewById(R.id.circle_small);
        // Both circles start hidden and get identical styling. onResume reveals them at staggered
        // times.
        bigCircleView.setVisibility(View.GONE);
        smallCircleView.setVisibility(View.GONE);
        bigCircleView.setColor(0xFFff0000);
        bigCircleView.setStrokeColorAlpha(0xff, 0x82);
        bigCircleView.setColorAlpha(0xa, 0);
        bigCircleView.setRadius(80, dpi / 5);
        bigCircleView.setDuration(3000);

        smallCircleView.setColor(0xFFff0000);
        smallCircleView.setStrokeColorAlpha(0xff, 0x82);
        smallCircleView.setColorAlpha(0xa, 0);
        smallCircleView.setRadius(80, dpi / 5);
        smallCircleView.setDuration(3000);
    }

    @Override
    protected void onStart() {
        // A new receiver is registered in each onStart and unregistered in onStop, so the two
        // calls stay paired within the visible lifecycle.
        wifiStateReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(wifiStateReceiver, filter);
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bigCircleView.startLoading();
        // The 1500 ms start delay matches the 1500 ms visibility post below, so the small circle's
        // pulse trails the big one by half of the 3000 ms cycle.
        smallCircleView.setStartDelay(1500);
        smallCircleView.startLoading();
        bigCircleView.setVisibility(View.VISIBLE);
        // Posted timeline: big circle visible at 100 ms, checkNetwork at 1000 ms, small circle
        // visible at 1500 ms.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                bigCircleView.setVisibility(View.VISIBLE);
            }
        }, 100);
        handler.postDelayed(new Runnable() {
            public void run() {
                smallCircleView.setVisibility(View.VISIBLE);
            }
        }, 1500);

        // Runs on every resume, so the list is requested again and the SDK instance is rebuilt
        // each time.
        initData();

        handler.postDelayed(new Runnable() {
            public void run() {
                checkNetwork();
            }
        }, 1000);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 优先读取缓存
        wifiSettingDTOs = WifiSettingListCache.get(this, "community", EntityHelper.getCurrentCommunityId());
        // The cached list is shown at once by setNoteText below. The network reply then replaces
        // it and updates the hint again.
        getWifiList();

        setNoteText();
        //初始化SDK
        if(isWiFiWeb){
            wifiWebSDK = new WifiWebSDK(this);
        }else if(isPortal){
            portalSDK = new PortalSDK(this);
        }else{
            // The default path needs the user's first phone number as the account. If it is empty,
            // user info is fetched asynchronously, and registration may still run before it
            // arrives.
            UserInfo userInfo = UserCacheSupport.get(this);
            account = "" + userInfo.getPhones().get(0);
            if (account.isEmpty()) {
                getUserInfo();
            }
            if (appKey.isEmpty() || appSecret.isEmpty()) {
                appKey = "YOUR_APP_KEY";
                appSecret = "YOUR_APP_SECRET";
            }
            wifiSDK = new WifiSDK(this, appKey, appSecret);
        }

    }

    // The reply only updates account in onRestComplete. It does not restart registration, so the
    // user must press retry afterwards.
    private void getUserInfo() {
        GetUserInfoRequest request = new GetUserInfoRequest(this);
        request.setId(REST_GET_USER_INFO);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    // Uses the same owner type and community id as the cache lookup in initData, and continues
    // from the stored page anchor.
    private void getWifiList() {
        ListWifiSettingCommand cmd = new ListWifiSettingCommand();
        cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
        cmd.setOwnerType("community");

        cmd.setPageAnchor(pageAnchor);

        ListWifiSettingRequest request = new ListWifiSettingRequest(this, cmd);
        request.setId(REST_LIST_WIFI_SETTING);
        request.setRestCallback(this);
        executeRequest(request.call());
    }

    // For SSIDs "\"Home\"" and "Lobby" the hint text is followed by 【Home】、【Lobby】. Double quotes
    // are removed, and the separator goes only between items. A null or empty list shows the hint
    // alone.
    private void setNoteText() {
        if (CollectionUtils.isNotEmpty(wifiSettingDTOs)) {
            StringBuilder sb = new StringBuilder();

            int size = wifiSettingDTOs.size();
            for (int i = 0; i < size; i++) {
                sb.append("【");
                sb.append(wifiSettingDTOs.get(i).getSsid().replace("\"",""));
                sb.append("】");

                if (i != wifiSettingDTOs.size() - 1) {
                    sb.append("、");
                }
            }

            String hintText = getString(R.string.txt_wifi_connect_hint) + sb.toString();
            tvNote.setText(hintText);
        }else{
            tvNote.setText(getString(R.string.txt_wifi_connect_hint));
        }
    }

    private void checkNetwork(){
        // The outcome is ignored: both check-network callbacks call verifyWifi, so this probe only
        // delays the verification.
        CheckNetworkRequest request = new CheckNetworkRequest(this, "https://www.baidu.com", this);
        request.call();
    }

    //验证当前连接的wifi是否在wifi来源列表中
    private void verifyWifi() {
        // Without a Wi-Fi connection there is no SSID to check, so the server check is skipped and
        // registration starts directly.
        if (!NetHelper.isWifiConnected(this)) {
            ELog.d(TAG, "verifyWifi() Wifi isnt connected!");
            registerAndLoginInBackground();
        } else {
            // Quotes are stripped from the SSID before sending, the same way setNoteText strips
            // them.
            String wifiName = NetHelper.getCurrentWifiSSID(this).replace("\"","");
            ELog.d(TAG, "verifyWifi() wifiName = " + wifiName);

            VerifyWifiCommand cmd = new VerifyWifiCommand();
            cmd.setOwnerId(EntityHelper.getCurrentCommunityId());
            cmd.setOwnerType("community");
            cmd.setSsid(wifiName);

            ELog.d(TAG, "verifyWifi() OwnerId = " + EntityHelper.getCurrentCommunityId());

            // A reply goes to judgeConnectionByStatus through onRestComplete. An error falls back
            // to registration through onRestError.
            VerifyWifiRequest request = new VerifyWifiRequest(this, cmd);
            request.setId(REST_VERIFY_WIFI);
            request.setRestCallback(this);
            executeRequest(request.call());
        }
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Marking the screen finished first stops pending SDK callbacks from opening
                // dialogs. The method returns true for every item.
                isFinished = true;
                finish();
                break;
            default:
                break;

        }
        return true;
    }

    @Override
    public void onBackPressed() {
        isFinished = true;
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending visibility and checkNetwork runnables, so no verification starts
        // while paused. onResume posts them again.
        handler.removeCallbacksAndMessages(null);
        bigCircleView.stopLoading();
        smallCircleView.stopLoading();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(wifiStateReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REST_GET_USER_INFO:
                if (response != null && response instanceof GetUserInfoRestResponse) {
                    UserInfo userInfo = ((GetUserInfoRestResponse) response).getResponse();
                    account = "" + userInfo.getPhones().get(0);
                }
                break;
            case REST_VERIFY_WIFI:
                if (response != null && response instanceof VerifyWifiRestResponse) {
                    VerifyWifiDTO dto = ((VerifyWifiRestResponse) response).getResponse();
                    // Every verify reply decides the outcome immediately through
                    // judgeConnectionByStatus.
                    mStatus = dto.getStatus();
                    judgeConnectionByStatus();
                }
                break;

            case REST_LIST_WIFI_SETTING:
                if (response != null && response instanceof ListWifiSettingRestResponse) {
                    ListWifiSettingResponse res = ((ListWifiSettingRestResponse) response).getResponse();
                    if (res != null) {
                        // Replaces the list with this page only; items are not appended to earlier
                        // pages.
                        wifiSettingDTOs = res.getRequests();

                        pageAnchor = res.getNextPageAnchor();
                        setNoteText();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        switch (request.getId()) {
            case REST_VERIFY_WIFI:
                registerAndLoginInBackground();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {}

    // Any status other than 0, e.g. 1, counts as already verified and opens the success screen.
    public void judgeConnectionByStatus() {
        ELog.d(TAG, "judgeConnectionByStatus() mStatus = " + mStatus);
        if (mStatus == 0) {
            registerAndLoginInBackground();
        } else {
            jumpToSuccessPage();
        }
    }

    /**
     * 后台静默注册，登录
     */
    private void registerAndLoginInBackground() {
        ELog.d(TAG, "registerAndLoginInBackground() account = " + account);
        wifiRegister();
    }

    /**
     * 注册过程需要获取用户信息，如果请求返回得慢一点，可能不会执行到wifiLogin()；
     */
    private void wifiRegister() {

        ELog.d(TAG, "wifiRegister() account = " + account);
        // The web and portal SDKs skip registration and log in directly. On the default path, a
        // missing account triggers a user-info request and stops there.
        if(isWiFiWeb){
            wifiLogin();
        }else if(isPortal){
            wifiLogin();
        }else if (!account.isEmpty()) {
            ELog.d(TAG, "wifiRegister() wifiSDK.register");
            // Code "0" stores the returned password and moves on to login. Any other code, or a
            // reply that is not valid JSON, shows the retry dialog.
            wifiSDK.register(account, "", "0", new WifiSDKResultListener(){
                @Override
                public void onResult(boolean success, String result) {
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        String code = json.getString("code", null);
                        if (code.equals("0")) {
                            password = json.getString("password", null);
                            wifiLogin();
                        } else {
                            promptHintDialog();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        promptHintDialog();
                    }

                }
            });
        }else{
            getUserInfo();
        }
    }

    private void wifiLogin() {
        ELog.d(TAG, "wifiLogin() account = " + account);
        if(isWiFiWeb) {
            wifiWebSDK.login(new WifiSDKResultListener() {
                @Override
                public void onResult(boolean success, String result) {

                    // On success, errno defaults to "3" (login authorisation failed) when the
                    // field is missing.
                    if (success) {
                        // 3 登陆授权失败   2 已认证用户
                        try {
                            ELog.d(TAG, "wifiLogin() result = " + result);
                            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                            String errno = jsonObject.optString("errno", "3");

                            switch (errno) {
                                // "0" and "2" both open the success screen, and "2" also shows a
                                // toast. "1" only shows a toast, with no dialog and no retry.
                                case "0":
                                    WifiConnectSuccessActivity1.actionActivity(WifiConnectActivity.this, mActionBarTitle);
                                    isFinished = true;
                                    finish();
                                    break;
                                case "1":
                                    ToastManager.showToastShort(WifiConnectActivity.this, "参数错误");
                                    break;
                                case "2":
                                    WifiConnectSuccessActivity1.actionActivity(WifiConnectActivity.this, mActionBarTitle);
                                    ToastManager.showToastShort(WifiConnectActivity.this, "已认证");
                                    isFinished = true;
                                    finish();
                                    break;
                                case "3":
                                    ToastManager.showToastShort(WifiConnectActivity.this, "认证失败");
                                    promptHintDialog();
                                    break;
                                default:
                                    promptHintDialog();
                                    break;

                            }

                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                            promptHintDialog();
                        }
                    } else {
                        // On failure, the reply's msg field is shown (empty by default) before the
                        // retry dialog.
                        try {
                            org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                            String errorMsg = jsonObject.optString("msg", "");
                            ToastManager.showToastShort(WifiConnectActivity.this, errorMsg);
                            promptHintDialog();
                        } catch (org.json.JSONException e) {
                            e.printStackTrace();
                            promptHintDialog();
                        }
                    }
                }
            });
        }else if(isPortal){
            portalSDK.login(new WifiSDKResultListener() {
                @Override
                public void onResult(boolean success, String result) {
                    // A result that Utils.isNullString flags is ignored. Only the first line of a
                    // multi-line result is compared, e.g. "1\nok" becomes "1" and counts as
                    // success. Any other text is shown in a toast, with no retry dialog.
                    if (!Utils.isNullString(result)) {
                        Log.d("aaa", "isPortal："+success+","+result );
                        if (result.contains("\n")) {
                            String[] res = result.split("\n");
                            Log.d("aaa",res[0]+","+(res.length > 1 ? res[1] : ""));
                            result = res[0];
                        }

                        if("1".equals(result)){
                            WifiConnectSuccessActivity2.actionActivity(WifiConnectActivity.this, mActionBarTitle);
                            isFinished = true;
                            finish();
                        }else{
                            ToastManager.showToastShort(WifiConnectActivity.this, result);
                        }
                    }

                }
            });
        }
        else if (!account.isEmpty() && !password.isEmpty()) {
            // Code "0" opens the success screen. The two listed codes open the occupied-number
            // dialog, which only closes the screen. Any other code, or a reply that is not valid
            // JSON, offers a retry.
            wifiSDK.login(account, password, "0", new WifiSDKResultListener() {
                @Override
                public void onResult(boolean success, String result) {
                    JSONObject json;
                    try {
                        ELog.d(TAG, "wifiLogin() result = " + result);
                        json = new JSONObject(result);
                        String code = json.getString("code", null);
                        switch (code) {
                            case "0":
                                WifiConnectSuccessActivity.actionActivity(WifiConnectActivity.this, account, mActionBarTitle);
                                isFinished = true;
                                finish();
                                break;
                            case "13014000":
                            case "13002000":
                                promptOccupyDialog();
                                break;
                            default:
                                promptHintDialog();
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        promptHintDialog();
                    }
                }
            });
        } else {
            // Reached when account or password is empty, for instance when registration never
            // stored a password.
            promptHintDialog();
        }
    }

    //验证码重试弹提示框
    public void promptHintDialog() {
        // The guard stops dialogs from opening after the screen has been marked finished or is
        // already finishing. Back closes the screen; retry starts registration again.
        if (!isFinished && !isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.prompt_dialog_title)
                    .setMessage(R.string.dialog_content_get_vcode_failure)
                    .setNegativeButton(R.string.button_back_text, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isFinished = true;
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.dialog_try_again, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            registerAndLoginInBackground();
                        }
                    })
                    .create();
            alertDialog.show();
        }
    }

    public void promptOccupyDialog() {
        // The only button closes the screen; no retry is offered here.
        if (!isFinished && !isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_title_hint)
                    .setMessage(R.string.dialog_content_phone_occupy)
                    .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isFinished = true;
                            finish();
                        }
                    })
                    .show();
        }
    }

    // Opens the success screen that matches the SDK path in use. Only the default path passes the
    // account along.
    private void jumpToSuccessPage() {
        if (isWiFiWeb) {
            WifiConnectSuccessActivity1.actionActivity(this, mActionBarTitle);
        }else if(isPortal){
            WifiConnectSuccessActivity2.actionActivity(this, mActionBarTitle);
        }
        else {
            WifiConnectSuccessActivity.actionActivity(this, account, mActionBarTitle);
        }
        isFinished = true;
        finish();
    }

    @Override
    public void onCheckNetworkComplete(CheckNetworkRequest request, CheckNetworkRestResponse response) {
        verifyWifi();
    }

    @Override
    public void onCheckNetworkFailed(CheckNetworkRequest request, String errDesc) {
        verifyWifi();
    }
}
