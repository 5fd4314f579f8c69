package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

/**
 * 审批单人状态信息
 */
data class ApprovePersonStateBean(
    @SerializedName("id")
    var id: Long = -1L,
    @SerializedName("name")
    var name: String? = "",
    @SerializedName("img")
    var avatar: String? = "",
    @SerializedName("approveTime")
    var approveTime: Long?, //审批时间
    @SerializedName("state")
    var state: Int, //审批状态  0 未到 1 处理中 99 已结束
    @SerializedName("note")
    var note: String?,
    @SerializedName("result")
    var result: String    //结果  0 已取消，1 同意，9 拒绝
) {
    /**
     * State codes are Int and match the Int state field. Result codes are strings, because result
     * is a String, so "1" must be compared as text. Comparing it with the Int 1 never matches.
     */
    companion object {

        /**
         * 审批状态 - 等待中(未到)
         */
        const val STATUS_WAIT = 0

        /**
         * 审批状态 - 审批中
         */
        const val STATUS_PROCESSING = 1

        /**
         * 审批状态 - 已完成
         */
        const val STATUS_FINISH = 99

        /**
         * 结果 - 已取消
         */
        const val RESULT_CANCELED = "0"

        /**
         * 结果 - 已通过
         */
        const val RESULT_PASS = "1"

        /**
         * 结果 - 已驳回
         */
        const val RESULT_REJECT = "9"
    }

}
