/*
 * Extends BaseApproveDetailBean with an outing request: start and end times, reason, address,
 * attached readmeFiles and a numeric duration, each read from the JSON key of the same name.
 */
package com.calvimex.cochat.bean.approve;

import com.calvimex.cochat.bean.UploadAttachmentBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.collections.EmptyList;

public final class OutDetailBean extends BaseApproveDetailBean {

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
    @SerializedName("duration")
    public double duration;

    public final String getAddress() {
        return address;
    }

    /**
     * Primitive double with no starting value, so it reads 0.0 when duration is absent. Nothing
     * here computes it from the two time strings.
     */
    public final double getDuration() {
        return duration;
    }

    public final String getEndTime() {
        return endTime;
    }

    /**
     * Starts as Kotlin's read-only EmptyList. When readmeFiles is absent the getter returns that
     * list, which throws on add, so assign a new list with setReadmeFiles.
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

    public final void setDuration(double duration) {
        this.duration = duration;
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
