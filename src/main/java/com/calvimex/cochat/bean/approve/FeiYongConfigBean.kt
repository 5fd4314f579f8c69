package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

/**
 * @description:报销审批配置bean
 */
data class FeiYongConfigBean(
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
     * 报销类型
     */
    @SerializedName("appExpenseTypes")
    var feiYongTypes: List<FeiYongTypeBean>


)
