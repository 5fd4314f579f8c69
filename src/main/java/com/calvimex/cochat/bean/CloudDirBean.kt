/*
 * Holds one cloud folder record that Gson maps from JSON, with each property tied to its JSON key
 * by @SerializedName.
 */
package com.calvimex.cochat.bean

import com.google.gson.annotations.SerializedName

/**
 * Two properties differ in name from their keys: availableSize reads "totalSize" and parentName
 * reads "parentFolderName". Keep the annotation strings when renaming a property. The id is a
 * Long, but parentId is a String, so the two need converting before they can be compared.
 */
data class CloudDirBean(
    @SerializedName("companyId")
    var companyId: Long,
    @SerializedName("createBy")
    var createBy: String?,
    @SerializedName("createTime")
    var createTime: String?,
    @SerializedName("dataStatus")
    var dataStatus: Int,
    @SerializedName("folderName")
    var folderName: String,
    @SerializedName("folderPath")
    var folderPath: String,
    @SerializedName("parentId")
    var parentId: String,
    //父文件夹名
    @SerializedName("parentFolderName")
    var parentName: String,
    @SerializedName("icon")
    var icon: String?,
    @SerializedName("id")
    var id: Long,
    @SerializedName("path")
    var path: String?,
    @SerializedName("sort")
    var sort: Int?,
    @SerializedName("totalSize")
    var availableSize: Double?,
    @SerializedName("updateBy")
    var updateBy: String?,
    @SerializedName("updateTime")
    var updateTime: String?,
    @SerializedName("deleteTime")
    var deleteTime: String?,
    @SerializedName("usedSize")
    var usedSize: Double?,
    @SerializedName("deleteDays")
    var deleteDays: String?
)
