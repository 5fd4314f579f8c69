package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

//报销类型的实体类
data class BaoxiaoTypeBean(
    @SerializedName("id") var id: Long,
    @SerializedName("reimbursementName") var name: String,
    @SerializedName("reimbursementType") var type: Int
)
