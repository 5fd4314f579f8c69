/*
 * Extends BaseApproveDetailBean with an overtime request: start and end time strings, a reason and
 * a numeric duration.
 */
package com.calvimex.cochat.bean.approve;

import com.google.gson.annotations.SerializedName;

public final class OtDetailBean extends BaseApproveDetailBean {

    @SerializedName("startTime")
    public String startTime = "";
    @SerializedName("endTime")
    public String endTime = "";
    @SerializedName("reason")
    public String reason = "";
    @SerializedName("duration")
    public double duration;

    /**
     * duration is a primitive double, so a missing key leaves it at 0.0 and an explicit JSON null
     * leaves it unchanged. It is not derived from startTime and endTime.
     */
    public final double getDuration() {
        return duration;
    }

    public final String getEndTime() {
        return endTime;
    }

    public final String getReason() {
        return reason;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final void setDuration(double duration) {
        this.duration = duration;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public final void setReason(String reason) {
        this.reason = reason;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

}
