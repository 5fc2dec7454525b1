// Stand-in for the carrier Wi-Fi account SDK (not served by any registry): keeps the accounts in memory for the process (no
// network) and answers through the listener on the main thread with JSON {"code":...}; "0" = done, "1" = refused.
package cn.eshore.wifisdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WifiSDK {

    private static final Map<String, String> passwords = new HashMap<>();
    private static final Set<String> online = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());

    public WifiSDK(Context context, String appKey, String appSecret) {
        // the app key and secret are not checked here
    }

    // an empty password asks the service for one; an account registered before keeps its password
    public void register(String account, String password, String type, WifiSDKResultListener listener) {
        String result;
        synchronized (passwords) {
            if (!passwords.containsKey(account)) {
                passwords.put(account, password == null || password.isEmpty()
                        ? String.valueOf(100000 + new SecureRandom().nextInt(900000)) : password);
            }
            result = "{\"code\":\"0\",\"password\":" + JSONObject.quote(passwords.get(account)) + "}";
        }
        answer(listener, true, result);
    }

    public void login(String account, String password, String type, WifiSDKResultListener listener) {
        boolean ok;
        synchronized (passwords) {
            ok = password != null && password.equals(passwords.get(account));
            if (ok) {
                online.add(account);
            }
        }
        answer(listener, ok, ok ? "{\"code\":\"0\"}" : "{\"code\":\"1\"}");
    }

    public void logout(String account, WifiSDKResultListener listener) {
        boolean ok;
        synchronized (passwords) {
            ok = online.remove(account);
        }
        answer(listener, ok, ok ? "{\"code\":\"0\"}" : "{\"code\":\"1\"}");
    }

    private void answer(final WifiSDKResultListener listener, final boolean success, final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(success, result);
            }
        });
    }
}
