package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

//获取审批报销申请表单配置的实体类
data class BaoxiaoConfigBean(
    @SerializedName("approvers") var approvers: List<ApprovePersonBean>,   //审批人列表
    @SerializedName("copyTos") var copyTos: List<ApprovePersonBean>,   //抄送人列表
    @SerializedName("appReimbursementTypes") var baoxiaoTypes: List<BaoxiaoTypeBean>,    //报销类型列表
    @SerializedName("reimbursementExpenseTypes") var baoxiaoDetailTypes: List<BaoxiaoDetailTypeBean>   //报销名称列表
)
