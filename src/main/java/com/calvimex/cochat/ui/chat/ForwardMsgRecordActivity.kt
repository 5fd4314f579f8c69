/*
 * Shows a forwarded chat record as a list and opens the item a user taps. initView sets up a
 * vertical RecyclerView with ForwardMsgAdapter and reads a MsgForwardBean from the intent. It
 * labels the list with the day or range of days its messages span, then loads them into the
 * adapter. Item clicks branch on forwardMsgType: an image preview with a shared-element
 * transition, video playback, the file download screen, the navigation screen for a location, or,
 * for a nested record, another instance of this activity.
 */
package com.calvimex.cochat.ui.chat

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.view.ViewCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.chatbase.bean.LocationBean
import com.calvimex.chatbase.bean.forwardMsgBean.AnalysisForwardMsgBean
import com.calvimex.chatbase.bean.forwardMsgBean.MsgForwardBean
import com.calvimex.cochat.R.id.forward_msg_rv
import com.calvimex.cochat.R.id.forward_msg_time_tv
import com.calvimex.cochat.adapter.ForwardMsgAdapter
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.ui.location.NavigationActivity
import com.smartcloud.cochat.R

class ForwardMsgRecordActivity : CBaseActivity() {
    /**
     * lateinit: assigned first in initView, before the data load or the click listener uses it.
     */
    private lateinit var adapter : ForwardMsgAdapter

    override fun getLayoutId(): Int
        = R.layout.activity_forward_message_record

    override fun initView(savedInstanceState: Bundle?) {
        adapter = ForwardMsgAdapter(this)
        findViewById<RecyclerView>(forward_msg_rv).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(forward_msg_rv).adapter = adapter

        val forwardMsg = intent.getParcelableExtra<MsgForwardBean>("intent_extra_forward_msg")
        val forwardMsgList = forwardMsg.forwardMsgList
        // A null or empty list leaves the time label and the adapter untouched, but the click
        // listener below is still set.
        if (!forwardMsgList.isNullOrEmpty()) {
            val firstMsg = forwardMsgList[0]
            // Formatting keeps only the day, so the comparison below ignores the time of day.
            val firstTime = TimeUtils.getTimeWithTimeMillis(firstMsg.msgTime, "yyyy-MM-dd")
            // With one message its day is shown as is, without the null check used for longer
            // lists.
            if (forwardMsgList.size == 1) {
                findViewById<TextView>(forward_msg_time_tv).text = firstTime
            } else {
                val lastMsg = forwardMsgList[forwardMsgList.size - 1]
                val lastTime = TimeUtils.getTimeWithTimeMillis(lastMsg.msgTime, "yyyy-MM-dd")

                // A null first day leaves the label unset. If the first and last entries fall on
                // the same day, one day is shown; otherwise the label reads first~last, and
                // messages in between are not consulted.
                if (firstTime != null) {
                    if (firstTime == lastTime) {
                        findViewById<TextView>(forward_msg_time_tv).text = firstTime
                    } else {
                        findViewById<TextView>(forward_msg_time_tv).text = "$firstTime~$lastTime"
                    }
                }
            }
            adapter.replaceAllData(forwardMsgList)
        }

        adapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<AnalysisForwardMsgBean>{
            override fun onClick(v: View?, data: AnalysisForwardMsgBean?, position: Int) {
                // A forwardMsgType with no branch here ignores the click.
                when (data!!.forwardMsgType) {
                    2 -> {
                        // The thumbnail inside the tapped row; it is the shared element, so the
                        // transition starts from this view.
                        val ivPreview = v!!.findViewById<ImageView>(R.id.forward_msg_image_iv)

                        val intent = ResourcesFlusher.showImageIntent(this@ForwardMsgRecordActivity, arrayOf(data.imageUrl), 0)

                        // 浅色状态栏并保持布局稳定
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        // The name joins a string resource with data.avatar. It is set on the
                        // thumbnail and also put in the intent under that resource string as key,
                        // so the started screen can read the same name.
                        val transitionName = getString(R.string.trans_preview_image) + data.avatar
                        ViewCompat.setTransitionName(ivPreview, transitionName)
                        intent.putExtra(getString(R.string.trans_preview_image), transitionName)
                        //为Activity容器设置共享状态转场的接受域（必须与触发共享元素的控件为同一个）
                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@ForwardMsgRecordActivity, ivPreview, transitionName).toBundle()
                        // Launched with the scene transition bundle so the thumbnail animates into
                        // the preview; request code 1280 goes with it.
                        startActivityForResult(intent, 1280, options)
                    }
                    4 -> openVideo(data)

                    5 -> openFile(data)
                    6 -> {
                        // Copies the address and coordinates into a LocationBean, which goes to
                        // NavigationActivity under "address_detail".
                        val address = LocationBean()
                        address.address = data.address
                        address.latitude = data.latitude
                        address.longitude = data.longitude
                        val locationIntent = Intent(this@ForwardMsgRecordActivity, NavigationActivity::class.java)
                        locationIntent.putExtra("address_detail", address)
                        startActivity(locationIntent)
                    }

                    9 -> {
                        // A nested record arrives as a JSON string. An empty string or a null
                        // parse result does nothing; otherwise a new instance of this activity
                        // shows it, so each level of nesting opens one more screen.
                        if (!TextUtils.isEmpty(data.forwardMsg)) {
                            val msgForwardBean = JsonUtil.fromJson<MsgForwardBean>(data.forwardMsg, MsgForwardBean::class.java)
                            if (msgForwardBean != null) {
                                val forwardRecordIntent = Intent(this@ForwardMsgRecordActivity, ForwardMsgRecordActivity::class.java)
                                forwardRecordIntent.putExtra("intent_extra_forward_msg", msgForwardBean)
                                startActivity(forwardRecordIntent)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a FileInfoBean from url, name and size only, setting no local path, and passes it to
     * the download screen's intent builder.
     */
    private fun openFile(data: AnalysisForwardMsgBean) {
        val fileInfo = FileInfoBean()
        fileInfo.fileUrl = data.fileUrl
        fileInfo.fileName = data.fileName
        fileInfo.fileLength = data.fileSize
        //路由到文件下载界面
        startActivity(ResourcesFlusher.downloadShareFileIntent(this, fileInfo))
    }

    /**
     * Passes the video URL and file name to ResourcesFlusher's intent builder and starts the
     * result.
     */
    private fun openVideo(data: AnalysisForwardMsgBean) {
        startActivity(ResourcesFlusher.playVideoIntent(this, data.videoUrl, data.fileName))
    }
}
