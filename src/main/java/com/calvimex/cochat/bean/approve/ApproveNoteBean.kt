/*
 * Note on an approval item read by Gson, where the JSON keys img and note fill avatar and content.
 * noteFiles is typed Any, so Gson fills it with generic maps, lists or primitives.
 */
package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

data class ApproveNoteBean(
    @SerializedName("id")
    var id: Long,

    @SerializedName("uid")
    var uid: Long,

    @SerializedName("name")
    var name: String,

    @SerializedName("img")
    var avatar: String,

    @SerializedName("note")
    var content: String,

    @SerializedName("createTime")
    var createTime: String,

    @SerializedName("bizId")
    var bizId: Long,

    @SerializedName("noteFiles")
    var noteFiles: Any
)
