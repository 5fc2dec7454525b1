package com.taltevo.android.build;

import android.content.Context;

/**
 * Server addresses of this build. prefix is the path of the API under the server base
 * (serverBase + prefix + "/user/logon"); zlPayStyle and zlPayRecord are paths under the pay
 * server.
 */
public class BuildConfigs {
    public final String server = "https://core.app.example";
    public final String testServer = "https://core.app.example";
    public final String betaServer = "https://core.app.example";
    public final String prefix = "/evh";
    public final String zlPay = "https://pay.app.example/EDS_PAY";
    public final String zlPayTest = "https://pay.app.example/EDS_PAY";
    public final String zlPayBeta = "https://pay.app.example/EDS_PAY";
    public final String zlPayStyle = "/pay/listPayStyles";
    public final String zlPayRecord = "/pay/createPayRecord";

    private static BuildConfigs sInstance;

    public static synchronized BuildConfigs getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BuildConfigs();
        }
        return sInstance;
    }
}
