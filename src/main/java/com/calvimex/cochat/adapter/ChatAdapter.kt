/*
 * Turns a list of ChatInfoObj messages into RecyclerView rows, picking each row's layout from the
 * message's messageType and filling it through the row view itself. Each bind copies the
 * adapter-wide flags and the time-header decision into the item and records the sender in
 * chatUserInfoMap. It then branches on the row class. File rows that are not yet SUCCESS attach to
 * an upload task in the UploadHelper singleton, and that task's callbacks store the OSS object
 * key, drive the progress bar, mark failures, or encrypt and send the message once the upload
 * finishes. Approval rows post the user's decision through ApproveModel behind a loading dialog.
 */
package com.calvimex.cochat.adapter

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.callback.CommonCallback
import com.calvimex.appbase.callback.CommonCallback2
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.chatbase.adapter.ChatRowBaseRvAdapter
import com.calvimex.chatbase.bean.ApproveBean
import com.calvimex.chatbase.bean.ChatInfoObj
import com.calvimex.chatbase.bean.ChatUserInfo
import com.calvimex.chatbase.view.BaseAutoLinkChatRow
import com.calvimex.chatbase.view.BaseChatRow
import com.calvimex.chatbase.view.ChatRowApprove
import com.calvimex.chatbase.view.ChatRowBaseFile
import com.calvimex.cochat.base.event.RefreshConversationEvent
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.ApproveModel
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.upload.IUploadAllStatusCallback
import com.calvimex.cochat.network.upload.UploadHelper
import com.calvimex.cochat.network.upload.UploadTask
import com.calvimex.cochat.ui.chat.ChatActivity
import com.calvimex.cochat.util.EncryptUtil
import com.hyphenate.EMCallBack
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.exceptions.HyphenateException
import com.hyphenate.util.DateUtils
import com.smartcloud.cochat.R
import org.greenrobot.eventbus.EventBus

/**
 * The context must be a ChatActivity, because approveModel, the approval callbacks and the upload
 * progress callbacks all cast it, and a wrong type throws ClassCastException when that code first
 * runs.
 */
class ChatAdapter(context: Context) : ChatRowBaseRvAdapter<ChatInfoObj>(context) {

    /**
     * Handed to every row at the end of each bind, whatever the row type; a null value is passed
     * through to the row as is.
     */
    var avatarOnClickListener: CommonCallback2<ChatInfoObj, Boolean>? = null
    /**
     * Copied into each ChatInfoObj only while it is being bound, so a change shows only on rows
     * bound afterwards.
     */
    var showForwardMsgCheckBox: Boolean = false
    /**
     * Like showForwardMsgCheckBox, this reaches an item only when that item is next bound.
     */
    var showNickname: Boolean = false
    /**
     * Keyed by the sender id of the message; the first bound item with a non-empty nickname is
     * stored and later items from the same sender never replace it.
     */
    val chatUserInfoMap = HashMap<String, ChatUserInfo>()

    /**
     * Lazy, so the view model is registered with the activity only when the first approval
     * decision is made.
     */
    private val approveModel: ApproveModel by lazy {
        (context as ChatActivity).registerViewModel(ApproveModel::class.java)
    }

    private val progressDialog: ProgressDialogHandler by lazy {
        // Created on first use and not cancelable; the approval flow drives it with message 1 to
        // show and 2 to dismiss.
        ProgressDialogHandler(context, context.resources.getString(R.string.str_hint_loading), null, false)
    }


    fun getCheckedChatInfoObj(): MutableList<ChatInfoObj> {
        // Builds a new list of the items whose forward checkbox is ticked, in adapter order; the
        // result is empty when none are ticked.
        return mData.filterTo(mutableListOf()) {
            it.isCheckedForwardMsg
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The raw messageType is the view type, and onCreateViewHolder maps it to a layout.
        return mData.get(position).messageType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val chatRow = holder.itemView as BaseChatRow
        val chatInfoObj = mData[position]
        // The cache is filled lazily as rows scroll into view, so it only knows senders whose
        // messages have been bound at least once.
        if (!chatUserInfoMap.containsKey(chatInfoObj.eMMessage.from) && !chatInfoObj.nickName.isNullOrEmpty()) {
            chatUserInfoMap.put(chatInfoObj.eMMessage.from, chatInfoObj)
        }
        chatInfoObj.showNickname = showNickname
        chatInfoObj.showForwardMsgCheckBox = showForwardMsgCheckBox
        //处理时间
        chatInfoObj.showMsgTime = if (position > 0) {
            val prevChatInfoObj = mData[position - 1]
            !DateUtils.isCloseEnough(chatInfoObj.eMMessage.msgTime, prevChatInfoObj.eMMessage.msgTime)
        } else {
            true
        }

        // The branches are tested in order, so a row matching several classes gets only the first
        // matching branch; every branch ends by giving the row its ChatInfoObj.
        when (chatRow) {

            is ChatRowBaseFile -> {
                val fileView = chatRow
                val uploadEMMessage = chatInfoObj.eMMessage
                val uploadHelper = UploadHelper.SingletonHolder.INSTANCE
                // Only messages not yet marked SUCCESS get upload handling; sent files are simply
                // bound.
                if (uploadEMMessage.status() != EMMessage.Status.SUCCESS) {
                    fileView.setChatInfoObj(chatInfoObj)
                    // Tasks are looked up by message id, so rebinding a recycled row reattaches to
                    // an upload that is already running instead of creating a second one.
                    var uploadTask: UploadTask? = uploadHelper.tasks.get(uploadEMMessage.msgId)
                    val isNewTask = uploadTask == null
                    if (uploadTask == null) {
                        uploadTask = UploadTask(uploadEMMessage.msgId, chatInfoObj.fileInfoBean, object : IUploadAllStatusCallback {
                            override fun onStart(task: UploadTask) {
                                // Saving the object key on the message and in the chat database
                                // lets a later bind rebuild the task with the same key (see the
                                // read below).
                                if (task.objectKey.isNullOrEmpty().not()) {
                                    fileView.emMessage.setAttribute("ossObjectKey", task.objectKey)
                                    EMClient.getInstance().chatManager().updateMessage(fileView.emMessage)
                                }
                            }

                            // The FAIL status is stored even when the screen is gone; the row is
                            // redrawn only while its activity is alive.
                            override fun onFail(request: ResumableUploadRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
                                fileView.emMessage.setStatus(EMMessage.Status.FAIL)
                                EMClient.getInstance().chatManager().updateMessage(fileView.emMessage)
                                if (fileView.isAttachActivityAlive) {
                                    fileView.handleStatusMessage()
                                    fileView.showViewData()
                                }
                            }

                            // Progress can be reported off the main thread, so the bar is updated
                            // inside runOnUiThread, and nothing is posted once the activity is
                            // destroyed.
                            override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                                if ((context as Activity).isDestroyed.not()) {
                                    (context as Activity).runOnUiThread {
                                        if (fileView.isAttachActivityAlive && (fileView.chat_list_send_state_pb != null)) {
                                            // The bar is shown while a size is known and the
                                            // upload is unfinished, and hidden otherwise. For
                                            // example, 0/0 hides it, 500/1000 shows it at 500, and
                                            // 1000/1000 hides it and resets it to 0.
                                            if (totalSize != 0L &&
                                                    (currentSize == 0L || currentSize != totalSize)) {
                                                if (fileView.emMessage.status() != EMMessage.Status.SUCCESS) {
                                                    fileView.chat_list_send_state_pb.visibility = View.VISIBLE
                                                    fileView.chat_list_send_state_pb.max = totalSize.toInt()
                                                    // The bar only moves forward. If it stands at 600, a
                                                    // later report of 400 is ignored, so out-of-order
                                                    // reports cannot make it jump back.
                                                    if (currentSize > fileView.chat_list_send_state_pb.progress) {
                                                        fileView.curLength = currentSize
                                                        fileView.totalLength = totalSize
                                                        fileView.chat_list_send_state_pb.progress = currentSize.toInt()
                                                        fileView.sendFileProcess(currentSize, totalSize)
                                                    }
                                                }
                                            } else {
                                                fileView.chat_list_send_state_pb.progress = 0
                                                fileView.chat_list_send_state_pb.visibility = View.GONE
                                            }
                                        }
                                    }
                                }
                            }

                            override fun onSuccess(request: ResumableUploadRequest, result: ResumableUploadResult) {
                                // The message is rebuilt around the uploaded file's location
                                // before it is sent, and the row is redrawn with that state.
                                chatInfoObj.resetSendFileMsg(result.location)
                                fileView.updateRowView()
                                val emMessage = chatInfoObj.eMMessage
                                // Turns the send result into a main-thread update: status becomes
                                // SUCCESS only on true, and the row is redrawn in both cases.
                                val sendCallback = object : CommonCallback<Boolean> {
                                    override fun onNext(res: Boolean) {
                                        (context as Activity).runOnUiThread {
                                            if (res) {
                                                fileView.emMessage.setStatus(EMMessage.Status.SUCCESS)
                                            }
                                            fileView.updateRowView()
                                        }
                                    }
                                }
                                // The !! throws if no member is logged in when the upload
                                // completes, and in that case the message is never sent.
                                emMessage.setAttribute("companyId", MemberManager.currentLoginMember!!.companyId)
                                // the encrypted copy is what actually goes out
                                val message = EncryptUtil.encryptMsg(emMessage)
                                // The status callback sits on the encrypted copy, so its outcome
                                // is what sets the status of the row's own message.
                                message.setMessageStatusCallback(object : EMCallBack {
                                    override fun onSuccess() {
                                        sendCallback.onNext(true)
                                    }

                                    override fun onError(code: Int, error: String?) {
                                        sendCallback.onNext(false)
                                    }

                                    override fun onProgress(progress: Int, status: String?) {
                                    }
                                })
                                EMClient.getInstance().chatManager().sendMessage(message)
                            }
                        })
                        try {
                            // Only a non-empty stored key is copied onto the new task, so an
                            // upload interrupted earlier carries its previous key into uploadFile.
                            val objectKey = uploadEMMessage.getStringAttribute("ossObjectKey")
                            if (objectKey.isNotEmpty()) {
                                uploadTask.objectKey = uploadEMMessage.getStringAttribute("ossObjectKey")
                            }
                        } catch (e: HyphenateException) {
                            // no object key stored yet, upload starts from scratch
                        }
                    } else {
                        // A reused task gets a fresh callback bound to this fileView, so progress
                        // and results from the running upload reach the row now showing the
                        // message rather than the view that created the task.
                        uploadTask.callback = object : IUploadAllStatusCallback {
                            override fun onStart(task: UploadTask) {
                                if (task.objectKey.isNullOrEmpty().not()) {
                                    fileView.emMessage.setAttribute("ossObjectKey", task.objectKey)
                                    EMClient.getInstance().chatManager().updateMessage(fileView.emMessage)
                                }
                            }

                            override fun onFail(request: ResumableUploadRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
                                fileView.emMessage.setStatus(EMMessage.Status.FAIL)
                                EMClient.getInstance().chatManager().updateMessage(fileView.emMessage)
                                if (fileView.isAttachActivityAlive) {
                                    fileView.handleStatusMessage()
                                    fileView.showViewData()
                                }
                            }

                            override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                                if ((context as Activity).isDestroyed.not()) {
                                    (context as Activity).runOnUiThread {
                                        if (fileView.isAttachActivityAlive && (fileView.chat_list_send_state_pb != null)) {
                                            if (totalSize != 0L &&
                                                    (currentSize == 0L || currentSize != totalSize)) {
                                                if (fileView.emMessage.status() != EMMessage.Status.SUCCESS) {
                                                    fileView.chat_list_send_state_pb.visibility = View.VISIBLE
                                                    fileView.chat_list_send_state_pb.max = totalSize.toInt()
                                                    if (currentSize > fileView.chat_list_send_state_pb.progress) {
                                                        fileView.curLength = currentSize
                                                        fileView.totalLength = totalSize
                                                        fileView.chat_list_send_state_pb.progress = currentSize.toInt()
                                                        fileView.sendFileProcess(currentSize, totalSize)
                                                    }
                                                }
                                            } else {
                                                fileView.chat_list_send_state_pb.progress = 0
                                                fileView.chat_list_send_state_pb.visibility = View.GONE
                                            }
                                        }
                                    }
                                }
                            }

                            override fun onSuccess(request: ResumableUploadRequest, result: ResumableUploadResult) {
                                chatInfoObj.resetSendFileMsg(result.location)
                                fileView.updateRowView()
                                val emMessage = chatInfoObj.eMMessage
                                val sendCallback = object : CommonCallback<Boolean> {
                                    override fun onNext(res: Boolean) {
                                        (context as Activity).runOnUiThread {
                                            if (res) {
                                                fileView.emMessage.setStatus(EMMessage.Status.SUCCESS)
                                            }
                                            fileView.updateRowView()
                                        }
                                    }
                                }
                                emMessage.setAttribute("companyId", MemberManager.currentLoginMember!!.companyId)
                                // the encrypted copy is what actually goes out
                                val message = EncryptUtil.encryptMsg(emMessage)
                                message.setMessageStatusCallback(object : EMCallBack {
                                    override fun onSuccess() {
                                        sendCallback.onNext(true)
                                    }

                                    override fun onError(code: Int, error: String?) {
                                        sendCallback.onNext(false)
                                    }

                                    override fun onProgress(progress: Int, status: String?) {
                                    }
                                })
                                EMClient.getInstance().chatManager().sendMessage(message)
                            }
                        }
                    }

                    // An upload is started only when this bind created the task and the message
                    // is not marked FAIL; a failed send waits for a resend. The status is set to
                    // INPROGRESS before the upload is handed off.
                    if (isNewTask && uploadEMMessage.status() != EMMessage.Status.FAIL) {
                        fileView.emMessage.setStatus(EMMessage.Status.INPROGRESS)
                        uploadHelper.uploadFile(uploadTask)
                    }
                    // Redrawn after the status may have changed to INPROGRESS, so the row shows
                    // the sending state right away.
                    fileView.updateRowView()

                    fileView.setAfterSendActionListener(object : CommonCallback<BaseChatRow> {
                        override fun onNext(res: BaseChatRow) {
                            // Fired after the row finishes a send, so any EventBus subscriber can
                            // refresh the conversation.
                            EventBus.getDefault().post(RefreshConversationEvent())
                        }
                    })
                    fileView.setReSendFileListener(object : CommonCallback<Boolean> {
                        override fun onNext(res: Boolean) {
                            // A resend marks the message INPROGRESS and re-uploads the same task
                            // object, whether it was reused or built in this bind, together with
                            // any object key it holds.
                            fileView.emMessage.setStatus(EMMessage.Status.INPROGRESS)
                            fileView.updateRowView()
                            uploadHelper.uploadFile(uploadTask)
                        }
                    })
                } else {
                    // Sent files need no task; the row only shows the stored data.
                    fileView.setChatInfoObj(chatInfoObj)
                }
            }

            is ChatRowApprove -> {
                val approve = chatRow
                // Replaced on every bind, so the handler always refers to the row and item
                // currently bound.
                approve.commonCallback = object : CommonCallback2<ApproveBean, Int> {
                    override fun onNext(bean: ApproveBean, state: Int) {
                        val proResult = state.toInt()
                        // 1: show the loading dialog, 2: dismiss it
                        progressDialog.sendEmptyMessage(1)
                        // The arguments are sent as strings in this order: business id, chosen
                        // result, approve type, then an empty string. The listener is tied to the
                        // ChatActivity.
                        approveModel.postApproveResult(// 审批
                                bean.businessId.toString(), proResult.toString(), bean.approveType.toString(), "",
                                LiveDataListener((context as ChatActivity), object : LiveDataListenerCallback<ServerResponse<Any>> {
                                    override fun onSuccess(response: ServerResponse<Any>?) {
                                        // The dialog is dismissed first, then the row and its chat
                                        // message action are updated with the result the user
                                        // picked.
                                        progressDialog.sendEmptyMessage(2)
                                        approve.updateApproveUiWhenSuccess(proResult)
                                        approve.updateChatMsgAction(proResult)
                                    }

                                    // The dialog is always dismissed. Only when an ErrorMsg is
                                    // present is the row updated with its code and its text shown
                                    // as a toast; a null msg leaves the row as it was.
                                    override fun onFail(msg: ErrorMsg?) {
                                        progressDialog.sendEmptyMessage(2)
                                        msg?.let {
                                            approve.updateApproveUiWhenSuccess(msg.code)
                                            approve.updateChatMsgAction(msg.code)
                                            (context as ChatActivity).showToast(msg.msg)
                                        }
                                    }
                                }
                                )
                        )
                    }
                }
                // Null when no member is logged in. It is set before the row receives its data.
                approve.curLoginUserId = MemberManager.currentLoginMember?.uid
                approve.setChatInfoObj(chatInfoObj)
            }
            is BaseAutoLinkChatRow -> {
                chatRow.setOnLinkClickCallBack(object : CommonCallback<URLSpan> {
                    override fun onNext(res: URLSpan) {
                    }
                })
                chatRow.setChatInfoObj(chatInfoObj)
            }
            else -> chatRow.setChatInfoObj(chatInfoObj)
        }


        // Applied after the type-specific branch for every row, so all row types share the same
        // avatar handler.
        chatRow.setAvatarOnClickListener(avatarOnClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // view types are the values of ChatInfoObj.messageType
        val res = when (viewType) {
            1 -> R.layout.chat_row_view_send_text
            2 -> R.layout.chat_row_view_receive_text
            3 -> R.layout.chat_row_view_send_image
            4 -> R.layout.chat_row_view_receive_image
            5 -> R.layout.chat_row_view_send_location
            6 -> R.layout.chat_row_view_receive_location
            7 -> R.layout.chat_row_view_send_video
            8 -> R.layout.chat_row_view_receive_video
            9 -> R.layout.chat_row_view_send_voice
            10 -> R.layout.chat_row_view_receive_voice
            11 -> R.layout.chat_row_view_send_folder
            12 -> R.layout.chat_row_view_receive_folder
            13 -> R.layout.chat_row_view_send_project_task
            14 -> R.layout.chat_row_view_receive_project_task
            15 -> R.layout.chat_row_view_send_dynamic
            16 -> R.layout.chat_row_view_receive_dynamic
            17 -> R.layout.chat_row_view_send_file
            18 -> R.layout.chat_row_view_receive_file
            19 -> R.layout.chat_row_view_send_link_share
            20 -> R.layout.chat_row_view_receive_link_share
            21 -> R.layout.chat_row_view_send_app_share
            22 -> R.layout.chat_row_view_receive_app_share
            23 -> R.layout.chat_row_view_send_business_card_share
            24 -> R.layout.chat_row_view_receive_business_card_share
            25 -> R.layout.chat_row_view_send_friend_recommend
            26 -> R.layout.chat_row_view_receive_friend_recommend
            27 -> R.layout.chat_row_view_send_forward_msg
            28 -> R.layout.chat_row_view_receive_forward_msg
            29 -> R.layout.chat_row_view_send_work_group_share
            30 -> R.layout.chat_row_view_receive_work_group_share
            31 -> R.layout.chat_row_view_send_private_task
            32 -> R.layout.chat_row_view_receive_private_task
            33 -> R.layout.chat_row_view_send_third_party_notice
            34 -> R.layout.chat_row_view_receive_third_party_notice

            100 -> R.layout.chat_row_view_recall_msg
            101 -> R.layout.chat_row_view_article

            102 -> R.layout.chat_row_view_schedule
            103 -> R.layout.chat_row_view_notice_msg
            200 -> R.layout.chat_row_view_app_notice
            201 -> R.layout.chat_row_view_approve
            202 -> R.layout.chat_row_view_attendance

            else -> R.layout.chat_row_view_receive_text
        }

        // onBindViewHolder casts the root of this layout to BaseChatRow, so every mapped layout's
        // root view must be a BaseChatRow subclass.
        val itemView = getRootView(parent, res)
        return RvViewHolder(itemView)

    }

    /**
     * All binding happens in the adapter's onBindViewHolder through the row view, so bindData has
     * nothing to do here.
     */
    class RvViewHolder(view: View) : BaseRvViewHolder<ChatInfoObj>(view) {
        override fun bindData(bean: ChatInfoObj, position: Int) {
        }
    }
}
