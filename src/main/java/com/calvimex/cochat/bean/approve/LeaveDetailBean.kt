package com.calvimex.cochat.bean.approve

import com.calvimex.cochat.bean.UploadAttachmentBean
import com.google.gson.annotations.SerializedName

/**
 *@description:请假
 */
class LeaveDetailBean : BaseApproveDetailBean() {
    /**
     * 时长
     */
    @SerializedName("duration")
    var duration: Double = 0.0

    /**
     * 结束时间
     */
    @SerializedName("endTime")
    var endTime: String? = ""

    /**
     * 请假名称
     */
    @SerializedName("leaveName")
    var leaveName: String = ""

    /**
     * 附件文件：readmeFiles
     */
    @SerializedName("readmeFiles")
    var readmeFiles: List<UploadAttachmentBean>? = listOf()

    /**
     * 原因/备注
     */
    @SerializedName("reason")
    var reason: String? = ""

    /**
     * 开始时间
     */
    @SerializedName("startTime")
    var startTime: String? = ""

}
