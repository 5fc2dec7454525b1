// Stand-in for the carrier Wi-Fi account SDK (not served by any registry).
package cn.eshore.wifisdk;

public interface WifiSDKResultListener {

    void onResult(boolean success, String result);
}
