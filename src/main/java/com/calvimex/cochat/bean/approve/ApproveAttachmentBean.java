/*
 * Pairs an ossId with a url, both starting as empty strings so the getters return "" until set.
 */
package com.calvimex.cochat.bean.approve;

public final class ApproveAttachmentBean {//审批附件

    public String ossId = "", url = "";

    public final String getOssId() {
        return ossId;
    }

    public final String getUrl() {
        return url;
    }

    public final void setOssId(String ossId) {
        this.ossId = ossId;
    }

    public final void setUrl(String url) {
        this.url = url;
    }

}
