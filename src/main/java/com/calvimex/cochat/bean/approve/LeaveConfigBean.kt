/*
 * Holds the leave approval setup Gson reads from JSON: the approvers, the copyTos people and the
 * leaveTypes offered, each as a list of beans.
 */
package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

data class LeaveConfigBean(
    /**
     * 审批人
     */
    @SerializedName("approvers")
    var approvers: List<ApprovePersonBean>,

    /**
     * 抄送人
     */
    @SerializedName("copyTos")
    var copyTos: List<ApprovePersonBean>,

    /**
     * 请假类型
     */
    @SerializedName("leaveTypes")
    var leaveTypes: List<LeaveTypeBean>
)
