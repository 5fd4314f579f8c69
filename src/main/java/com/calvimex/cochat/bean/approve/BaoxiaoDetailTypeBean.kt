package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

//报销名称的类型实体类
data class BaoxiaoDetailTypeBean(
    @SerializedName("id") var id: Long,
    @SerializedName("reimbursementExpenseName") var name: String,
    @SerializedName("reimbursementExpenseType") var type: Int
)
