// Stand-in for the Huawei HMS push agent (not served by any registry).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {

    void onConnect(int rst);
}
