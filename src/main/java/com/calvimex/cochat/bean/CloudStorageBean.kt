/*
 * Groups one listing (the current folder, its folder list and its file list) under the lowercase
 * JSON keys shown.
 */
package com.calvimex.cochat.bean

import com.google.gson.annotations.SerializedName

data class CloudStorageBean(
    @SerializedName("currentfolder")
    val currentFolder: CloudFolderBean,
    @SerializedName("folderlist")
    val folders: List<CloudDirBean>,
    @SerializedName("fileslist")
    val files: List<CloudFileBean>,
) {
    /**
     * Status codes as compile-time constants: 1 means normal and 0 means deleted.
     */
    companion object {
        const val STATUS_NORMAL = 1
        const val STATUS_DELETE = 0
    }
}
