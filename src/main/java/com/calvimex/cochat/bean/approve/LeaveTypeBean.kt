package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

/**
 * 请假类型
 * @param id 请假id
 * @param name leaveName
 * @param type leaveType
 */
data class LeaveTypeBean(

    @SerializedName("id")
    var id: Long,
    @SerializedName("leaveName")
    var name: String,
    @SerializedName("leaveType")
    var type: String

)
