/*
 * Signs a device in and out of a Wi-Fi captive portal over HTTP. The constructor builds one
 * encrypted userinfo token from fixed credentials and a millisecond timestamp, reads the LAN IP,
 * and starts an asynchronous public-IP lookup that fills userPublicIp later. login and logout each
 * append these values to a portal URL, send a GET on OkHttp's worker threads, and hand the trimmed
 * body or a network-error JSON string to the listener on the main thread through the shared
 * Handler. Because the token is built only once, every call on one instance reuses the same
 * timestamp.
 */
package com.taltevo.android.plugin.wifi;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import cn.eshore.wifisdk.WifiSDKResultListener;

import com.taltevo.android.developer.ELog;
import com.taltevo.android.tools.NetHelper;
import com.taltevo.android.tools.Utils;

import java.io.IOException;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PortalSDK {
    private static final String TAG = PortalSDK.class.getSimpleName();

    /**
     * 加密算法
     */
    public static final String ALGORITHM_DES = "DES/ECB/PKCS5Padding";

    /**
     *@param encryptString 待加密的字符串
     *@param encryptKey 密钥
     *@return 加密后字符串
     */
    public static String encryptDES(String encryptString, String encryptKey) throws Exception {
        SecretKeySpec key = new SecretKeySpec(encryptKey.getBytes(), "DES");
        Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The plaintext is converted to bytes as GBK before encryption. With PKCS5 padding, a
        // 20-byte input pads to 24 encrypted bytes, which become 32 Base64 characters; a 24-byte
        // input gains a full extra block and becomes 32 bytes, or 44 characters.
        byte[] encryptedData = cipher.doFinal(encryptString.getBytes("GBK"));

        // Base64 output is ASCII, so decoding it as GBK gives the same characters.
        return new String(Base64.encode(encryptedData, Base64.NO_WRAP), "GBK");//NO_WRAP,去掉base64后面的换行符
    }

    // 认证地址
    private static final String HOST_URL = "http://10.8.0.15";

    // 端口
    private static final String PORT = "8080";

    // 用户名
    private static final String username = "<USERNAME>";

    // 密码
    private static final String password = "<PASSWORD>";

    // 用于加密的key
    private static final String DES_KEY = "<DES_KEY>";

    private String userinfo, userip, userPublicIp;

    /**
     * Set once in the constructor and sent inside the encrypted token on every request.
     */
    private long timestamp;

    private String language;

    private OkHttpClient okHttpClient;

    private Context context;

    public PortalSDK(Context context) {
        this.context = context;
        // Bound to the main looper so that listener results reach the UI thread; onFail and
        // onSuccess depend on it.
        handler = new Handler(context.getMainLooper());
        // 不让重定向
        okHttpClient = new OkHttpClient.Builder().followRedirects(false).build();
        // 用户名,密码base64处理
        byte[] usernameBase64 = Base64.encode(username.getBytes(), Base64.NO_WRAP);
        byte[] passwordBase64 = Base64.encode(password.getBytes(), Base64.NO_WRAP);
        timestamp = System.currentTimeMillis();
        try {
            // The plaintext has the form "username=<base64>,password=<base64>,timestamp=<ms>".
            // URL-encoding the result turns Base64's '+', '/' and '=' into %2B, %2F and %3D, so
            // login and logout can append it as it is.
            userinfo = URLEncoder.encode(encryptDES(
                    "username=" + new String(usernameBase64, "GBK") + ",password=" + new String(passwordBase64, "GBK") + ",timestamp="
                            + timestamp, DES_KEY), "GBK");
        } catch (Exception e) {
            // On any failure userinfo stays null, and string concatenation then sends the literal
            // text "null" as the token.
            e.printStackTrace();
        }
        // 本机局域网IP
        userip = NetHelper.getIpAddress(context);
        language = "Chinese";

        // The lookup is asynchronous, so a login made right after construction may go out without
        // userPublicIp.
        getNetIp();
    }

    public void login(final WifiSDKResultListener listener) {
        String url = HOST_URL + ":" + PORT + "/portal/entrance/http_index.jsp?userinfo=" + userinfo + "&language=" + language;
        // Each IP parameter is added only when Utils.isNullString does not flag it.
        if (!Utils.isNullString(userip)) {
            url += ("&userip=" + userip);
        }
        if (!Utils.isNullString(userPublicIp)) {
            url += ("&userPublicIp=" + userPublicIp);
        }
        ELog.d("aaa", "login url: " + url);

        // Calling removeHeader before addHeader leaves exactly one User-Agent value instead of
        // adding a second one.
        Request request = new Request.Builder().url(url).addHeader("Accept", "text/plain")
                .addHeader("Accept-Language", "zh-cn,en-us;q=0.5").removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.103 Safari/537.36").build();
        ELog.d("aaa", request.headers().toString());
        // OkHttp calls back off the main thread, so both outcomes go through onFail or onSuccess
        // to reach the UI thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ELog.d(TAG, e.getLocalizedMessage() + "," + e.getMessage());
                // Every IOException, timeouts included, is reported as false with the fixed code
                // -3.
                onFail(listener, "{\"code\":\"-3\",\"msg\": \"网络错误\"}");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ELog.d("aaa", response.headers().toString() + "," + response.code() + "," + response.message());
                // Redirects are disabled and the status is not checked, so a 3xx or error response
                // still counts as success, with its trimmed body passed on.
                String result = response.body().string().trim();
                onSuccess(listener, result);
            }
        });
    }

    /**
     * Same request as login; only the path differs.
     */
    public void logout(final WifiSDKResultListener listener) {
        String url = HOST_URL + ":" + PORT + "/portal/entrance/http_logout.jsp?userinfo=" + userinfo + "&language=" + language;
        if (!Utils.isNullString(userip)) {
            url += ("&userip=" + userip);
        }
        if (!Utils.isNullString(userPublicIp)) {
            url += ("&userPublicIp=" + userPublicIp);
        }
        ELog.d("aaa", "logout url: " + url);

        Request request = new Request.Builder().url(url).addHeader("Accept", "text/plain")
                .addHeader("Accept-Language", "zh-cn,en-us;q=0.5").removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2062.103 Safari/537.36").build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ELog.d(TAG, e.getLocalizedMessage() + "," + e.getMessage());
                onFail(listener, "{\"code\":\"-3\",\"msg\": \"网络错误\"}");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ELog.d("aaa", response.headers().toString() + "," + response.code() + "," + response.message() + "," + response.body().toString());
                String result = response.body().string().trim();
                onSuccess(listener, result);
            }
        });
    }

    private Handler handler;

    private void runInUIThread(Runnable r) {
        // Queues the runnable on the main looper, so the listener runs after the work already in
        // that queue.
        handler.post(r);
    }

    private void onFail(final WifiSDKResultListener listener, final String msg) {
        runInUIThread(new Runnable() {
            public void run() {
                listener.onResult(false, msg);
            }
        });
    }

    private void onSuccess(final WifiSDKResultListener listener, final String msg) {
        runInUIThread(new Runnable() {
            public void run() {
                listener.onResult(true, msg);
            }
        });
    }

    // 获取本机公网IP地址
    public void getNetIp() {
        try {
            String url = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";

            Request request = new Request.Builder().url(url)
                    .removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.7 Safari/537.36").build();
            // On failure userPublicIp keeps its previous value, which is null on first use, and
            // the URLs then leave the parameter out.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // getString throws JSONException when "code" is missing; the catch below
                        // then leaves userPublicIp unchanged.
                        if (jsonObject.getString("code").equals("0")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // optString gives an empty string when "ip" is absent.
                            userPublicIp = data.optString("ip");
                            ELog.d("aaa", "" + userPublicIp);
                        } else {
                            userPublicIp = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Reached only for exceptions thrown while building or enqueuing the request, not for
            // failures of the call itself.
            userPublicIp = "";
        }
    }
}
