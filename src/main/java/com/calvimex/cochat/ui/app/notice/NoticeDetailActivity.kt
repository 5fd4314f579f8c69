/*
 * Shows one notice's full details: it reads the notice passed in the launching intent, then
 * requests its details by id and fills the title, author line, body, image list and attachment
 * list from the reply. The request result arrives through a LiveDataListener whose success
 * callback does all view work. Both lists stay hidden unless the reply carries items for them.
 * Tapping an image opens a preview with a shared-element transition, and tapping an attachment
 * opens a file download/share screen.
 */
package com.calvimex.cochat.ui.app.notice

import android.os.Bundle
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.DividerLine
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.NoticeBean
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.NoticeModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.network.StatefulService
import com.smartcloud.cochat.R
import java.math.BigDecimal

class NoticeDetailActivity : CBaseActivity() {

    /**
     * Set first from the intent extra, then replaced by the server's copy once the detail request
     * succeeds.
     */
    lateinit var bean: NoticeBean

    /**
     * Registered on first use, which is inside initView.
     */
    private val noticeModel by lazy {
        registerViewModel(NoticeModel::class.java)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Without the extra there is no id to request, so the screen closes at once.
        if (!intent.hasExtra("intent_extra_notice")) {
            finish()
            return
        }
        intent.getParcelableExtra<NoticeBean>("intent_extra_notice").apply {
            bean = this
            // An id of -1 marks a notice that cannot be fetched; the id is later sent as the
            // request's "id" parameter.
            if (this.id == -1L) {
                finish()
                return
            }
        }

        noticeModel.apply {
            val listener = LiveDataListener(this@NoticeDetailActivity, object :
                    LiveDataListenerCallback<NoticeBean> {
                override fun onSuccess(result: NoticeBean?) {
                    (result as NoticeBean?)?.apply {
                        // The server's version replaces the intent copy, so any later use of bean
                        // sees the refreshed data.
                        this@NoticeDetailActivity.bean = this
                        findViewById<TextView>(R.id.tv_notice_title).text = title
                        // With no author, only the time is shown in TimeUtils' default format;
                        // otherwise a label, the author and the time as "yyyy-MM-dd HH:mm" are
                        // shown.
                        findViewById<TextView>(R.id.tv_notice_desc).text = if (author.isNullOrEmpty()) {
                            TimeUtils.getTimeWithTimeMillis(createTime)
                        } else {
                            "发布者: ${author} ${TimeUtils.getTimeWithTimeMillis(createTime, "yyyy-MM-dd HH:mm")}"
                        }
                        findViewById<TextView>(R.id.tv_notice_content).text = content
                        if (!imgs.isNullOrEmpty()) {
                            val adapter = NoticeImageAdapter(this@NoticeDetailActivity)
                            adapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any?> {
                                override fun onClick(view: View?, data: Any?, position: Int) {
                                    val path = data as String?
                                    if (!path.isNullOrEmpty()) {
                                        window.decorView.run {
                                            // Replaces all current system UI flags with a light
                                            // status bar and stable layout before the preview
                                            // opens.
                                            systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        }
                                        // Appending the image path gives each image its own
                                        // transition name, so the preview can match the tapped
                                        // view.
                                        val transitionName = "${getString(R.string.trans_preview_image)}$path"
                                        ViewCompat.setTransitionName(view!!, transitionName)
                                        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this@NoticeDetailActivity, view, transitionName).toBundle()
                                        // The whole URL list goes to the preview with the tapped
                                        // position, so the preview can start on that image.
                                        val intent = ResourcesFlusher.showImageIntent(this@NoticeDetailActivity, adapter.mData.toTypedArray(), position)
                                        // The transition name travels under the same
                                        // string-resource key so the preview can give its view the
                                        // matching name.
                                        intent.putExtra(getString(R.string.trans_preview_image), transitionName)
                                        startActivity(intent, options)
                                    }
                                }
                            }
                            findViewById<RecyclerView>(R.id.rv_notice_picture).run {
                                layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                                // Turns off nested scrolling, so this list moves with the page
                                // rather than scrolling on its own.
                                isNestedScrollingEnabled = false
                                this.adapter = adapter
                                visibility = View.VISIBLE
                            }
                            // Only each image's url is kept, in the reply's order; the click
                            // handler later reads these strings back as paths.
                            adapter.replaceAllData(imgs.map { it.url })
                        }
                        if (!attachments.isNullOrEmpty()) {
                            val attachmentAdapter = NoticeAttachmentAdapter(this@NoticeDetailActivity)
                            findViewById<RecyclerView>(R.id.rv_notice_attachment).run {
                                // Divider drawn between attachment rows in a light grey color.
                                DividerLine().apply {
                                    paint.color = ContextCompat.getColor(context, R.color.color_dddddd)
                                    // dp values converted to pixels, rounded up
                                    size = (0.1f * resources.displayMetrics.density).toBigDecimal().setScale(0, BigDecimal.ROUND_UP).toInt()
                                    // For example, at density 2.75 the size becomes 0.275 rounded
                                    // up to 1 px and the left margin 41.25 rounded up to 42 px;
                                    // ROUND_UP keeps any positive fraction at least 1 px.
                                    horizontalMarginLeft = (15f * resources.displayMetrics.density).toBigDecimal().setScale(0, BigDecimal.ROUND_UP).toInt()
                                }.run {
                                    addItemDecoration(this)
                                }
                                layoutManager = LinearLayoutManager(context)
                                isNestedScrollingEnabled = false
                                adapter = attachmentAdapter
                                visibility = View.VISIBLE
                            }
                            attachmentAdapter.replaceAllData(attachments)
                            // The attachment section wrapper is only made visible once there is
                            // data to show.
                            findViewById<LinearLayout>(R.id.view_notice_attachment).visibility = View.VISIBLE

                            attachmentAdapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any?> {
                                override fun onClick(view: View?, data: Any?, position: Int) {
                                    // The attachment list holds UploadAttachmentBean items, so the
                                    // clicked item is cast back to that type.
                                    val uploadBean = data as UploadAttachmentBean
                                    // The file type is guessed from the attachment's file name,
                                    // and name, url and size are copied over unchanged.
                                    FileInfoBean(uploadBean.name, uploadBean.url, FileTypeUtils.getTypeWithFileName(uploadBean.name), uploadBean.size).apply {
                                        startActivity(ResourcesFlusher.downloadShareFileIntent(this@NoticeDetailActivity, this))
                                    }
                                }
                            }
                        }
                    }
                }

                override fun onFail(error: ErrorMsg?) {
                    // A null error is ignored and no toast is shown.
                    error?.run {
                        showToast(error.msg)
                    }
                }
            })
            // The service is built against the configuration URL held by MemberManager.
            val statefulService: StatefulService = RequestService.getStatefulService(MemberManager.configUrl)
            // The reply passes StateFilter and is then flattened by SimpleFlatMapConverter before
            // SimpleSubscriber hands it to the listener above.
            toSubscribe(statefulService.getNoticeDetail(flatParameters(mapOf("id" to bean.id.toString())))
                    .filter(StateFilter()).flatMap(SimpleFlatMapConverter()), SimpleSubscriber(listener))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_notice_detail

}
