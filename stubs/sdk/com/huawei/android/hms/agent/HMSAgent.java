// Stand-in for the Huawei HMS push agent (not served by any registry; the app uses it only on EMUI): there is no HMS here, so
// nothing connects and no handler is called.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {

    public static void init(Application application, Activity activity) {
    }

    public static void connect(Activity activity, ConnectHandler handler) {
    }

    public static final class Push {

        public static void getToken(GetTokenHandler handler) {
        }

        public static void getPushState() {
        }

        public static void queryAgreement() {
        }
    }
}
