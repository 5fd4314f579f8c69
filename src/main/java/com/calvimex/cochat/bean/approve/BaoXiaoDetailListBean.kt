/*
 * Maps one reimbursement expense line from JSON via Gson; keys absent from the JSON keep the -1 or
 * empty defaults.
 */
package com.calvimex.cochat.bean.approve

import com.calvimex.cochat.bean.UploadAttachmentBean
import com.google.gson.annotations.SerializedName

class BaoXiaoDetailListBean {

    @SerializedName("id")
    var id: Long = -1L

    @SerializedName("reimbursementExpenseName")
    var name: String? = ""

    /**
     * Here usedTime arrives as a String, unlike the Long used in BaoXiaoListBean.
     */
    @SerializedName("usedTime")
    var time: String? = ""

    @SerializedName("amount")
    var amount: Double? = -1.0

    @SerializedName("reason")
    var note: String? = ""

    @SerializedName("readmeFiles")     //附件
    var attachements: List<UploadAttachmentBean?> = emptyList()
}
