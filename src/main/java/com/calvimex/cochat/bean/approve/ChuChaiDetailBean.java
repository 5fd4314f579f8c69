/*
 * Extends BaseApproveDetailBean with a trip request: start and end time, reason, address and
 * attached files, each read from the JSON key of the same name.
 */
package com.calvimex.cochat.bean.approve;

import com.calvimex.cochat.bean.UploadAttachmentBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.collections.EmptyList;

public final class ChuChaiDetailBean extends BaseApproveDetailBean {

    @SerializedName("startTime")
    public String startTime = "";
    @SerializedName("endTime")
    public String endTime = "";
    @SerializedName("reason")
    public String reason = "";
    @SerializedName("address")
    public String address = "";
    @SerializedName("readmeFiles")
    public List<UploadAttachmentBean> readmeFiles = EmptyList.INSTANCE;

    public final String getAddress() {
        return address;
    }

    /**
     * startTime and endTime keep the raw JSON strings; nothing here parses them or checks that the
     * end comes after the start.
     */
    public final String getEndTime() {
        return endTime;
    }

    /**
     * Starts as Kotlin's read-only EmptyList, so a missing readmeFiles key gives an empty list
     * that cannot be added to; use setReadmeFiles to replace it.
     */
    public final List<UploadAttachmentBean> getReadmeFiles() {
        return readmeFiles;
    }

    public final String getReason() {
        return reason;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public final void setReadmeFiles(List<UploadAttachmentBean> readmeFiles) {
        this.readmeFiles = readmeFiles;
    }

    public final void setReason(String reason) {
        this.reason = reason;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

}
