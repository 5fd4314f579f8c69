/*
 * Builds and submits a vehicle-use approval request. initView sets up two wrapping person lists
 * and requests the form configuration, whose arrival fills the fixed approvers and copy recipients
 * and enables submission. The onClick branches pick a car type from that configuration and pick
 * start and end dates, storing them in fields shared with the submit branch. The submit branch
 * checks those fields and the text inputs in a fixed order, then posts them as string parameters
 * and closes the screen once the server answers.
 */
package com.calvimex.cochat.ui.app.approve.yongche

import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.view.View

import com.calvimex.appbase.callback.CommonCallback
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.approve.ApprovePersonBean
import com.calvimex.cochat.bean.approve.YongCheConfigBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.ApproveModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.ui.app.approve.ApprovePersonAdapter
import com.calvimex.cochat.ui.dialog.bean.CommonPickerBean
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_yongche.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Holds the form state between clicks in its fields, so picked values survive until submission
 * reads them.
 */
class YongCheActivity : CBaseActivity(), View.OnClickListener {

    /**
     * Created on first access, so the config request in initView and the submit request share one
     * model instance.
     */
    private val approveModel: ApproveModel by lazy {
        registerViewModel(ApproveModel::class.java)
    }

    private lateinit var approveAdapter: ApprovePersonAdapter
    private lateinit var approveCCAdapter: ApprovePersonAdapter
    /**
     * Stays null until the config request succeeds; the car type picker does nothing while it is
     * null.
     */
    private var configBean: YongCheConfigBean? = null
    /**
     * Each date picker writes its field, and the submit checks require both to be non-null.
     */
    private var startTime: Date? = null
    private var endTime: Date? = null
    /**
     * -1 means no car type was picked, and in that case submission leaves out carTypeId.
     */
    private var yongCheType: Long = -1
    /**
     * Lazy, so the dialog is only built the first time a submission starts.
     */
    private val progressDialog: ProgressDialogHandler by lazy {
        ProgressDialogHandler(this@YongCheActivity, getString(R.string.str_uploading), null, false)
    }

    override fun getLayoutId(): Int = R.layout.activity_yongche

    override fun initView(bundle: Bundle?) {
        approveAdapter = ApprovePersonAdapter(this)
        approveCCAdapter = ApprovePersonAdapter(this)
        // A row-direction flexbox that wraps lets many approver entries flow onto extra lines
        // instead of one long row.
        rv_approve_person.layoutManager = FlexboxLayoutManager(this@YongCheActivity, FlexDirection.ROW, FlexWrap.WRAP)
        rv_approve_person.adapter = approveAdapter
        rv_approve_person_cc.layoutManager = FlexboxLayoutManager(this@YongCheActivity, FlexDirection.ROW, FlexWrap.WRAP)
        rv_approve_person_cc.adapter = approveCCAdapter

        // The config request is made once per initView; its callback is the only place that stores
        // configBean and enables the submit button.
        approveModel.registerLiveData(
            this@YongCheActivity, object : LiveDataListenerCallback<YongCheConfigBean> {
                override fun onSuccess(result: YongCheConfigBean?) {
                    val value = result as YongCheConfigBean?
                    if (value != null) {
                        configBean = value
                        btn_approve_yongche_submit.isEnabled = true
                        // An empty or null approver list leaves the adapter and the label
                        // untouched, so only a non-empty list makes the label visible.
                        if (!value.approvers.isNullOrEmpty()) {
                            tv_config_fixed_approve.visibility = View.VISIBLE
                            approveAdapter.replaceAllData(value.approvers.map {
                                ApprovePersonBean(it.id, it.name, it.avatar)
                            })
                        }

                        if (!value.copyTos.isNullOrEmpty()) {
                            tv_config_fixed_cc.visibility = View.VISIBLE
                            approveCCAdapter.replaceAllData(value.copyTos.map {
                                ApprovePersonBean(it.id, it.name, it.avatar)
                            })
                        }

                    }
                }

                // A failed config load only shows the message; configBean stays null and the
                // submit button is not enabled here.
                override fun onFail(msg: ErrorMsg?) {
                    msg?.let { showToast(it.msg) }
                }
            }, RequestService.getStatefulService(MemberManager.configUrl).getApproveConfigYongChe().flatMap(SimpleFlatMapConverter())
        )


        setViewsOnclickListener(this, yongche_start_time_fl, yongche_end_time_fl)

    }

    /**
     * The keyboard is hidden before any branch runs, so a picker does not open under it.
     */
    override fun onClick(v: View?) {
        hideSoftKeyboard()
        when (v) {
            yongche_type_fl -> {
                configBean?.run {
                    // Returns from onClick with no picker shown when the configuration lists no
                    // car types.
                    if (this.carTypes.isNullOrEmpty()) return
                    val yongcheTypeList = this.carTypes.map { CommonPickerBean(it.id, it.name) }
                    ResourcesFlusher.createPickerView(this@YongCheActivity, yongcheTypeList, object : CommonCallback<Any> {
                        override fun onNext(item: Any) {
                            item as CommonPickerBean
                            // The picked id replaces any earlier choice and is later sent as
                            // carTypeId.
                            yongCheType = item.id
                            yongche_type_tv.text = item.name
                        }
                    }).show()
                }
            }

            yongche_start_time_fl -> {
                ResourcesFlusher.createTimePickerBuilder(
                    this@YongCheActivity,
                    booleanArrayOf(true, true, true, false, false, false),
                    object : CommonCallback<Any> {
                        override fun onNext(item: Any) {
                            item as Date
                            startTime = item
                            // Both fields are rewritten with seconds set to zero, so times that
                            // differ only in seconds count as equal. For example, start 10:00:45
                            // and end 10:00:10 both become 10:00:00, and no error is shown.
                            if (startTime != null && endTime != null) {
                                // Compare both times with the seconds cleared
                                val compareCalendar = Calendar.getInstance()
                                compareCalendar.time = startTime
                                compareCalendar.set(Calendar.SECOND, 0)
                                startTime = compareCalendar.time
                                compareCalendar.time = endTime
                                compareCalendar.set(Calendar.SECOND, 0)
                                endTime = compareCalendar.time
                                // The warning does not reject the pick: startTime stays set, and
                                // the submit checks repeat the comparison.
                                if (endTime!!.time < startTime!!.time) {
                                    showToast(R.string.err_approve_invalid_duration)
                                }
                            }
                            // The label is formatted from the picked value, not from the stored
                            // field whose seconds were cleared.
                            yongche_start_time_tv.text = SimpleDateFormat("yyyy/MM/dd").format(item)
                        }
                    }
                ).apply {
                    // When a start date already exists, the picker opens on it instead of its
                    // default date.
                    startTime?.let {
                        val defCalendar = Calendar.getInstance()
                        defCalendar.time = it
                        mPickerOptions.date = defCalendar
                    }
                    mPickerOptions.isCenterLabel = false
                }.build().show()
            }
            yongche_end_time_fl -> {
                ResourcesFlusher.createTimePickerBuilder(
                    this@YongCheActivity,
                    booleanArrayOf(true, true, true, false, false, false),
                    object : CommonCallback<Any> {
                        override fun onNext(item: Any) {
                            item as Date
                            endTime = item
                            // The same second-clearing compare as the start picker, so the result
                            // does not depend on which date was picked last.
                            if (startTime != null && endTime != null) {
                                // Compare both times with the seconds cleared
                                val compareCalendar = Calendar.getInstance()
                                compareCalendar.time = startTime
                                compareCalendar.set(Calendar.SECOND, 0)
                                startTime = compareCalendar.time
                                compareCalendar.time = endTime
                                compareCalendar.set(Calendar.SECOND, 0)
                                endTime = compareCalendar.time
                                if (endTime!!.time < startTime!!.time) {
                                    showToast(R.string.err_approve_invalid_duration)
                                }
                            }
                            yongche_end_time_tv.text = SimpleDateFormat("yyyy/MM/dd").format(item)
                        }
                    }
                ).apply {
                    // When an end date already exists, the picker reopens on it.
                    endTime?.let {
                        val defCalendar = Calendar.getInstance()
                        defCalendar.time = it
                        mPickerOptions.date = defCalendar
                    }
                    mPickerOptions.isCenterLabel = false
                }.build().show()
            }

            btn_approve_yongche_submit -> {
                // Overwritten by whichever check fails, so it is only read when checkPassed is
                // false.
                var errMsgId = -1
                // The when branches are tried in order, so only the first failing check is
                // reported: missing start, missing end, end before start, then empty reason,
                // destination and duration.
                val checkPassed: Boolean = when {
                    startTime == null -> {
                        errMsgId = R.string.err_approve_invalid_start
                        false
                    }
                    endTime == null -> {
                        errMsgId = R.string.err_approve_invalid_end
                        false
                    }
                    // Both non-null asserts hold here, because the two earlier branches already
                    // caught null times.
                    endTime!!.time < startTime!!.time -> {
                        errMsgId = R.string.err_approve_invalid_duration
                        false
                    }

                    // Only emptiness is tested here; the values sent below are trimmed.
                    et_approve_reason.text.isNullOrEmpty() -> {
                        errMsgId = R.string.err_approve_invalid_reason
                        false
                    }

                    yongche_dest_et.text.isNullOrEmpty() -> {
                        errMsgId = R.string.err_approve_invalid_yongche_destination
                        false
                    }
                    yongche_time_et.text.isNullOrEmpty() -> {
                        errMsgId = R.string.err_approve_invalid_yongche_duration
                        false
                    }

                    else -> {
                        true
                    }
                }
                if (checkPassed) {
                    // The times are sent as epoch milliseconds in string form, for example a Date
                    // at 1,000 ms becomes "1000"; every other field is trimmed text.
                    val requestParams = mutableMapOf(
                        "startTime" to startTime!!.time.toString(),
                        "endTime" to endTime!!.time.toString(),
                        "duration" to yongche_time_et.text.toString().trim(),
                        "place" to yongche_dest_et.text.toString().trim(),
                        "reason" to et_approve_reason.text.toString().trim()
                    )
                    // carTypeId is added only when a type was picked, so the request is also built
                    // when the configuration had no car types.
                    if (yongCheType != -1L) {
                        requestParams["carTypeId"] = yongCheType.toString()
                    }

                    progressDialog.apply {
                        setMessage(getString(R.string.str_hint_loading))
                        sendEmptyMessage(1)
                    }

                    // Registers a new listener for each submission; the response is filtered
                    // through StateFilter before it reaches these callbacks.
                    approveModel.registerLiveData(
                        this@YongCheActivity, object : LiveDataListenerCallback<ServerResponse<Any>> {
                            override fun onSuccess(result: ServerResponse<Any>?) {
                                progressDialog.sendEmptyMessage(2)
                                // A null result still reaches finish, so the screen closes without
                                // a toast.
                                val value = result as ServerResponse<*>?
                                if (value != null) {
                                    showToast(value.message)
                                }
                                // The screen closes after any successful response, so a second
                                // submission is not possible from this instance.
                                finish()
                            }

                            // On failure the activity stays open with the entered values kept, so
                            // the user can retry.
                            override fun onFail(msg: ErrorMsg?) {
                                progressDialog.sendEmptyMessage(2)
                                msg?.let { showToast(it.msg) }
                            }
                        },
                        RequestService.getStatefulService(MemberManager.configUrl).submitApproveYongChe(
                        approveModel.flatParameters(requestParams)
                    ).filter(StateFilter())
                    )
                } else {
                    // Shows the message chosen by the first failing check; nothing is sent.
                    showToast(errMsgId)
                }
            }
        }
    }

}
