// Stand-in for the Huawei push API class (not served by any registry)
package com.huawei.hms.support.api.push;

/**
 * Its presence tells the app that the push SDK is bundled; whether HMS is used still depends on the device's EMUI
 * version property.
 */
public final class HuaweiPush {
    private HuaweiPush() {
    }
}
