// Stand-in for the Baidu Map SDK's HttpClient (not served by any registry): the phone-info query part of SDK request URLs.
package com.baidu.mapapi.http;

import android.net.Uri;
import android.os.Build;

public class HttpClient {
    /** Query parameters describing the device, each starting with '&'. */
    public static String getPhoneInfo() {
        return "&os=android&sv=" + Build.VERSION.SDK_INT + "&mb=" + Uri.encode(String.valueOf(Build.MODEL));
    }
}
