// Stand-in for the Huawei HMS agent's ConnectHandler (not served by any registry).
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
