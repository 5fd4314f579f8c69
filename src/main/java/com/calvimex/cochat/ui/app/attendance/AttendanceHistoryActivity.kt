/*
 * Shows a month calendar of attendance and, below it, the clock-in records of the chosen day, and
 * sends taps on those records to make-up, overtime and outing approval screens. initView wires up
 * the calendar, the list and two LiveDataListener callbacks, then asks AttendanceModel for the
 * current month's day markings and the current day's detail. Month results colour days in the
 * calendar. Day results become list items for the adapter and are kept in currentRule.
 * onCalendarSelect asks for data again as the user moves around, and onAction reads currentRule,
 * so a day's detail must have loaded before any item action runs.
 */
package com.calvimex.cochat.ui.app.attendance

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.DividerLine
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.attendance.AttendanceCalendarBean
import com.calvimex.cochat.bean.attendance.AttendanceClockBean
import com.calvimex.cochat.bean.attendance.AttendanceDetailShowBean
import com.calvimex.cochat.bean.attendance.AttendanceRuleBean
import com.calvimex.cochat.model.AttendanceModel
import com.calvimex.cochat.ui.app.approve.ot.OtActivity
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_attendance_history.*

import java.math.BigDecimal
import java.text.SimpleDateFormat

class AttendanceHistoryActivity : CBaseActivity(), CalendarView.OnCalendarSelectListener, OnItemActionListener<AttendanceDetailShowBean> {

    /**
     * The ViewModel is created once, on first use, and is scoped to this activity. Its request
     * cancel tag is set to the model's class name.
     */
    val attendanceModel by lazy {
        ViewModelProviders.of(this).get(AttendanceModel::class.java).apply {
            setRequestCancelTag<AttendanceModel>(AttendanceModel::class.java.name)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_attendance_history

    lateinit var adapter: AttendanceDetailAdapter
    lateinit var queryAction: LiveDataListener<List<AttendanceCalendarBean>>
    lateinit var detailAction: LiveDataListener<AttendanceRuleBean>

    /**
     * Set by detailAction whenever a non-null rule arrives and never cleared. A null result
     * therefore leaves the previous day's rule in place. onAction dereferences it with !!, so an
     * item action before any successful detail load throws.
     */
    var currentRule: AttendanceRuleBean? = null

    override fun initView(savedInstanceState: Bundle?) {
        setHeaderTitle("${calendarView.curYear}年${calendarView.curMonth}月")
        calendarView.setOnCalendarSelectListener(this)

        adapter = AttendanceDetailAdapter(this).apply {
            onItemActionListener = this@AttendanceHistoryActivity
        }
        rv_attendance_detail.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@AttendanceHistoryActivity.adapter
            addItemDecoration(DividerLine().also {
                it.paint.color = ContextCompat.getColor(context, R.color.color_dddddd)
                // The divider thickness and left margin are converted from dp to whole pixels,
                // rounding up. At density 3.0, 0.1 × 3 = 0.3 rounds up to 1 px, and 40 × 3 gives a
                // 120 px margin. At density 2.75, the margin is 110 px.
                it.size = BigDecimal((context.resources.displayMetrics.density * 0.1f).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
                it.horizontalMarginLeft = BigDecimal((context.resources.displayMetrics.density * 40f).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
            })
        }
        queryAction = LiveDataListener(this@AttendanceHistoryActivity, object :
                LiveDataListenerCallback<List<AttendanceCalendarBean>> {
            override fun onSuccess(data: List<AttendanceCalendarBean>?) {
                // A null or empty month result leaves the existing calendar markings untouched
                // rather than clearing them.
                if (data?.isNotEmpty() == true)
                    showCalendarData(data)
            }

            override fun onFail(msg: ErrorMsg?) {
                msg?.apply {
                    showToast(this.msg)
                }
            }
        })


        detailAction = LiveDataListener(this@AttendanceHistoryActivity, object : LiveDataListenerCallback<AttendanceRuleBean> {
            override fun onSuccess(data: AttendanceRuleBean?) {

                if (data != null)
                    currentRule = data


                // With no rule data or no rule check-in time, the day has nothing to show, so the
                // list is emptied.
                if (data == null || data.ruleCheckInTime.isNullOrEmpty()) {
                    adapter.removeAllData()
                } else {


                    val dataList = ArrayList<AttendanceDetailShowBean>()
                    // The first record of type 0 feeds the fixed clock-in row and the first record
                    // of type 1 feeds the clock-out row. Further records of the same type are left
                    // for the extra rows added below.
                    val morningBean = data.clockInList.firstOrNull { it.type == 0 }
                    val nightBean = data.clockInList.firstOrNull { it.type == 1 }

                    //构造初始上班项
                    val noSign = AttendanceDetailShowBean().also {
                        it.onWorkRange = data.onWorkRange
                        it.onWorkRangeEnd = data.onWorkRangeEnd
                        it.offWorkRange = data.offWorkRange
                        it.offWorkRangeEnd = data.offWorkRangeEnd
                        it.serverTime = data.serverTime
                        it.ruleCheckInTime = data.ruleCheckInTime ?: ""//上班时间
                        it.ruleCheckOutTime = data.ruleCheckOutTime ?: ""//下班时间
                        // With a matching record, showType becomes 130 only when clockInStatus is
                        // 5. Otherwise showType keeps whatever default the bean has, and the
                        // record is attached for the adapter.
                        if (morningBean != null) {
                            if (morningBean.clockInStatus == 5) {
                                it.showType = 130
                            }
                            it.data = morningBean
                        } else {
                            it.showType = when {
                                //打卡结束了，没打卡
                                it.serverTime >= it.onWorkRangeEnd -> {
                                    // This branch runs only once serverTime has reached
                                    // onWorkRangeEnd. The result is 100 only when serverTime
                                    // equals onWorkRangeEnd and onWorkRange is not later than it.
                                    // For example, with onWorkRange 50 and onWorkRangeEnd 100,
                                    // serverTime 100 gives 100 and serverTime 120 gives 101.
                                    if (it.onWorkRange > it.serverTime || it.onWorkRangeEnd < it.serverTime) {
                                        101
                                    } else {
                                        100
                                    }
                                }

                                //打卡还没结束
                                else -> 100
                            }

                        }

                    }
                    // The clock-in row is always first and the clock-out row second, whether or
                    // not records exist for them.
                    dataList.add(noSign)

                    //构造初始下班项
                    val noSignOff = AttendanceDetailShowBean().also {
                        it.onWorkRange = data.onWorkRange
                        it.onWorkRangeEnd = data.onWorkRangeEnd
                        it.offWorkRange = data.offWorkRange
                        it.offWorkRangeEnd = data.offWorkRangeEnd
                        it.serverTime = data.serverTime
                        it.ruleCheckInTime = data.ruleCheckInTime ?: ""//上班时间
                        it.ruleCheckOutTime = data.ruleCheckOutTime ?: ""//下班时间
                        if (nightBean != null) {
                            if (nightBean.clockInStatus == 5) {
                                it.showType = 130
                            }
                            it.data = nightBean
                        } else {
                            it.showType = when {
                                //打卡结束了，没打卡
                                it.serverTime >= it.offWorkRangeEnd -> {
                                    // This mirrors the clock-in logic using the off-work range.
                                    // With offWorkRangeEnd 200, serverTime 200 gives 110 and
                                    // anything later gives 111.
                                    if (it.offWorkRange > it.serverTime || it.offWorkRangeEnd < it.serverTime) {
                                        111
                                    } else {
                                        110
                                    }
                                }

                                //打卡还没结束
                                else -> 110
                            }

                        }

                    }

                    dataList.add(noSignOff)

                    // Every remaining record is appended as a plain row holding only its data.
                    // When no morning or night record was found, its id comparison is against
                    // null, so only records whose own id is null are left out on that side.
                    dataList.addAll(data.clockInList.filter {
                        it.id != morningBean?.id && it.id != nightBean?.id
                    }.map {
                        //签到
                        AttendanceDetailShowBean().apply {
                            this.data = it
                        }
                    })


                    // The whole list is replaced each time, so rows from a previously chosen day
                    // never stay on screen.
                    adapter.replaceAllData(dataList)

                }
            }

            override fun onFail(msg: ErrorMsg?) {
                msg?.apply { showToast(this.msg) }
            }
        })

        // Both requests use zero-padded month and day parts through toDateString, so the calendar
        // gets a year-month key and the detail a year-month-day key.
        attendanceModel.getAttendanceCalendar("${calendarView.curYear}-${toDateString(calendarView.curMonth)}", queryAction)
        attendanceModel.getAttendanceHistory("${calendarView.curYear}-${toDateString(calendarView.curMonth)}-${toDateString(calendarView.curDay)}", detailAction)
    }


    private fun showCalendarData(data: List<AttendanceCalendarBean>) {

        // Each entry's date string is parsed as year-month-day. A string in another format makes
        // parse throw.
        val simpleFormat = SimpleDateFormat("yyyy-MM-dd")
        val calendarMap = LinkedHashMap<String, Calendar>()
        data.forEach {
            val date = java.util.Calendar.getInstance().apply {
                this.time = simpleFormat.parse(it.date)

            }
            // The key is the date with its dashes removed. Java's Calendar months start at zero,
            // so one is added to match the calendar view's months. Days with status 1 get one
            // colour and every other status gets the second colour.
            calendarMap["${it.date.replace("-", "")}"] = Calendar().apply {
                year = date[java.util.Calendar.YEAR]
                month = date[java.util.Calendar.MONTH] + 1
                day = date[java.util.Calendar.DAY_OF_MONTH]
                schemeColor = ContextCompat.getColor(this@AttendanceHistoryActivity, if (it.status == 1) R.color.color_1f92d5 else R.color.color_ff4343)
            }
        }

        calendarView.setSchemeDate(calendarMap)
        // The new scheme map replaces the markings, and update redraws the view so the colours
        // appear.
        calendarView.update()

    }

    override fun onCalendarOutOfRange(calendar: Calendar?) {
    }

    /**
     * The title follows every selection. A click loads that single day's detail. A selection that
     * was not a click reloads only the month's markings, which leaves the list showing the
     * previously loaded day.
     */
    override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
        setHeaderTitle("${calendar.year}年${calendar.month}月")
        if (isClick) {
            attendanceModel.getAttendanceHistory("${calendar.year}-${toDateString(calendar.month)}-${toDateString(calendar.day)}", detailAction)
        } else {
            attendanceModel.getAttendanceCalendar("${calendar.year}-${toDateString(calendar.month)}", queryAction)
        }
    }

    /**
     * Pads values below 10 with a leading zero, so 3 becomes "03" while 12 stays "12".
     */
    fun toDateString(int: Int): String {
        return if (int > 9) {
            int.toString()
        } else
            "0$int"
    }

    override fun onAction(v: View, position: Int, action: Int, tag: AttendanceDetailShowBean?) {
        // The cast throws if the adapter passes a null tag, so every action expects a row bean.
        val data = tag as AttendanceDetailShowBean
        when (action) {
            //补上班卡
            10 -> {
                // A positive approval id means a request already exists, so its detail opens
                // instead of a new form. When the rule has a millisecond clock-in time, the new
                // clock record is pre-filled with it converted to a time string.
                if (currentRule!!.approveOnId > 0) {
                    //详情
                    startActivity(budakaDetailIntent(currentRule!!.approveOnId, false, false))
                } else {
                    startActivity(budakaIntent(action, AttendanceClockBean().also {
                        currentRule?.ruleCheckInTimeL?.apply {
                            it.clockInDate = TimeUtils.getTimeWithTimeMillis(currentRule!!.ruleCheckInTimeL!!)
                        }
                    }))
                }
            }

            //补下班卡
            11 -> {
                if (currentRule!!.approveOffId > 0) {
                    //详情
                    startActivity(budakaDetailIntent(currentRule!!.approveOffId, false, false))
                } else {
                    startActivity(budakaIntent(action, AttendanceClockBean().also {
                        currentRule?.ruleCheckOutTimeL?.apply {
                            it.clockInDate = TimeUtils.getTimeWithTimeMillis(currentRule!!.ruleCheckOutTimeL!!)
                        }
                    }))
                }
            }

            //补下班卡（沿用已有打卡记录）
            12 -> {
                if (currentRule!!.approveOffId > 0) {
                    //详情
                    startActivity(budakaDetailIntent(currentRule!!.approveOffId, false, false))
                } else {
                    // The existing record's clockInDate is overwritten with the rule's clock-out
                    // time only while the intent is built and started. It is then restored, so the
                    // row on screen keeps its real time.
                    val originalClockInDate = data.data?.clockInDate
                    if (currentRule!!.ruleCheckOutTimeL != null) {
                        data.data!!.clockInDate = TimeUtils.getTimeWithTimeMillis(currentRule!!.ruleCheckOutTimeL!!)
                    }
                    startActivity(budakaIntent(action, data.data))
                    data.data?.clockInDate = originalClockInDate
                }
            }

            //补上班卡（沿用已有打卡记录）
            13 -> {
                if (currentRule!!.approveOnId > 0) {
                    //详情
                    startActivity(budakaDetailIntent(currentRule!!.approveOnId, false, false))
                } else {
                    // Same temporary swap as action 12, using the rule's clock-in time and the
                    // approval id for clock-in.
                    val originalClockInDate = data.data?.clockInDate
                    if (currentRule!!.ruleCheckInTimeL != null) {
                        data.data!!.clockInDate = TimeUtils.getTimeWithTimeMillis(currentRule!!.ruleCheckInTimeL!!)
                    }
                    startActivity(budakaIntent(action, data.data))
                    data.data?.clockInDate = originalClockInDate
                }
            }

            //加班审批
            22 -> {

                val bundle = data.data!!
                // A null or -1 examineId means no overtime request exists yet, so the record is
                // sent as JSON to OtActivity. Otherwise the existing request's detail opens.
                if (bundle.examineId == null || bundle.examineId == -1L) {
                    val intent = Intent(this@AttendanceHistoryActivity, OtActivity::class.java).apply {

                        putExtra("attendance_data", JsonUtil.toJson(bundle))

                        // On a working day (isWorkDays 1), the overtime start passed on is the
                        // rule's overtimeStartL, or -1 when that is missing. On other days it is
                        // the first type-0 clock-in time parsed to a timestamp, and the extra is
                        // left out when there is no such time.
                        if (currentRule!!.isWorkDays == 1) {
                            putExtra("attendance_rule_ot_time", currentRule?.overtimeStartL ?: -1L)
                        } else {
                            val clockInDate = currentRule!!.clockInList.firstOrNull { it.type == 0 }?.clockInDate
                            if (clockInDate != null && clockInDate.isNotEmpty()) {
                                putExtra("attendance_rule_ot_time", TimeUtils.getTimestampFromDateFormat(clockInDate))
                            }
                        }
                    }
                    startActivity(intent)
                } else {
                    startActivity(otDetailIntent(bundle.examineId!!, false, false))
                }

            }

            //外出审批
            20 -> {
                //这里处理是否新建 还是审批 如果不为空 并且不为 -1L 则说明不是新建
                if (data.data!!.examineId != null && data.data!!.examineId != -1L) {
                    // Uses the same null or -1 test as overtime to choose between opening an
                    // existing outing approval and starting a new one from this record.
                    startActivity(outDetailIntent(data.data!!.examineId!!, false, false))
                } else {
                    startActivity(outApproveIntent(data.data))
                }

            }
        }
    }

}
