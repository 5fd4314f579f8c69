/*
 * Holds one approval request's summary, filled by Gson from the JSON keys named in each
 * @SerializedName, with companion constants for its type and status codes. The approval type
 * arrives as a String, while approveStatus is an Int that compares directly with the status
 * constants. No property has a default value, so Kotlin code that builds one must pass every
 * field.
 */
package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

/**
 * 审批状态
 */
data class ApproveStateBean(
    @SerializedName("id")
    var id: Long,
    @SerializedName("applyUserId")
    var applyUserId: Long,
    @SerializedName("applyUserName")
    var applyUserName: String,
    @SerializedName("approveId")
    var approveId: Long,
    @SerializedName("approveName")
    var approveName: String,
    @SerializedName("approveStatus")
    var approveStatus: Int,
    @SerializedName("approveType")// 审批类型：1 请假 ,2报销,3出差,4加班,5用章
    var approveType: String,
    @SerializedName("approveUserIds")
    var approveUserIds: String,
    @SerializedName("businessId")
    var businessId: Long,
    @SerializedName("content1")
    var content1: String,
    @SerializedName("content2")
    var content2: String,
    @SerializedName("content3")
    var content3: String,
    @SerializedName("copyUserIds")
    var copyUserIds: String,
    @SerializedName("createTime")
    var createTime: String
) {
    /**
     * The TYPE_ constants are Long but approveType is a String, so a check must convert one side;
     * for example, "3".toLong() equals TYPE_CHUCHAI. The status codes carry the outcome in
     * approveStatus itself: 1 means still in progress, 99 passed, -99 rejected and -98 canceled.
     */
    companion object {
        /**
         * 审批类型 - 请假
         */
        const val TYPE_QINGJIA = 1L

        /**
         * 审批类型 - 报销
         */
        const val TYPE_BAOXIAO = 2L

        /**
         * 审批类型 - 出差
         */
        const val TYPE_CHUCHAI = 3L

        /**
         * 审批类型 - 加班
         */
        const val TYPE_JIABAN = 4L

        /**
         * 审批类型 - 用章
         */
        const val TYPE_YONGZHANG = 5L

        /**
         * 审批类型 - 用车
         */
        const val TYPE_YONGCHE = 6L

        /**
         * 审批类型 - 采购
         */
        const val TYPE_CAIGOU = 7L

        /**
         * 审批类型 - 外勤
         */
        const val TYPE_WAIQIN = 8L

        /**
         * 审批类型 - 活动经费
         */
        const val TYPE_HUODONGJINGFEI = 9L

        /**
         * 审批类型 - 补打卡
         */
        const val TYPE_BUDAKA = 10L

        /**
         * 审批类型 - 费用
         */
        const val TYPE_FEIYONG = 11L

        /**
         * 审批状态 - 处理中
         */
        const val STATUS_PROCESSING = 1

        /**
         * 审批状态 - 已通过
         */
        const val STATUS_PASS = 99

        /**
         * 审批状态 - 已驳回
         */
        const val STATUS_REJECT = -99

        /**
         * 审批状态 - 已取消
         */
        const val STATUS_CANCELED = -98
    }

}
