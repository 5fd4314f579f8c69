/*
 * Adds make-up status, reason, time and image attachments to the inherited approval detail fields,
 * all read by Gson.
 */
package com.calvimex.cochat.bean.approve

import com.calvimex.cochat.bean.UploadAttachmentBean
import com.google.gson.annotations.SerializedName

class BudakaDetailBean : BaseApproveDetailBean() {
    /**
     * The -1 default stays when the key is absent, matching none of the STATUS_* values 1 to 4.
     */
    @SerializedName("recordStatus")
    var recordStatus: Int = -1   //补卡状态，取值见 STATUS_* 常量

    @SerializedName("readmeFiles")
    var readmeFiles: List<UploadAttachmentBean>? = emptyList()   //补卡的图片

    @SerializedName("reason")
    var reason: String? = ""   //申请理由

    @SerializedName("makeupTime")
    var makeupTime: String? = ""   //补卡时间

    companion object {
        const val STATUS_QUEKA_ON = 1
        const val STATUS_QUEKA_OFF = 2
        const val STATUS_LATE = 3
        const val STATUS_TOO_EARLY = 4
    }
}
