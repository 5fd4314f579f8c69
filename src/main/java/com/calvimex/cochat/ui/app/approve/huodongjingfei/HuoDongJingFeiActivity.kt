/*
 * Screen for filing an activity-funds approval request. initView connects the item, approver and
 * copy-to lists and a live uppercase preview of the amount, then loads the approval configuration.
 * Only a successful load enables submit, seeds one blank item row and fills the fixed approvers
 * and copy-to people. onClick handles the start and end time pickers, whose picks are kept in
 * startTime and endTime as epoch millis. It also validates the form, builds the request map, shows
 * a progress dialog and closes the screen once the server accepts.
 */
package com.calvimex.cochat.ui.app.approve.huodongjingfei

import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import com.calvimex.appbase.callback.CommonCallback
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.approve.ApproveConfigBean
import com.calvimex.cochat.bean.approve.ApprovePersonBean
import com.calvimex.cochat.bean.approve.HuoDongJingFeiListBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.ApproveModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.ui.app.approve.ApprovePersonAdapter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.smartcloud.cochat.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class HuoDongJingFeiActivity : CBaseActivity(), View.OnClickListener {

    /**
     * Lazy, so the view model is registered on first use, which is the config request in initView.
     */
    private val approveModel by lazy { registerViewModel(ApproveModel::class.java) }
    lateinit var approveAdapter: ApprovePersonAdapter
    lateinit var approveCCAdapter: ApprovePersonAdapter

    lateinit var huodongAdapter:ApproveHuoDongJingFeiAdapter

    /**
     * -1 means "not picked yet". It is checked before preselecting a picker and before adding a
     * time to the request, so an unset time is left out of the request rather than sent as -1.
     */
    private var startTime:Long = -1
    private var endTime:Long = -1

    override fun initView(savedInstanceState: Bundle?) {
        approveAdapter = ApprovePersonAdapter(this)
        approveCCAdapter = ApprovePersonAdapter(this)
        huodongAdapter = ApproveHuoDongJingFeiAdapter(this)
        with(findViewById<RecyclerView>(R.id.rv_approve_huodongjingfei)){
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this.context)
            adapter = huodongAdapter
        }
        with(findViewById<RecyclerView>(R.id.rv_approve_person)){
            // Row direction with wrap lets the person chips flow left to right and break onto new
            // lines instead of scrolling sideways.
            layoutManager = FlexboxLayoutManager(this.context, FlexDirection.ROW, FlexWrap.WRAP)
            adapter = approveAdapter
        }
        with(findViewById<RecyclerView>(R.id.rv_approve_person_cc)){
            layoutManager = FlexboxLayoutManager(this.context, FlexDirection.ROW, FlexWrap.WRAP)
            adapter = approveCCAdapter
        }

        findViewById<EditText>(R.id.huodongjingfei_amount_et).addTextChangedListener(object: TextWatcher {
            // onTextChanged skips empty text, so the preview is cleared here. Without this step,
            // deleting the whole amount would leave the last converted value on screen.
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    if (s.isEmpty()){
                        findViewById<TextView>(R.id.tv_huodongjingfei_amount).text = ""
                    }
                }
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (!p0.isNullOrEmpty()) {
                    // Each change converts the whole current text with
                    // ResourcesFlusher.digitUppercase and replaces the preview, so it always
                    // matches the field.
                    findViewById<TextView>(R.id.tv_huodongjingfei_amount).text = ResourcesFlusher.digitUppercase(p0.toString())
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

        })

        //获取审批配置（审批人、抄送人）
        approveModel.getApproveConfig("activityFunds", LiveDataListener(this,object :LiveDataListenerCallback<Any?>{
            // A null config does nothing, leaving the submit button, item list and person lists
            // untouched.
            override fun onSuccess(data: Any?) {
                val approveConfig = data as ApproveConfigBean?
                approveConfig?.let {
                    findViewById<Button>(R.id.btn_approve_huodongjingfei_submit).isEnabled = true
                    // One empty bean gives the user a first item row to fill in. Blank rows are
                    // filtered out again at submit time.
                    huodongAdapter.mData.add(HuoDongJingFeiListBean())
                    huodongAdapter.notifyDataSetChanged()
                    val approvers = approveConfig.approvers
                    // The "fixed approvers" label is shown only when the list has people. Each
                    // entry is copied into an ApprovePersonBean of id, name and avatar for the
                    // chip adapter.
                    if( !approvers.isNullOrEmpty()){
                        findViewById<TextView>(R.id.tv_config_fixed_approve).visibility = View.VISIBLE
                        val approvePerson = mutableListOf<ApprovePersonBean>()
                        approvers.forEach { item->
                            approvePerson.add(
                                    ApprovePersonBean(item.id, item.name, item.avatar)
                            )
                        }
                        approveAdapter.replaceAllData(approvePerson)
                    }
                    val copyTos = approveConfig.copyTos
                    if( !copyTos.isNullOrEmpty()){
                        findViewById<TextView>(R.id.tv_config_fixed_cc).visibility = View.VISIBLE
                        val copyToPerson = mutableListOf<ApprovePersonBean>()
                        copyTos.forEach { item->
                            copyToPerson.add(
                                    ApprovePersonBean(item.id, item.name, item.avatar)
                            )
                        }
                        approveCCAdapter.replaceAllData(copyToPerson)
                    }
                }
            }

            // A failed load only shows the message, so the form stays without a seeded item row.
            override fun onFail(errorMsg: ErrorMsg?) {
                errorMsg?.let { showToast(it.msg) }
            }

        }))
    }

    override fun getLayoutId(): Int = R.layout.activity_huodongjingfei

    override fun onClick(v: View?) {
        // The keyboard is hidden first so that pickers and toasts are not covered by it. The
        // branches below match v against views looked up by id.
        hideSoftKeyboard()
        when (v) {
            findViewById<FrameLayout>(R.id.huodongjingfei_start_time_fl) -> {
                // Picking a date stores its millis and shows it with the pattern yyyy/MM/dd HH:mm,
                // for example "…/03/05 09:07" with zero-padded fields. A new picker is built on
                // every click.
                val timePickerView = ResourcesFlusher.createTimePicker(this, booleanArrayOf(true, true, true, true, true, false), object : CommonCallback<Any?> {
                    override fun onNext(data: Any?) {
                        val date = data as Date
                        startTime = date.time
                        findViewById<TextView>(R.id.huodongjingfei_start_time_tv).text = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(date)
                    }
                })
                // Reopening the picker preselects the earlier choice rather than the picker's
                // default.
                if (startTime != -1L) {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = startTime
                    timePickerView.setDate(calendar)
                }
                timePickerView.show()
            }
            findViewById<FrameLayout>(R.id.huodongjingfei_end_time_fl) -> {
                val timePickerView = ResourcesFlusher.createTimePicker(this, booleanArrayOf(true, true, true, true, true, false), object : CommonCallback<Any?> {
                    override fun onNext(data: Any?) {
                        val date = data as Date
                        endTime = date.time
                        findViewById<TextView>(R.id.huodongjingfei_end_time_tv).text = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(date)
                    }
                })
                // This follows the same rules as the start picker, but uses endTime and its own
                // text view. Nothing compares the two times.
                if (endTime != -1L) {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = endTime
                    timePickerView.setDate(calendar)
                }
                timePickerView.show()
            }
            findViewById<Button>(R.id.btn_approve_huodongjingfei_submit) -> {
                // 校验
                val checkResId = if (findViewById<EditText>(R.id.huodongjingfei_name_et).text.isNullOrEmpty()) R.string.err_approve_invalid_huodongjingfei_name
                else {
                    if (findViewById<EditText>(R.id.et_approve_reason).text.isNullOrEmpty()) R.string.err_approve_invalid_huodongjingfei_desc
                    else {
                        if (findViewById<EditText>(R.id.huodongjingfei_amount_et).text.isNullOrEmpty()) {
                            R.string.err_approve_invalid_huodongjingfei_amount
                        } else {
                            -1
                        }
                    }
                }
                // 通过检验
                if (checkResId == -1) {
                    // The budget is sent as raw text. The uppercase preview is not sent.
                    val params = mutableMapOf(
                            "activityName" to findViewById<EditText>(R.id.huodongjingfei_name_et).text.trim().toString(),
                            "description" to findViewById<EditText>(R.id.et_approve_reason).text.trim().toString(),
                            "budget" to findViewById<EditText>(R.id.huodongjingfei_amount_et).text.toString()
                    )
                    // Times go out as decimal millisecond strings, and only after the user has
                    // picked them.
                    if (startTime != -1L){
                        params["startTime"] = startTime.toString()
                    }
                    if (endTime != -1L){
                        params["endTime"] = endTime.toString()
                    }
                    val huodongList = huodongAdapter.mData
                    if (huodongList.isNotEmpty()){
                        // Rows whose name and amount are both blank are dropped before JSON
                        // encoding. For example, one blank row plus one row with only a name
                        // encodes just the named row. The key is added only when the adapter holds
                        // rows, which happens after a successful config load.
                        val resultStr = JsonUtil.toJson(huodongList.filter {
                            !it.name.isNullOrEmpty() || !it.amount.isNullOrEmpty()
                        })
                        params["activityFundsItem"] = resultStr
                    }
                    progressDialog.setMessage(getString(R.string.str_hint_loading) )
                    // 1：显示进度框，2：关闭进度框
                    progressDialog.sendEmptyMessage(1)
                    // The request goes to the service built for MemberManager.configUrl, with the
                    // map flattened by the model. The response comes back through the
                    // LiveDataListener tied to this activity.
                    approveModel.switchLiveData(RequestService.getStatefulService(MemberManager.configUrl).submitApproveHuoDongJingFei(approveModel.flatParameters(params)),
                            LiveDataListener(this,object :LiveDataListenerCallback<Any?>{
                                // The dialog is closed before finish, and the screen closes even
                                // when the response is null, in which case no toast is shown.
                                override fun onSuccess(data: Any?) {
                                    val response = data as ServerResponse<*>?
                                    progressDialog.sendEmptyMessage(2)
                                    response?.let { showToast(it.message) }
                                    finish()
                                }

                                // On failure the dialog is closed and the screen stays open with
                                // its input, so the user can submit again.
                                override fun onFail(errorMsg: ErrorMsg?) {
                                    progressDialog.sendEmptyMessage(2)
                                    errorMsg?.let {
                                        showToast(it.msg)
                                    }
                                }
                            })
                    )
                } else {
                    // This shows the error chosen by the checks above, one message per tap.
                    showToast(checkResId)
                }
            }
        }
    }

    /**
     * Lazy, so the dialog is built only when a submission starts. The loading message is set on it
     * before each show.
     */
    val progressDialog: ProgressDialogHandler by lazy {
        ProgressDialogHandler(this, getString(R.string.str_uploading), null, false)
    }
}
