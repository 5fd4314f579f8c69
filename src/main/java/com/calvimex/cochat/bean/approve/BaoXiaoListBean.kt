/*
 * Gson model for one expense row of the reimbursement form, where id carries the expense type id
 * and usedTime is a Long.
 */
package com.calvimex.cochat.bean.approve

import com.calvimex.cochat.bean.UploadAttachmentBean
import com.google.gson.annotations.SerializedName

//表单中报销明细列表的实体类
class BaoXiaoListBean {
    @SerializedName("reimbursementExpenseTypeId")
    var id: Long = -1L

    @SerializedName("usedTime")
    var time: Long? = -1L

    @SerializedName("expenseAmount")
    var amount: Double? = -1.0

    @SerializedName("note")
    var note: String? = ""

    /**
     * Starts as an empty mutable list, so callers can append attachments without a null check.
     */
    @SerializedName("readmeFiles")   //报销详情附件列表
    var attachements: MutableList<UploadAttachmentBean> = mutableListOf()
}
