// Stand-in for the Baidu Map SDK's PoiDetailShareURLOption (not served by any registry): the place a share URL is for.
package com.baidu.mapapi.search.share;

public class PoiDetailShareURLOption {
    public String mUid;
}
