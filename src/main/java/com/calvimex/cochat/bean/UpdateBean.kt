package com.calvimex.cochat.bean

import com.google.gson.annotations.SerializedName

/**
 * @Description 版本更新
 */
data class UpdateBean(
    @SerializedName("content")
    var updateDesc: String,
    @SerializedName("downloadUrl")
    var url: String,
    @SerializedName("fileLength")
    var size: Long,
    @SerializedName("isForce")
    var isForceUpdate: Int,
    @SerializedName("versionCode")
    var versionCode: Int,
    @SerializedName("versionName")
    var versionName: String,
    @SerializedName("fileName")
    var fileName: String
)
