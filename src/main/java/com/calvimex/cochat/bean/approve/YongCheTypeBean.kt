package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

/**
 * @description:用车类型bean
 * @param id 用车id
 * @param name carName
 * @param type carType
 */
data class YongCheTypeBean(
    @SerializedName("id")
    var id: Long,
    @SerializedName("carName")
    var name: String,
    @SerializedName("carType")
    var type: Int

)
