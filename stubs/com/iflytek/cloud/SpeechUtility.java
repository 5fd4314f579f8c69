// Stand-in for the iFlytek speech SDK's SpeechUtility (not served by any registry)
package com.iflytek.cloud;

import android.content.Context;

/**
 * The SDK's one-time set-up, which SpeechRecognizer.createRecognizer needs first.
 */
public class SpeechUtility {
    private static SpeechUtility utility;
    final Context context;
    final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context.getApplicationContext();
        this.params = params;
    }

    /** params is "key=value,..." such as "appid=..."; the stand-in talks to no service, so it is only kept. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility(context, params);
        }
        return utility;
    }

    static synchronized SpeechUtility getUtility() {
        return utility;
    }
}
