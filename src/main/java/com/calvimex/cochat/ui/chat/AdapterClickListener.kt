/*
 * Turns a tap on a chat message into navigation: the message type in onClick decides which screen
 * the hosting ChatFragment starts. An image tap gathers every image in the fragment's adapter data
 * into one gallery list and opens the viewer with a shared-element transition. Location, video,
 * file, forwarded-record, cloud-share, notice, approval and attendance messages each build their
 * own Intent, mostly through ResourcesFlusher. The ChatAdapter passed in supplies only the Context
 * for these Intents. The fragment supplies strings, the activity, start calls and toasts.
 */
package com.calvimex.cochat.ui.chat

import android.content.Intent
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.view.ViewCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.view.View
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.chatbase.bean.ChatInfoObj
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.adapter.ChatAdapter
import com.calvimex.cochat.bean.NoticeBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.ui.app.attendance.AttendanceActivity
import com.calvimex.cochat.ui.app.notice.NoticeDetailActivity
import com.calvimex.cochat.ui.location.NavigationActivity
import com.smartcloud.cochat.R
import java.io.File

/**
 * 聊天消息点击处理
 */
class AdapterClickListener<T>(private val adapter: ChatAdapter, private val chatFragment: ChatFragment) : SimpleRvAdapter.OnItemClickListener<Any> {

    /**
     * The item is cast to ChatInfoObj, so any other item type throws ClassCastException; message
     * types that match no branch do nothing.
     */
    override fun onClick(view: View, t: Any, i: Int) {
        val chatInfoObj = t as ChatInfoObj
        when (chatInfoObj.messageType) {
            3, 4 -> {
                if (chatFragment.activity != null) {
                    chatFragment.activity!!.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }
                // Joining a shared string with the message id gives each image bubble its own
                // transition name; the viewer receives the same name as an extra so both ends can
                // match.
                val transitionName = chatFragment.getString(R.string.trans_preview_image) + chatInfoObj.getEMMessage().msgId
                ViewCompat.setTransitionName(view, transitionName)

                // The scene animation needs an attached activity; without one the tap throws
                // before any screen starts.
                val options = if (chatFragment.activity != null) {
                    ActivityOptionsCompat.makeSceneTransitionAnimation(chatFragment.activity!!, view, transitionName).toBundle()
                } else {
                    throw NullPointerException()
                }

                // 收集所有图片地址，并记录被点击图片在其中的位置
                var index = 0
                // Holds the sources for every image message in the chat, not only the tapped one,
                // so the viewer can page through them.
                val imageSrcs = arrayListOf<CharSequence?>()
                chatFragment.chatRvAdapter.mData.forEachIndexed { position, any ->
                    any as ChatInfoObj
                    // The index is recorded before the tapped item's own source is added, so it
                    // equals that source's position in the list; e.g. with items [text, image A,
                    // image B] and B tapped, one source is already collected at position 2, giving
                    // index 1.
                    if (position == i) index = imageSrcs.size
                    if (any.messageType == 3) {
                        // For images of type 3, an existing local file wins; otherwise the remote
                        // URL is used; otherwise an empty string, which the next line drops.
                        val src: CharSequence? = if (!any.fileInfoBean!!.locPath.isNullOrEmpty() && File(any.fileInfoBean!!.locPath!!).exists()) any.fileInfoBean!!.locPath
                                else if (!any.fileInfoBean!!.fileUrl.isNullOrEmpty()) any.fileInfoBean!!.fileUrl else ""
                        if (!src.isNullOrEmpty()) imageSrcs.add(src)
                    } else if (any.messageType == 4 && !any.fileInfoBean!!.fileUrl.isNullOrEmpty()) {
                        // Images of type 4 are taken from their remote URL only and are skipped
                        // when that URL is empty.
                        imageSrcs.add(any.fileInfoBean!!.fileUrl)
                    }
                }

                // The viewer receives the sources as a String array together with the start index
                // worked out above.
                val intent = ResourcesFlusher.showImageIntent(adapter.context, imageSrcs.map { it as String }.toTypedArray(), index)
                intent.putExtra(chatFragment.getString(R.string.trans_preview_image), transitionName)
                chatFragment.startActivity(intent, options)
            }
            5, 6 -> {
                // Location messages open the navigation screen, passing the message's location
                // bean under "address_detail".
                val intent = Intent(adapter.context, NavigationActivity::class.java)
                intent.putExtra("address_detail", chatInfoObj.getLocationBean())
                chatFragment.startActivity(intent)
            }
            // Type 7 plays the video from its local path, while type 8 below plays it from the
            // remote URL; both pass the file name.
            7 -> chatFragment.startActivity(ResourcesFlusher.playVideoIntent(adapter.context, chatInfoObj.fileInfoBean!!.locPath, chatInfoObj.fileInfoBean!!.fileName))
            8 -> chatFragment.startActivity(ResourcesFlusher.playVideoIntent(adapter.context, chatInfoObj.fileInfoBean!!.fileUrl, chatInfoObj.fileInfoBean!!.fileName))
            // File messages hand their FileInfoBean unchanged to the download/share intent.
            17, 18 -> chatFragment.startActivity(ResourcesFlusher.downloadShareFileIntent(adapter.context, chatInfoObj.fileInfoBean))
            23, 24 -> chatInfoObj.getBusinessCardBean()
            27, 28 -> {
                // A forwarded-record message opens its record screen with the forward bean under
                // "intent_extra_forward_msg".
                val intent = Intent(adapter.context, ForwardMsgRecordActivity::class.java)
                intent.putExtra("intent_extra_forward_msg", chatInfoObj.getMsgForwardBean())
                chatFragment.startActivity(intent)
            }
            11, 12 -> {
                // A cloud share of storageType 2 opens a storage view by its id as a string; every
                // other storageType is treated as a single file and rebuilt into a FileInfoBean
                // whose type is inferred from the URL's file name.
                if (chatInfoObj.getShareCloudStorageBean()!!.storageType == 2) {
                    chatFragment.startActivity(ResourcesFlusher.cloudStorageIntent(adapter.context,
                            "${chatInfoObj.getShareCloudStorageBean()!!.storageId}",
                            chatInfoObj.getShareCloudStorageBean()!!.storageName, false))
                } else {
                    chatFragment.startActivity(ResourcesFlusher.downloadShareFileIntent(adapter.context, FileInfoBean(
                            chatInfoObj.getShareCloudStorageBean()!!.storageName,
                            chatInfoObj.getShareCloudStorageBean()!!.storageUrl,
                            FileTypeUtils.getTypeWithFileName(chatInfoObj.getShareCloudStorageBean()!!.storageUrl),
                            chatInfoObj.getShareCloudStorageBean()!!.storageSize)))
                }
            }
            200 -> {
                // Notice messages without an appNoticeBean do nothing; otherwise the notice id is
                // widened to Long and passed with the title and content.
                if (chatInfoObj.appNoticeBean != null) {
                    chatFragment.startActivity(Intent(adapter.context, NoticeDetailActivity::class.java).apply {
                        putExtra("intent_extra_notice", NoticeBean(
                                chatInfoObj.appNoticeBean!!.noticeId.toLong(),
                                chatInfoObj.appNoticeBean!!.title,
                                0,
                                chatInfoObj.appNoticeBean!!.content,
                                null
                        ))
                    })
                }
            }
            201 -> {
                // Runs only when the message carries an approveBean; inside the block, members
                // such as businessId belong to that bean.
                chatInfoObj.approveBean?.run {
                    val isReplicator = approveTypeOfLong
                    val isJurisdiction = isApproveMode(MemberManager.currentLoginMember?.uid)
                    // An approver is never also treated as a copy recipient: isSend is checked
                    // only when the current member is not an approver.
                    val isSend = if (isJurisdiction) {
                        false
                    } else {
                        isCopyMode(MemberManager.currentLoginMember?.uid)
                    }
                    // The approval type selects one of ten detail screens; businessId must be
                    // non-null there or the call throws. Any other type shows an upgrade toast
                    // instead.
                    when (isReplicator) {
                        1L -> chatFragment.startActivity(ResourcesFlusher.leaveDetailIntent(chatFragment.context, businessId!!, isJurisdiction, isSend))
                        2L -> chatFragment.startActivity(ResourcesFlusher.baoXiaoDetailIntent(chatFragment.context, businessId!!, isJurisdiction, isSend))
                        3L -> chatFragment.startActivity(ResourcesFlusher.chuChaiDetailIntent(chatFragment.context, businessId!!, isJurisdiction, isSend))
                        4L -> chatFragment.startActivity(ResourcesFlusher.otDetailIntent(chatFragment.context, businessId!!, isJurisdiction, isSend))
                        5L -> chatFragment.startActivity(ResourcesFlusher.yongZhangDetailIntent(chatFragment.context, businessId!!, isJurisdiction, isSend))
                        6L -> chatFragment.startActivity(ResourcesFlusher.yongCheDetailIntent(chatFragment.context, businessId!!, isJurisdiction, isSend))
                        8L -> chatFragment.startActivity(ResourcesFlusher.outDetailIntent(chatFragment.context, businessId!!, isJurisdiction, isSend))
                        7L -> chatFragment.startActivity(ResourcesFlusher.caiGouDetailIntent(chatFragment.context, businessId!!, isJurisdiction, isSend))
                        10L -> chatFragment.startActivity(ResourcesFlusher.budakaDetailIntent(chatFragment.context, businessId!!, isJurisdiction, isSend))
                        9L -> chatFragment.startActivity(ResourcesFlusher.huoDongJingFeiDetailIntent(chatFragment.context, businessId!!, isJurisdiction, isSend))
                        else -> chatFragment.showToast("该版本不支持查看该审批类型详情，请升级最新版本！")
                    }
                }
            }

            // Attendance messages open the attendance screen with no extras.
            202 -> { chatFragment.startActivity(Intent(adapter.context, AttendanceActivity::class.java)) }
        }
    }
}
