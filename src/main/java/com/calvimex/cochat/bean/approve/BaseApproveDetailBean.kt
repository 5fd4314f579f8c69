/*
 * Shared fields of an approval detail record; subclasses such as BudakaDetailBean add their own
 * Gson-mapped fields, and Gson fills these inherited ones too.
 */
package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

//审批详情基类
open class BaseApproveDetailBean {
    @SerializedName("id")
    var id: Long = -1L

    @SerializedName("uid")
    var userId: Long = -1L

    @SerializedName("approveNo")
    var approveNo: String? = ""

    @SerializedName("name")
    var userName: String = ""

    @SerializedName("img")
    var avatar: String = ""

    @SerializedName("belongDept")
    var belongDept: String? = ""

    /**
     * Approvers carry per-person state, while copy recipients use the plainer ApprovePersonBean.
     */
    @SerializedName("approvers")
    var approvers: List<ApprovePersonStateBean> = emptyList()

    @SerializedName("copyTos")
    var copyTos: List<ApprovePersonBean> = emptyList()

    @SerializedName("appApprovalNoteVos")    //审批流程信息备注列表
    var approveNotes: List<ApproveNoteBean> = emptyList()
}
