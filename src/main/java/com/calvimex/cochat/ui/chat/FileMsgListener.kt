/*
 * Handles delete and forward for file messages. Deleting also stops the file transfer tied to the
 * message: an upload for a sent message, or a download for a received one. Both transfers are
 * looked up in shared singleton managers.
 */
package com.calvimex.cochat.ui.chat

import com.calvimex.cochat.util.ResourcesFlusher

import com.calvimex.chatbase.DownloadFileManager
import com.calvimex.chatbase.bean.ChatInfoObj
import com.calvimex.cochat.base.DealMsgListener
import com.calvimex.cochat.network.upload.UploadHelper
import com.hyphenate.chat.EMMessage

class FileMsgListener(val fragment: ChatFragment, val position:Int):DealMsgListener() {

    override fun onDelete(chatInfoObj: ChatInfoObj) {
        fragment.conversation.removeMessage(chatInfoObj.emMessage.msgId)
        fragment.chatRvAdapter.removeData(position)
        val fileInfoBN = chatInfoObj.fileInfoBean
        // Without file info, only the stored message and its row are removed.
        if(fileInfoBN !=null){
            if(chatInfoObj.emMessage.direct() == EMMessage.Direct.SEND){
                // Cancel a still running upload of the sent file
                val task = UploadHelper.SingletonHolder.INSTANCE.tasks.remove(chatInfoObj.emMessage.msgId)
                // The upload map is keyed by message id, so the entry is removed even when no task
                // is found; a null result means no upload was registered.
                if (task != null) {
                    val uploadTask = task.ossUploadTask
                    uploadTask.cancel()
                }
            }else{
                // Drop the downloaded file and stop its download
                val downloadTask = DownloadFileManager.SingletonHolder.INSTANCE.getDownloadTask(fileInfoBN.fileUrl, fileInfoBN.fileName)
                // The download task is found by file URL and name, and a null result means no
                // download exists for this file.
                if (downloadTask != null){
                    val file = downloadTask.file
                    if(file !=null && file.exists()){
                        file.delete()
                    }
                    val manager = DownloadFileManager.SingletonHolder.INSTANCE
                    val url = downloadTask.url
                    // Both manager maps are keyed by the task's URL, so the task and its listeners
                    // are unregistered before the running task is cancelled.
                    val currentTask = manager.downloadTaskMap.remove(url)
                    manager.unifiedListenerManagerMap.remove(url)
                    currentTask?.cancel()
                }
            }
        }
    }

    override fun onTransmit(chatInfoObj: ChatInfoObj) {
        // Forwards the file info itself rather than any text.
        fragment.startActivity(
            ResourcesFlusher.transmitMsgIntent(fragment.context,chatInfoObj.fileInfoBean, chatInfoObj.messageType)
        )
    }

}
