/*
 * Gson model for approval config: approver and copy-to person lists plus the YongZhangTypeBean
 * options under appSealTypes.
 */
package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

data class YongZhangConfigBean(
    @SerializedName("approvers")
    var approvers: List<ApprovePersonBean>,
    @SerializedName("copyTos")
    var copyTos: List<ApprovePersonBean>,
    @SerializedName("appSealTypes")
    var appSealTypes: List<YongZhangTypeBean>
)
