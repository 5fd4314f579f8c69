/*
 * Extends BaseApproveDetailBean with an activity budget request: name, description, start and end
 * times, a total budget, and its breakdown read from budgetDetails.
 */
package com.calvimex.cochat.bean.approve;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.collections.EmptyList;

public final class HuoDongJingFeiDetailBean extends BaseApproveDetailBean {

    @SerializedName("activityName")
    public String name = "";
    @SerializedName("description")
    public String desc = "";
    @SerializedName("startTime")
    public String startTime = "";
    @SerializedName("endTime")
    public String endTime = "";
    @SerializedName("budget")
    public Double amount = -1.0;
    @SerializedName("budgetDetails")
    public List<HuoDongJingFeiListBean> details = EmptyList.INSTANCE;

    /**
     * Holds the budget key as a boxed Double that starts at -1.0 and is kept when the key is
     * missing. The lines in details carry their own amounts as strings, and nothing here checks
     * that they add up to this total.
     */
    public final Double getAmount() {
        return amount;
    }

    public final String getDesc() {
        return desc;
    }

    /**
     * Starts as Kotlin's read-only EmptyList, so replace it with setDetails rather than adding to
     * it.
     */
    public final List<HuoDongJingFeiListBean> getDetails() {
        return details;
    }

    public final String getEndTime() {
        return endTime;
    }

    public final String getName() {
        return name;
    }

    public final String getStartTime() {
        return startTime;
    }

    public final void setAmount(Double amount) {
        this.amount = amount;
    }

    public final void setDesc(String desc) {
        this.desc = desc;
    }

    public final void setDetails(List<HuoDongJingFeiListBean> details) {
        this.details = details;
    }

    public final void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setStartTime(String startTime) {
        this.startTime = startTime;
    }

}
