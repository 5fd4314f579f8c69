/*
 * Extends BaseApproveDetailBean with a purchase form: a reason, the expected delivery date as a
 * raw string in time, the purchase items and the attachments read from readmeFiles.
 */
package com.calvimex.cochat.bean.approve;

import com.calvimex.cochat.bean.UploadAttachmentBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.collections.EmptyList;

public final class CaiGouDetailBean extends BaseApproveDetailBean {

    @SerializedName("reason")
    public String reason = "";
    @SerializedName("expectDeliveryDate")
    public String time = "";
    @SerializedName("purchaseItems")
    public List<CaiGouListBean> details = EmptyList.INSTANCE;
    @SerializedName("readmeFiles")
    public List<UploadAttachmentBean> attachements = EmptyList.INSTANCE;

    /**
     * Both lists start as Kotlin's read-only EmptyList. When purchaseItems or readmeFiles is
     * absent, the getters return that empty list, which throws on add, so replace it with a
     * setter.
     */
    public final List<UploadAttachmentBean> getAttachements() {
        return attachements;
    }

    public final List<CaiGouListBean> getDetails() {
        return details;
    }

    public final String getReason() {
        return reason;
    }

    /**
     * time holds the expectDeliveryDate text unparsed and is "" when that key is absent.
     */
    public final String getTime() {
        return time;
    }

    public final void setAttachements(List<UploadAttachmentBean> attachements) {
        this.attachements = attachements;
    }

    public final void setDetails(List<CaiGouListBean> details) {
        this.details = details;
    }

    public final void setReason(String reason) {
        this.reason = reason;
    }

    public final void setTime(String time) {
        this.time = time;
    }

}
