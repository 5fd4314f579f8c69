/*
 * Approval setup read by Gson as two ApprovePersonBean lists, approvers and copyTos.
 */
package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

data class ApproveConfigBean(
    @SerializedName("approvers")
    var approvers: List<ApprovePersonBean>,

    @SerializedName("copyTos")
    var copyTos: List<ApprovePersonBean>
)
