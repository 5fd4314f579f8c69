/*
 * Collects and submits an overtime approval request. An optional attendance record passed in the
 * intent pre-fills the end time from its clock-in date and the start time from a rule time extra,
 * and its id is later sent as recordId. Approvers and copy-to people come from the "overtime"
 * approval config and are shown in two wrapping lists. The shared approveStartTime and
 * approveEndTime fields are set by the intent or the time pickers and are always passed through
 * calcLeaveTime, which trims them to the minute and refreshes the duration label. Submitting
 * validates both times and the reason, sends them through approveModel behind a progress dialog,
 * and finishes the screen on success.
 */
package com.calvimex.cochat.ui.app.approve.ot

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.view.View

import com.calvimex.appbase.callback.CommonCallback
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.approve.ApproveConfigBean
import com.calvimex.cochat.bean.attendance.AttendanceClockBean
import com.calvimex.cochat.model.ApproveModel
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.ui.app.approve.ApprovePersonAdapter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_approve_ot.*

import java.util.Calendar
import java.util.Date

class OtActivity : CBaseActivity(), View.OnClickListener {
    /**
     * Created on first use and scoped to this activity by ViewModelProviders, with the model's
     * class name set as its request cancel tag.
     */
    private val approveModel: ApproveModel by lazy {
        ViewModelProviders.of(this).get(ApproveModel::class.java).apply { setRequestCancelTag<ApproveModel>(ApproveModel::class.java.name) }
    }

    /**
     * Created on first use and driven only by messages: 1 shows it before submitting, and 2 hides
     * it when the request returns.
     */
    private val progressDialog: ProgressDialogHandler by lazy { ProgressDialogHandler(this@OtActivity, getString(R.string.str_uploading), null, false) }

    /**
     * Lists the approvers from the config; it is assigned in initView before the config request
     * starts, so the callback can fill it.
     */
    private lateinit var approveAdapter: ApprovePersonAdapter
    private lateinit var approveCCAdapter: ApprovePersonAdapter
    /**
     * Stays null until the intent or the start picker sets it; once an end time is also known,
     * calcLeaveTime replaces it with a copy trimmed to the minute.
     */
    private var approveStartTime: Date? = null
    private var approveEndTime: Date? = null
    /**
     * Parsed from the attendance_data JSON extra; only its id is used on submit.
     */
    private var attendanceResult: AttendanceClockBean? = null


    override fun getLayoutId(): Int {
        return R.layout.activity_approve_ot
    }

    override fun initView(loadedInstance: Bundle?) {
        if (intent.hasExtra("attendance_data")) {
            attendanceResult = JsonUtil.fromJson(intent.getStringExtra("attendance_data"), AttendanceClockBean::class.java)
            attendanceResult?.apply {
                if (!this.clockInDate.isNullOrEmpty()) {
                    approveEndTime = Calendar.getInstance().apply {
                        // Inside this apply block the receiver is the parsed record, and
                        // clockInDate was just checked as non-empty, so the non-null assertion
                        // holds here.
                        time = TimeUtils.getDataWithTimeStr(this@OtActivity.attendanceResult!!.clockInDate)
                    }.time
                    ot_end_time_tv.text = TimeUtils.getTimeWithTimeMillis(approveEndTime!!.time, "yyyy/MM/dd HH:mm")

                }
            }

            // An absent extra makes getLongExtra return the -1 default, so -1 means no rule time
            // was passed.
            if (intent.getLongExtra("attendance_rule_ot_time", -1) != -1L) {
                approveStartTime = Calendar.getInstance().apply {
                    timeInMillis = intent.getLongExtra("attendance_rule_ot_time", -1L)
                }.time
                ot_start_time_tv.text = TimeUtils.getTimeWithTimeMillis(approveStartTime!!.time, "yyyy/MM/dd HH:mm")
            }

            val startTime = approveStartTime
            val endTime = approveEndTime
            // Local copies allow smart casts; the duration is computed only when both times came
            // from the intent.
            if (startTime != null && endTime != null) {
                calcLeaveTime(startTime, endTime)
            }
        }

        approveAdapter = ApprovePersonAdapter(this@OtActivity)
        approveCCAdapter = ApprovePersonAdapter(this@OtActivity)
        // Row direction with wrapping lets the person items flow onto new lines instead of
        // scrolling sideways.
        rv_approve_person.layoutManager = FlexboxLayoutManager(this@OtActivity, FlexDirection.ROW, FlexWrap.WRAP)
        rv_approve_person.adapter = approveAdapter
        rv_approve_person_cc.layoutManager = FlexboxLayoutManager(this@OtActivity, FlexDirection.ROW, FlexWrap.WRAP)
        rv_approve_person_cc.adapter = approveCCAdapter

        //检查ot审批配置
        approveModel.getApproveConfig(
                "overtime",
                LiveDataListener(
                        this@OtActivity,
                        object : LiveDataListenerCallback<Any?> {
                            override fun onFail(msg: ErrorMsg?) {
                                msg?.let { showToast(it.msg) }
                            }

                            override fun onSuccess(data: Any?) {
                                // A null result leaves both lists empty.
                                val approveConfigBean = data as ApproveConfigBean?
                                approveConfigBean?.let {
                                    it.approvers?.let {
                                        if (it.isNotEmpty()) {
                                            btn_approve_ot_submit.isEnabled = true
                                            approveAdapter.replaceAllData(approveConfigBean.approvers)
                                        }
                                    }

                                    // Copy-to people are optional; an empty or missing list leaves
                                    // the CC adapter unchanged.
                                    it.copyTos?.let {
                                        if (it.isNotEmpty()) approveCCAdapter.replaceAllData(approveConfigBean.copyTos)
                                    }


                                }
                            }
                        }
                )
        )

        setViewsOnclickListener(this@OtActivity, ot_start_time_fl, ot_end_time_fl)

    }

    override fun onClick(view: View?) {
        when (view) {
            ot_start_time_fl -> {
                //选择离开开始时间
                val yearMonthDayHourMinTimePicker = ResourcesFlusher.createTimePicker(
                        this@OtActivity,
                        booleanArrayOf(true, true, true, true, true, false),
                        object : CommonCallback<Any> {
                            override fun onNext(res: Any) {
                                val startDate = res as Date
                                approveStartTime = startDate
                                // If no end time is set yet, calcLeaveTime returns -1 at once
                                // without touching the fields or the label, so the start is stored
                                // untrimmed until an end time exists.
                                calcLeaveTime(startDate, approveEndTime)

                                ot_start_time_tv.text = TimeUtils.getTimeWithTimeMillis(startDate.time, "yyyy/MM/dd HH:mm")

                            }
                        }
                )

                // Opens the picker on the current start time when there is one; otherwise the
                // picker keeps its own default.
                val calStartDate = approveStartTime?.let {
                    Calendar.getInstance().apply {
                        time = approveStartTime!!
                    }
                }
                calStartDate?.let {
                    yearMonthDayHourMinTimePicker.mPickerOptions.date = calStartDate
                    yearMonthDayHourMinTimePicker.setTime()
                }
                yearMonthDayHourMinTimePicker.show()

            }

            ot_end_time_fl -> {
                //选择离开结束时间
                val yearMonthDayHourMinTimePicker = ResourcesFlusher.createTimePicker(
                        this@OtActivity,
                        booleanArrayOf(true, true, true, true, true, false),
                        object : CommonCallback<Any> {
                            override fun onNext(res: Any) {
                                val endDate = res as Date

                                approveEndTime = endDate
                                // This mirrors the start case: the duration updates only when a
                                // start time already exists.
                                calcLeaveTime(approveStartTime, endDate)
                                ot_end_time_tv.text = TimeUtils.getTimeWithTimeMillis(endDate.time, "yyyy/MM/dd HH:mm")

                            }
                        }
                )
                // Opens the picker on the current end time when there is one.
                val calEndDate = approveEndTime?.let {
                    Calendar.getInstance().apply {
                        time = approveEndTime!!
                    }
                }
                calEndDate?.let {
                    yearMonthDayHourMinTimePicker.mPickerOptions.date = calEndDate
                    yearMonthDayHourMinTimePicker.setTime()
                }

                yearMonthDayHourMinTimePicker.show()
            }

            btn_approve_ot_submit -> {
                //提交加班审批
                var preCheckError: Int = when {
                    this@OtActivity.approveStartTime == null -> R.string.err_approve_invalid_start
                    this@OtActivity.approveEndTime == null -> R.string.err_approve_invalid_end
                    calcLeaveTime(this@OtActivity.approveStartTime,
                            this@OtActivity.approveEndTime) < 0L -> R.string.err_approve_duration_length
                    else -> -1
                }
                // The reason is checked only after the times pass; whitespace alone counts as
                // empty.
                if (preCheckError == -1 && et_approve_reason.text.toString().trim().isEmpty()) {
                    preCheckError = R.string.err_approve_invalid_reason
                }

                // Both times are non-null here because the checks above passed, and the values
                // sent are the minute-trimmed ones that calcLeaveTime stored.
                if (preCheckError == -1) {
                    //submit data now
                    val paramMap =
                            mutableMapOf("startTime" to this@OtActivity.approveStartTime!!.time.toString(),
                                    "endTime" to this@OtActivity.approveEndTime!!.time.toString(),
                                    "reason" to this@OtActivity.et_approve_reason.text.toString().trim())
                    // recordId is added only when an attendance record with a non-null id came in
                    // the intent.
                    attendanceResult?.apply {
                        if (this.id != null)
                            paramMap["recordId"] = this.id.toString()
                    }

                    // 1: show the progress dialog
                    progressDialog.sendEmptyMessage(1)
                    approveModel.submitOTApprove(
                            LiveDataListener(
                                    this@OtActivity,
                                    object : LiveDataListenerCallback<Any?> {
                                        // The dialog is hidden before the error toast, and the
                                        // screen stays open so the user can retry.
                                        override fun onFail(msg: ErrorMsg?) {
                                            // 2: dismiss the progress dialog
                                            progressDialog.sendEmptyMessage(2)
                                            msg?.let { showToast(it.msg) }

                                        }

                                        override fun onSuccess(data: Any?) {
                                            progressDialog.sendEmptyMessage(2)
                                            // The server message is shown when present; the
                                            // activity finishes on success even when the response
                                            // is null.
                                            val uploadRet = data as ServerResponse<*>?
                                            uploadRet?.let {
                                                showToast(it.message)
                                            }

                                            this@OtActivity.finish()
                                        }
                                    }
                            ),
                            paramMap
                    )

                } else showToast(preCheckError)
            }

        }
    }

    /**
     * Returns the whole minutes from start to end, or -1 when either date is null. As a side
     * effect it overwrites both time fields with copies whose seconds and milliseconds are zero,
     * and it either shows the hours or toasts the duration error. For example, 18:00:45 to
     * 20:30:10 becomes 18:00 to 20:30, which gives 150 minutes and shows 2.5 hours.
     */
    private fun calcLeaveTime(startDate: Date?, endDate: Date?): Long {
        if (startDate == null || endDate == null) return -1
        approveStartTime = Calendar.getInstance().apply {
            time = startDate
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.time
        approveEndTime = Calendar.getInstance().apply {
            time = endDate
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.time

        //计算加班时长
        val diff = (approveEndTime!!.time - approveStartTime!!.time) / 1000 / 60
        // On a negative duration the label keeps its previous value.
        if (diff < 0) showToast(R.string.err_approve_duration_length) else {
            // Dividing by 60.0 gives fractional hours, such as 90 minutes becoming 1.5, formatted
            // through the string resource.
            tv_approve_ot_duration.text = getString(R.string.str_format_hour_float, diff / 60.0)
        }
        return diff
    }
}
