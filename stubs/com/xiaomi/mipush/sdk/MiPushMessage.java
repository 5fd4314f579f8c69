// Stand-in for the Xiaomi push SDK's MiPushMessage (not served by any registry): a push message handed to receivers.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
}
