/*
 * Extends BaseApproveDetailBean with a vehicle request. Every field is a String starting as "",
 * bound to the keys carName, duration, place, startDate, endDate and reason.
 */
package com.calvimex.cochat.bean.approve;

import com.google.gson.annotations.SerializedName;

public final class YongCheDetailBean extends BaseApproveDetailBean {

    @SerializedName("carName")
    public String carName = "";
    @SerializedName("duration")
    public String duration = "";
    @SerializedName("place")
    public String destination = "";
    @SerializedName("startDate")
    public String startTime = "";
    @SerializedName("endDate")
    public String endTime = "";
    @SerializedName("reason")
    public String reason = "";

    public final String getCarName() {
        return carName;
    }

    /**
     * Read from the place key.
     */
    public final String getDestination() {
        return destination;
    }

    /**
     * Here duration is text, unlike the double duration of OtDetailBean and OutDetailBean, so
     * callers must parse it themselves before computing with it.
     */
    public final String getDuration() {
        return duration;
    }

    public final String getEndTime() {
        return endTime;
    }

    public final String getReason() {
        return reason;
    }

    /**
     * startTime and endTime come from the startDate and endDate keys, and the getters return the
     * raw strings.
     */
    public final String getStartTime() {
        return startTime;
    }

    public final void setCarName(String carName) {
        this.carName = carName;
    }

    public final void setDestination(String destination) {
        this.destination = destination;
    }

    public final void setDuration(String duration) {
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
