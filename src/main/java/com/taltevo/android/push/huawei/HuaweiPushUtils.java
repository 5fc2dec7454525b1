/*
 * Gathers the Huawei HMS push setup steps behind static helpers. isPushEnable decides whether this
 * build and device should use Huawei push by ANDing three checks, so any one false result makes
 * the whole result false. Callers run init with the application and an activity, then connect.
 * Once HMSAgent calls back from connect, the handler requests a push token.
 */
package com.taltevo.android.push.huawei;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.tools.OSUtils;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.TokenResult;

public class HuaweiPushUtils {
    // 检查是否开启了华为推送
    public static boolean isPushEnable() {
        boolean pushEnable = false;

        // 有配置 huawei appid
        int clientAppId = 0;
        try {
            ApplicationInfo ai = TaltevoApp.getContext().getPackageManager().getApplicationInfo(
                    TaltevoApp.getContext().getPackageName(), PackageManager.GET_META_DATA);
            // A missing key gives 0; if the package lookup throws, clientAppId also stays 0, so
            // both cases read as not configured.
            clientAppId = ai.metaData.getInt("com.huawei.hms.client.appid", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        pushEnable = clientAppId != 0;

        // 是华为机器
        pushEnable = pushEnable && OSUtils.isEMUI();

        // API 版本不低于 9
        pushEnable = pushEnable && (OSUtils.getApiLevel() >= 9);

        return pushEnable;
    }

    public static void init(Application application, Activity activity){
        HMSAgent.init(application, activity);
    }

    public static void connect(Activity activity){
        HMSAgent.connect(activity, new ConnectHandler() {

            @Override
            public void onConnect(int rst) {
                // 获取token
                getToken();
            }
        });
    }

    private static void getToken(){
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode, TokenResult tokenResult) {
            }

        });
    }

    private void getPushStatus(){
        HMSAgent.Push.getPushState();
    }

    private void showAgreement(){
        HMSAgent.Push.queryAgreement();
    }

}
