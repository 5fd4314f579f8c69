// Stand-in for the Baidu Map SDK's internal service URL table (not served by any registry).
package com.baidu.platform.domain;

public class c {
    private final String shareUrlService;

    public c(String shareUrlService) {
        this.shareUrlService = shareUrlService;
    }

    /** The URL of the share-URL service. */
    public String p() {
        return shareUrlService;
    }
}
