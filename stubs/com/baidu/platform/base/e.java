// Stand-in for an internal Baidu Map SDK request base class (not served by any registry)
package com.baidu.platform.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The query parameters and flags of a search request, and the service URL that each request names.
 */
public abstract class e {
    protected final a a = new a();
    protected boolean needsSign = true;
    protected boolean needsCoordinates = true;

    /** Whether the request carries the map's coordinate type. */
    public void a(boolean needsCoordinates) {
        this.needsCoordinates = needsCoordinates;
    }

    /** Whether the request is signed. */
    public void b(boolean needsSign) {
        this.needsSign = needsSign;
    }

    /** The service URL this request goes to, taken from the URL table. */
    public abstract String a(com.baidu.platform.domain.c domain);

    /** Query parameters in insertion order. */
    public static class a {
        public final Map<String, String> params = new LinkedHashMap<>();

        public void a(String key, String value) {
            params.put(key, value);
        }
    }
}
