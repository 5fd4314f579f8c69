/*
 * Holds a folder's id, name, parent and company as Gson reads them from JSON, with every property
 * nullable.
 */
package com.calvimex.cochat.bean

import com.google.gson.annotations.SerializedName

data class CloudFolderBean(
    @SerializedName("companyId")
    var companyId: Long?,
    @SerializedName("folderName")
    var folderName: String?,
    @SerializedName("id")
    var id: Long?,
    @SerializedName("parentFolderName")
    var parentFolderName: String?,
    @SerializedName("parentId")
    var parentId: Long?,
)
