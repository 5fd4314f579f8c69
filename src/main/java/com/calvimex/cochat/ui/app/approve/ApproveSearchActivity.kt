/*
 * Runs an approval search that updates as the user types. Each text change goes to searchApprove,
 * which debounces it through SearchHandler. When the delay ends, the handler sends searchMode and
 * the trimmed key through approveModel, and queryAction puts the returned list into the adapter.
 * Tapping a row opens a detail screen chosen by its approveId. initView must assign searchMode,
 * adapter and queryAction before any search message is handled, because the handler and callbacks
 * read them.
 */
package com.calvimex.cochat.ui.app.approve

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.approve.ApproveStateBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.ApproveModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import com.smartcloud.cochat.R
import java.lang.ref.WeakReference
import java.math.BigDecimal

class ApproveSearchActivity : CBaseActivity() {

    /**
     * Obtained through ViewModelProviders, so it is scoped to this activity. The cancel tag is the
     * model's class name, and it is set once when the lazy value is first created.
     */
    val approveModel by lazy {
        ViewModelProviders.of(this).get(ApproveModel::class.java)
            .apply { setRequestCancelTag<ApproveModel>(ApproveModel::class.java.name) }
    }
    /**
     * Read from the "approve_search_mode" extra. It is sent as approveTabType and compared with
     * "2" and "3" to build the detail-screen flags.
     */
    lateinit var searchMode: String
    lateinit var adapter: ApproveStateAdapter
    /**
     * Receives the result of every search request that SearchHandler starts.
     */
    lateinit var queryAction: LiveDataListener<List<ApproveStateBean>>
    /**
     * Created lazily on the first search or in onDestroy. Because Handler() takes no argument, it
     * uses the looper of the thread that creates it, which is the UI thread here.
     */
    val searchHandler by lazy { SearchHandler(this) }
    /**
     * Removes any pending search first, so only the latest key is queried. For example, if "a" is
     * typed and then "ab" within 500 ms, only "ab" is sent. A null or empty key sends no request,
     * clears the list at once and hides the delete icon.
     */
    private fun searchApprove(key: String?) {
        searchHandler.removeMessages(MSG_SEARCH)
        if (key == null || key.isEmpty()) {
            findViewById<ImageView>(R.id.iv_search_delete).visibility = View.GONE
            adapter.removeAllData()
        } else {
            findViewById<ImageView>(R.id.iv_search_delete).visibility = View.VISIBLE
            // The query runs 500 ms after the last change
            searchHandler.sendMessageDelayed(Message.obtain(searchHandler, MSG_SEARCH, key), 500)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_search_approve
    override fun afterFinishAction() {
        overridePendingTransition(R.anim.cross_fade_in, R.anim.cross_fade_out)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // If the extra is missing, the activity finishes, and the return skips all of the
        // remaining setup.
        if (!intent.hasExtra("approve_search_mode")) {
            finish()
            return
        }
        searchMode = intent.getStringExtra("approve_search_mode")

        adapter = ApproveStateAdapter(this)
        findViewById<RecyclerView>(R.id.rv_search_approve).let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
            // The divider is 8 dp, rounded up to whole pixels. A density of 2.75 gives 22.0, which
            // stays 22. A density of 1.33 gives 10.64, which becomes 11.
            it.addItemDecoration(DividerLine2()
                .apply { paint.color = ContextCompat.getColor(it.context, R.color.bg_theme) }
                .apply { size = it.context.resources.displayMetrics.density.times(8).let { BigDecimal(it.toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt() } })
        }

        adapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any> {
            override fun onClick(view: View?, item: Any, position: Int) {
                // This assumes every adapter item is an ApproveStateBean. Any other type throws a
                // ClassCastException here.
                item as ApproveStateBean

                // Both flags come only from searchMode and are passed unchanged to every detail
                // intent builder.
                val isSuper = searchMode == "2"
                val isSubordinate = searchMode == "3"

                // approveId selects which ResourcesFlusher builder is used, and each builder gets
                // the item's businessId. An id not listed here shows a toast and opens nothing.
                when (item.approveId) {
                    1L -> {
                        startActivity(ResourcesFlusher.leaveDetailIntent(this@ApproveSearchActivity, item.businessId, isSuper, isSubordinate))
                    }
                    4L -> {
                        startActivity(ResourcesFlusher.otDetailIntent(this@ApproveSearchActivity,item.businessId,isSuper, isSubordinate))
                    }
                    8L -> {
                        startActivity(ResourcesFlusher.outDetailIntent(this@ApproveSearchActivity, item.businessId, isSuper, isSubordinate))
                    }
                    10L -> {
                        startActivity(ResourcesFlusher.budakaDetailIntent(this@ApproveSearchActivity, item.businessId, isSuper, isSubordinate))
                    }
                    3L -> {
                        startActivity(ResourcesFlusher.chuChaiDetailIntent(this@ApproveSearchActivity,item.businessId,isSuper, isSubordinate))
                    }
                    5L -> {
                        startActivity(ResourcesFlusher.yongZhangDetailIntent(this@ApproveSearchActivity, item.businessId, isSuper, isSubordinate))
                    }
                    6L -> {
                        startActivity(ResourcesFlusher.yongCheDetailIntent(this@ApproveSearchActivity,item.businessId,isSuper, isSubordinate))
                    }
                    11L -> {
                        startActivity(ResourcesFlusher.feiYongDetailIntent(this@ApproveSearchActivity, item.businessId, isSuper, isSubordinate))
                    }
                    2L -> {
                        startActivity(ResourcesFlusher.baoXiaoDetailIntent(this@ApproveSearchActivity,item.businessId,isSuper, isSubordinate))
                    }
                    9L -> {
                        startActivity(ResourcesFlusher.huoDongJingFeiDetailIntent(this@ApproveSearchActivity,item.businessId,isSuper, isSubordinate))
                    }
                    7L -> {
                        startActivity(ResourcesFlusher.caiGouDetailIntent(this@ApproveSearchActivity, item.businessId, isSuper, isSubordinate))
                    }
                    else -> showToast("该版本不支持查看该审批类型详情，请升级最新版本！")
                }
            }
        }
        // Clearing the text fires afterTextChanged with an empty string. That empties the list and
        // hides this icon through searchApprove.
        findViewById<ImageView>(R.id.iv_search_delete)
            .setOnClickListener { findViewById<EditText>(R.id.et_search).setText("") }

        // A null success payload leaves the current list as it is. A failure shows the error's
        // message only when errorMsg is not null.
        queryAction = LiveDataListener(this, object : LiveDataListenerCallback<List<ApproveStateBean>> {
            override fun onSuccess(data: List<ApproveStateBean>?) {
                data?.let { adapter.replaceAllData(it) }
            }

            override fun onFail(errorMsg: ErrorMsg?) {
                errorMsg?.let { showToast(it.msg) }
            }
        })

        findViewById<EditText>(R.id.et_search)
            .addTextChangedListener(object : TextWatcher {
                // Every edit reaches searchApprove, including the programmatic setText("").
                override fun afterTextChanged(s: Editable?) {
                    searchApprove(s.toString())
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
        // The keyboard search action does not query at once. It restarts the same 500 ms delay
        // with the current text, then clears focus and hides the keyboard. Returning true consumes
        // the action.
        findViewById<EditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchApprove(v.text.toString())
                findViewById<EditText>(R.id.et_search).clearFocus()
                hideSoftKeyboard()
                true
            } else {
                false
            }
        }
        findViewById<EditText>(R.id.et_search).requestFocus()
    }

    /**
     * Drops every pending message, so no search starts after the activity is destroyed.
     */
    override fun onDestroy() {
        searchHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Holds the activity only through a WeakReference, so a queued message does not keep the
     * activity alive.
     */
    class SearchHandler(activity: ApproveSearchActivity) : Handler() {
        val ref = WeakReference<ApproveSearchActivity>(activity)
        override fun handleMessage(msg: Message?) {
            // Messages are ignored if the activity has already been collected or if the what code
            // is not MSG_SEARCH.
            if (ref.get() != null && msg != null && msg.what == MSG_SEARCH) {
                var activity = ref.get()!!

                // The key is trimmed only here. "  ab " is sent as "ab", and text made only of
                // spaces passes the isEmpty check and is sent as an empty key.
                val params = mapOf("approveTabType" to activity.searchMode, "key" to msg.obj.toString().trim())
                // The request targets MemberManager.configUrl with the model's flattened
                // parameters. It passes through StateFilter and SimpleFlatMapConverter, and
                // SimpleSubscriber then delivers the result to queryAction.
                activity.approveModel.toSubscribe(
                    RequestService.getStatefulService(MemberManager.configUrl)
                        .searchApprove(activity.approveModel.flatParameters(params))
                        .filter(StateFilter())
                        .flatMap(SimpleFlatMapConverter()),
                    SimpleSubscriber(activity.queryAction))

            }
        }

    }

    companion object {
        /**
         * This what code is shared by searchApprove, which posts and removes it, and by
         * SearchHandler, which checks it.
         */
        const val MSG_SEARCH = 1000
    }
}
