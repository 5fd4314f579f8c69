package com.calvimex.cochat.bean

/**
 * 聊天记录搜索等过滤会话信息
 */
data class ChatRecordBean(
    val conversationId: String, val msgId:String,
    val isGroup: Boolean,val isCompanyGroup:Boolean, val avatar: String,
    val recordName: String, val recordValue: String
)
