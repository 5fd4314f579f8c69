/*
 * Describes one stored file as Gson reads it from JSON, with each property bound to its JSON key
 * through @SerializedName. Nullable and non-null properties are mixed, and fileType is typed Any?,
 * so it takes whatever JSON shape the server sends.
 */
package com.calvimex.cochat.bean

import com.google.gson.annotations.SerializedName

/**
 * The parentName property is filled from the JSON key parentFolderName, and parentId is a String
 * here but a Long in CloudFolderBean.
 */
data class CloudFileBean(
    @SerializedName("category")
    var category: String?,
    @SerializedName("companyId")
    var companyId: Long?,
    @SerializedName("createBy")
    var createBy: String?,
    @SerializedName("createTime")
    var createTime: String?,
    @SerializedName("dataStatus")
    var dataStatus: Int?,
    @SerializedName("fileName")
    var fileName: String,
    @SerializedName("filePath")
    var filePath: String,
    @SerializedName("fileSize")
    var fileSize: Long?,
    @SerializedName("fileType")
    var fileType: Any?,
    @SerializedName("fileUrl")
    var fileUrl: String,
    @SerializedName("folderPath")
    var folderPath: String,
    @SerializedName("parentId")
    var parentId: String,
    @SerializedName("parentFolderName")
    var parentName: String,
    @SerializedName("id")
    var id: Long,
    @SerializedName("ossId")
    var ossId: String,
    @SerializedName("updateBy")
    var updateBy: String?,
    @SerializedName("updateTime")
    var updateTime: String?,
    @SerializedName("deleteTime")
    var deleteTime: String?,
    @SerializedName("deleteDays")
    var deleteDays: String?,
)
