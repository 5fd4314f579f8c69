/*
 * Extends BaseApproveDetailBean with an expense form. expenseName feeds feiYongType, usedDate
 * feeds feiYongTime and amount feeds feiYongAmount, alongside reason, note and attached
 * readmeFiles.
 */
package com.calvimex.cochat.bean.approve;

import com.calvimex.cochat.bean.UploadAttachmentBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.collections.EmptyList;

public final class FeiYongDetailBean extends BaseApproveDetailBean {

    @SerializedName("expenseName")
    public String feiYongType = "";
    @SerializedName("usedDate")
    public String feiYongTime = "";
    @SerializedName("amount")
    public String feiYongAmount = "";
    @SerializedName("reason")
    public String reason = "";
    @SerializedName("note")
    public String note = "";
    @SerializedName("readmeFiles")
    public List<UploadAttachmentBean> readmeFiles = EmptyList.INSTANCE;

    /**
     * The amount arrives as a String rather than a number and stays "" when the key is absent, so
     * any arithmetic needs the caller to parse it first.
     */
    public final String getFeiYongAmount() {
        return feiYongAmount;
    }

    /**
     * Keeps the usedDate text exactly as received.
     */
    public final String getFeiYongTime() {
        return feiYongTime;
    }

    public final String getFeiYongType() {
        return feiYongType;
    }

    public final String getNote() {
        return note;
    }

    /**
     * Defaults to Kotlin's read-only EmptyList. A missing readmeFiles key leaves that list in
     * place, and adding to it throws UnsupportedOperationException.
     */
    public final List<UploadAttachmentBean> getReadmeFiles() {
        return readmeFiles;
    }

    public final String getReason() {
        return reason;
    }

    public final void setFeiYongAmount(String feiYongAmount) {
        this.feiYongAmount = feiYongAmount;
    }

    public final void setFeiYongTime(String feiYongTime) {
        this.feiYongTime = feiYongTime;
    }

    public final void setFeiYongType(String feiYongType) {
        this.feiYongType = feiYongType;
    }

    public final void setNote(String note) {
        this.note = note;
    }

    public final void setReadmeFiles(List<UploadAttachmentBean> readmeFiles) {
        this.readmeFiles = readmeFiles;
    }

    public final void setReason(String reason) {
        this.reason = reason;
    }

}
