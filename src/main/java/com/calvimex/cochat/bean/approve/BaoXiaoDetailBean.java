/*
 * Extends BaseApproveDetailBean with the fields of one reimbursement form. They are bound through
 * @SerializedName to the keys reimbursementName, amount, reason and reimbursementItems.
 */
package com.calvimex.cochat.bean.approve;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.collections.EmptyList;

public final class BaoXiaoDetailBean extends BaseApproveDetailBean {

    @SerializedName("reimbursementName")
    public String baoxiaoName = "";
    @SerializedName("amount")
    public Double baoxiaoAmount = -1.0;
    @SerializedName("reason")
    public String reason = "";
    @SerializedName("reimbursementItems")
    public List<BaoXiaoDetailListBean> baoxiaoDetail = EmptyList.INSTANCE;

    /**
     * Boxed Double that starts at -1.0; Gson keeps that starting value when the amount key is
     * missing from the JSON.
     */
    public final Double getBaoxiaoAmount() {
        return baoxiaoAmount;
    }

    /**
     * Defaults to Kotlin's read-only EmptyList, so a missing reimbursementItems key yields an
     * empty list that throws on add. Assign a new list through setBaoxiaoDetail instead of adding
     * to it.
     */
    public final List<BaoXiaoDetailListBean> getBaoxiaoDetail() {
        return baoxiaoDetail;
    }

    public final String getBaoxiaoName() {
        return baoxiaoName;
    }

    public final String getReason() {
        return reason;
    }

    public final void setBaoxiaoAmount(Double baoxiaoAmount) {
        this.baoxiaoAmount = baoxiaoAmount;
    }

    public final void setBaoxiaoDetail(List<BaoXiaoDetailListBean> baoxiaoDetail) {
        this.baoxiaoDetail = baoxiaoDetail;
    }

    public final void setBaoxiaoName(String baoxiaoName) {
        this.baoxiaoName = baoxiaoName;
    }

    public final void setReason(String reason) {
        this.reason = reason;
    }

}
