package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

/**
 * @description:用车配置bean
 */
data class YongCheConfigBean(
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
     * 用车类型
     */
    @SerializedName("appCarTypes")
    var carTypes: List<YongCheTypeBean>

)
