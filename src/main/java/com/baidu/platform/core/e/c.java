/*
 * Builds a POI detail share address once, at construction, from the option's uid, a fixed query
 * tail and the phone info string, and stores it under the key "url" on the inherited member a.
 */
package com.baidu.platform.core.e;

import com.baidu.mapapi.http.HttpClient;
import com.baidu.mapapi.search.share.PoiDetailShareURLOption;

public class c extends com.baidu.platform.base.e {
    public c(PoiDetailShareURLOption option) {
        this.a(option);
    }

    // Builds the POI detail share URL from the POI uid and the phone info
    private void a(PoiDetailShareURLOption option) {
        StringBuilder url = new StringBuilder();
        url.append("http://wapmap.baidu.com/s?tn=Detail&pid=");
        url.append(option.mUid);
        url.append("&smsf=3");
        url.append(HttpClient.getPhoneInfo());
        this.a.a("url", url.toString());
        this.b(false);
        this.a(false);
    }

    @Override
    public String a(com.baidu.platform.domain.c domain) {
        // The result comes straight from the domain object's p() and does not depend on the
        // option.
        return domain.p();
    }
}
