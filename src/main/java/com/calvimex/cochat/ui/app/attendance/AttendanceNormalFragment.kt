/*
 * Runs an attendance clock-in screen. showData turns a rule bean into two adapter rows (on-duty,
 * then off-duty) and sets the clock button's visibility, enablement and background. onGetLocation
 * and showTime keep the latest location and clock text, which a tap on the clock button sends
 * through attendanceModel.startAttendance. Adapter row actions and result-view buttons all reach
 * onAction(v, type, bean), which opens a detail screen when an approval id exists and a request
 * screen otherwise. showAttendanceResult swaps the clock view for the result view, and
 * onActivityResult writes approval ids returned for request codes 12 and 13 back into currentRule.
 */
package com.calvimex.cochat.ui.app.attendance

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView

import com.baidu.location.BDLocation
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.cochat.bean.attendance.AttendanceClockBean
import com.calvimex.cochat.bean.attendance.AttendanceRuleBean
import com.calvimex.cochat.ui.app.approve.ot.OtActivity
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.fragment_attentance_normal.*

import java.util.ArrayList

/**
 * Serves both as the click handler for its own views and as the adapter's item-action listener, so
 * adapter rows and result buttons share one onAction dispatch.
 */
class AttendanceNormalFragment : BaseAttendanceFragment(), View.OnClickListener,
	OnItemActionListener<AttendanceClockBean> {

	/**
	 * Set only by showAttendanceResult and null until a result arrives, so the request_buka click
	 * branch does nothing before then.
	 */
	var attendanceResult: AttendanceClockBean? = null
	/**
	 * Replaced on every showData call; onAction branches 10–13 and 22 dereference it with !!, so
	 * they rely on showData having run first.
	 */
	var currentRule: AttendanceRuleBean? = null
	/**
	 * Latest fix from onGetLocation; the clock button does nothing while this is null.
	 */
	var currentLocation: BDLocation? = null

	lateinit var adapter: AttendanceAdapter

	override fun getLayoutId(): Int = R.layout.fragment_attentance_normal

	/**
	 * Creates adapter, which is lateinit, so showData must not run before initView.
	 */
	override fun initView() {
		adapter = AttendanceAdapter(context!!)
		adapter.requestListener = this
		rv_attendance.adapter = adapter
		rv_attendance.layoutManager = LinearLayoutManager(rv_attendance.context)
		// Only the clock background button is routed to onClick here; the result-view buttons get
		// their own lambdas in showAttendanceResult.
		setViewsOnclickListener(this, btn_attendance_go_background)
	}

	override fun onGetLocation(location: BDLocation) {
		currentLocation = location
	}

	/**
	 * A rule type of 0 shows the undefined placeholder and hides the button; any other type builds
	 * rows and then sets button state.
	 */
	override fun showData(attendanceRuleBean: AttendanceRuleBean) {
		currentRule = attendanceRuleBean
		// True only when isInAttendanceRange is exactly 1; null or any other value means out of
		// range.
		adapter.isInRange = attendanceRuleBean.isInAttendanceRange == 1
		if (attendanceRuleBean.type != 0) {
			adapter.replaceAllData(
					ArrayList<AttendanceClockBean>().also {
						if (!attendanceRuleBean.clockInList.isNullOrEmpty()) {
							// find keeps only the first entry of each type, so duplicate type-0 or
							// type-1 records are ignored.
							val onClock = attendanceRuleBean.clockInList.find { item -> item.type == 0 }
							val offClock = attendanceRuleBean.clockInList.find { item -> item.type == 1 }

							// The found server entry is modified in place: status 5 switches its
							// showType to 130, and the title depends on the entry's own isWorkDay
							// rather than the rule's isWorkDays.
							onClock?.run {
								if (clockInStatus == 5) showType = 130
								showTitle = if (isWorkDay == 1) "上班时间" + attendanceRuleBean.ruleCheckInTime else getString(R.string.str_attendance_result_ot_rest)
								it.add(this)
							} ?: it.add(genMockOnData(attendanceRuleBean))

							offClock?.run {
								if (clockInStatus == 5) showType = 130
								showTitle =
										if (isWorkDay == 1) "下班时间" + attendanceRuleBean.ruleCheckOutTime else getString(R.string.str_attendance_result_ot_rest)
								it.add(this)
							} ?: it.add(genMockOffData(attendanceRuleBean))
						} else {
							it.add(genMockOnData(attendanceRuleBean))
							it.add(genMockOffData(attendanceRuleBean))
						}
					}
			)


			// A null allow counts as not allowed.
			val isAllowed = attendanceRuleBean.allow != null && attendanceRuleBean.allow == 1
			// True when any record has type 1 and an id other than -1; a null id still counts.
			// Example: [{id=-1,type=1}] gives false, [{id=null,type=1}] gives true.
			val hasClockOn = attendanceRuleBean.clockInList.run {
				if (isEmpty()) false
				else find { !(it.id != null && it.id == -1L) && it.type == 1 } != null
			}

			// A type-1 record hides the button unless the rule type is 6; with type 6, visibility
			// stays as it was.
			if (attendanceRuleBean.type != 6 && hasClockOn) {
				btn_attendance_go.visibility = View.GONE
			} else if (!hasClockOn) {
				btn_attendance_go.visibility = View.VISIBLE
			}
			// A disallowed rule on a non-workday returns early, so background, range and status
			// text are left untouched.
			if (!isAllowed) {
				if (attendanceRuleBean.isWorkDays == 0) {
					view_attendance_sp.visibility = View.VISIBLE
					btn_attendance_go.visibility = View.GONE
					return
				}
			}

			val background =
				if (isAllowed) R.mipmap.ic_attendance_background_normal else R.mipmap.ic_attendance_background_disable
			// Out of range, the button is shown but disabled with the disable background, whatever
			// allow says.
			if (attendanceRuleBean.isInAttendanceRange != 1) {
				tv_attendance_out_range.visibility = View.VISIBLE
				setAttendanceStatusText(attendanceRuleBean)

				btn_attendance_go.visibility = View.VISIBLE
				btn_attendance_go_background.isEnabled = false
				btn_attendance_go_background.setBackgroundResource(R.mipmap.ic_attendance_background_disable)
			} else {
				// In range, the placeholder appears only on a non-workday that has no clock
				// records.
				if (attendanceRuleBean.isWorkDays == 1) {
					view_attendance_sp.visibility = View.GONE
				} else {
					if (attendanceRuleBean.clockInList.isNullOrEmpty()) {
						view_attendance_sp.visibility = View.VISIBLE
					} else {
						view_attendance_sp.visibility = View.GONE
					}
				}
				btn_attendance_go_background.isEnabled = isAllowed
				btn_attendance_go_background.setBackgroundResource(background)
				setAttendanceStatusText(attendanceRuleBean)
				// These cases run after the default background set above and override it: types 2
				// and 4 use the late background when allowed, and type 3 hides the button when
				// disallowed.
				when (attendanceRuleBean.type) {
					2 -> {
						if (isAllowed) {
							btn_attendance_go_background.setBackgroundResource(R.mipmap.ic_attendance_background_late)
						}
					}
					3 -> {
						if (!isAllowed) {
							btn_attendance_go.visibility = View.GONE
						}
					}
					4 -> {
						if (isAllowed) {
							btn_attendance_go_background.setBackgroundResource(R.mipmap.ic_attendance_background_late)
						}
					}
				}
			}
		} else {
			view_attendance_sp.visibility = View.VISIBLE
			tv_attendance_sp.setText(R.string.str_hint_attendance_undefined)
			iv_attendance_sp.setImageResource(R.mipmap.ic_attendance_undefined)
			btn_attendance_go.visibility = View.GONE
		}
	}

	/**
	 * Rule types 1–5 map to status strings; any other type, including 6, clears the text.
	 */
	fun setAttendanceStatusText(attendanceRuleBean: AttendanceRuleBean) {
		tv_attendance_show_status.setText(
				when (attendanceRuleBean.type) {
					1 -> getString(R.string.str_attendance_go_on)
					2 -> getString(R.string.str_attendance_go_late)
					3 -> getString(R.string.str_attendance_go_off)
					4 -> getString(R.string.str_attendance_go_early)
					5 -> getString(R.string.str_attendance_go_ot)
					else -> ""
				}
		)
	}

	/**
	 * Returns showType 100 when serverTime is inside [onWorkRange, onWorkRangeEnd] inclusive or
	 * before the window, else 101 with clockInStatus 3. Example: range 100–200 and serverTime 250
	 * give 101; serverTime 50 gives 100.
	 */
	fun genMockOnData(it: AttendanceRuleBean) =
			if (it.onWorkRange <= it.serverTime && it.onWorkRangeEnd >= it.serverTime || it.serverTime < it.onWorkRange) {
				AttendanceClockBean().apply {
					showType = 100
					type = 0
					showTitle =
							if (it.isWorkDays == 0) "非工作日加班" else "上班时间" + it.ruleCheckInTime
				}
			} else {
				AttendanceClockBean().apply {
					showType = 101
					type = 0
					clockInStatus = 3
					showTitle =
							if (it.isWorkDays == 0) "非工作日加班" else "上班时间" + it.ruleCheckInTime
				}
			}

	/**
	 * Returns showType 110 when serverTime is inside or before the off-duty window. After the
	 * window, it gives 110 with clockInStatus 110 for rule type 5 or when allowOvertime is null or
	 * non-zero, and 111 with status 3 only when allowOvertime is 0. Example: window ends at 200,
	 * serverTime 250, type 2, allowOvertime 0 gives 111.
	 */
	fun genMockOffData(it: AttendanceRuleBean) =
			if (it.offWorkRange <= it.serverTime && it.offWorkRangeEnd >= it.serverTime || it.serverTime < it.offWorkRange) {
				AttendanceClockBean().apply {
					showType = 110
					type = 1
					showTitle =
							if (it.isWorkDays == 0) "非工作日加班" else "下班时间" + it.ruleCheckOutTime
				}
			} else {
				if (it.type == 5) {
					AttendanceClockBean().apply {
						showType = 110
						type = 1
						clockInStatus = 110
						showTitle =
								if (it.isWorkDays == 0) "非工作日加班" else "下班时间" + it.ruleCheckOutTime
					}
				} else if (it.allowOvertime == null || it.allowOvertime != 0) {
					AttendanceClockBean().apply {
						showType = 110
						type = 1
						clockInStatus = 110
						showTitle =
								if (it.isWorkDays == 0) "非工作日加班" else "下班时间" + it.ruleCheckOutTime
					}
				} else {
					AttendanceClockBean().apply {
						showType = 111
						type = 1
						clockInStatus = 3
						showTitle =
								if (it.isWorkDays == 0) "非工作日加班" else "下班时间" + it.ruleCheckOutTime
					}
				}
			}

	/**
	 * The "HH:mm" text set here is later copied into the confirmation dialog.
	 */
	override fun showTime(now: Long) {
		tv_attendance_clock.text = TimeUtils.getTimeWithTimeMillis(now, "HH:mm")
		tv_attendance_clock_detail.text =
				TimeUtils.getTimeWithTimeMillis(now, "yyyy年MM月dd日 EEEE")
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.btn_attendance_go_background -> {
				// Both a location fix and a rule are required; otherwise the click is ignored.
				if (currentLocation != null && currentRule != null) {
					// Every rule type except 4 sends at once; type 4 first asks for confirmation
					// in a dialog.
					if (currentRule!!.type != 4) {
						attendanceModel.startAttendance(
								mapOf(
										Pair("lng", currentLocation!!.longitude.toString()),
										Pair("lat", currentLocation!!.latitude.toString()),
										Pair("loc_name", currentLocation?.address?.address ?: "")
								),
								attendanceAction
						)
					} else {
						if (currentLocation != null) {
							// loc_name is captured when the dialog is built, while lng and lat are
							// read from currentLocation when confirm is tapped.
							val location = currentLocation?.address?.address ?: ""
							// Not cancelable, so only the confirm and cancel views close it.
							val attendanceEarlyDialog = AlertDialog.Builder(context!!).setCancelable(false).create()
							val attendanceEarlyDialogView = layoutInflater.inflate(R.layout.dialog_attendance_early, null)
							attendanceEarlyDialogView.findViewById<TextView>(R.id.tv_attendance_late).text =
									tv_attendance_clock.text
							attendanceEarlyDialogView.findViewById<TextView>(R.id.tv_attendance_confirm)
								.setOnClickListener {
									attendanceEarlyDialog.dismiss()
									// Only this confirmed path posts message 1 to progressDialog
									// before sending.
									progressDialog.sendEmptyMessage(1)
									val requestSign = mutableMapOf(
											Pair("lng", currentLocation!!.longitude.toString()),
											Pair("lat", currentLocation!!.latitude.toString()),
											Pair("loc_name", location)
									)
									attendanceModel.startAttendance(
											requestSign,
											attendanceAction
									)
								}
							attendanceEarlyDialogView.findViewById<TextView>(R.id.tv_attendance_cancel)
								.setOnClickListener {
									attendanceEarlyDialog.dismiss()
								}
							attendanceEarlyDialog.setView(attendanceEarlyDialogView)
							attendanceEarlyDialog.show()
						}
					}
				}
			}
			// Status 2 maps to action 13 and status 3 to action 12; other statuses and a null
			// result do nothing.
			R.id.tv_attendance_result_request_buka -> {
				if (attendanceResult != null) {
					when (attendanceResult?.clockInStatus) {
						2 -> onAction(
								tv_attendance_result_request_buka,
								13,
								attendanceResult!!
						)
						3 -> onAction(
								tv_attendance_result_request_buka,
								12,
								attendanceResult!!
						)
						else -> {
						}
					}
				}
			}
			else -> {
			}
		}
	}

	/**
	 * Dispatches on an action code: 21 triggers the clock button; 10, 11, 12 and 13 handle on-duty
	 * and off-duty requests; 22 handles overtime.
	 */
	fun onAction(
			v: View,
			type: Int,
			attendanceClockBean: AttendanceClockBean
	) {
		when (type) {
			// Reuses the clock button's click, including the type-4 dialog, only when in range and
			// the rule type is 3, 4 or 5.
			21 -> {
				// Clock in directly when inside the attendance range
				if (currentRule?.isInAttendanceRange == 1 && currentRule!!.type in listOf(
								4,
								3,
								5
						)
				) {
					btn_attendance_go_background.callOnClick()
				}
			}
			// An existing on-duty approval id (>0) opens its detail; otherwise the bean's
			// clockInDate is overwritten with the rule's check-in time and not restored.
			10 -> {
				if (currentRule!!.approveOnId > 0) {
					startActivity(
							ResourcesFlusher.budakaDetailIntent(
									this.context,
									currentRule!!.approveOnId,
									false,
									false
							)
					)
				} else {
					if (currentRule!!.ruleCheckInTimeL != null) {
						attendanceClockBean.clockInDate =
								TimeUtils.getTimeWithTimeMillis(currentRule!!.ruleCheckInTimeL!!)
					}
					startActivity(
							ResourcesFlusher.budakaIntent(
									this.context,
									type,
									attendanceClockBean
							)
					)
				}
			}
			// Same as 10 but for off-duty, using approveOffId and the check-out time.
			11 -> {
				if (currentRule!!.approveOffId > 0) {
					startActivity(
							ResourcesFlusher.budakaDetailIntent(
									this.context,
									currentRule!!.approveOffId,
									false,
									false
							)
					)
				} else {
					if (currentRule!!.ruleCheckOutTimeL != null) {
						attendanceClockBean.clockInDate =
								TimeUtils.getTimeWithTimeMillis(currentRule!!.ruleCheckOutTimeL!!)
					}
					startActivity(
							ResourcesFlusher.budakaIntent(
									this.context,
									type,
									attendanceClockBean
							)
					)
				}
			}
			// Launches with request code 12 so onActivityResult can store approveOffId.
			// clockInDate is saved and restored around the launch, so the bean keeps its original
			// date afterwards.
			12 -> {
				if (currentRule!!.approveOffId > 0) {
					startActivity(
							ResourcesFlusher.budakaDetailIntent(
									this.context,
									currentRule!!.approveOffId,
									false,
									false
							)
					)
				} else {
					val originalClockInDate = attendanceClockBean.clockInDate
					if (currentRule!!.ruleCheckOutTimeL != null) {
						attendanceClockBean.clockInDate =
								TimeUtils.getTimeWithTimeMillis(currentRule!!.ruleCheckOutTimeL!!)
					}
					startActivityForResult(
							ResourcesFlusher.budakaIntent(
									this.context,
									type,
									attendanceClockBean
							),
							type
					)
					attendanceClockBean.clockInDate = originalClockInDate
				}
			}
			// Mirrors 12 for on-duty: request code 13 fills approveOnId, and clockInDate is
			// restored after launch.
			13 -> {
				if (currentRule!!.approveOnId > 0) {
					startActivity(
							ResourcesFlusher.budakaDetailIntent(
									this.context,
									currentRule!!.approveOnId,
									false,
									false
							)
					)
				} else {
					val originalClockInDate = attendanceClockBean.clockInDate
					if (currentRule!!.ruleCheckInTimeL != null) {
						attendanceClockBean.clockInDate =
								TimeUtils.getTimeWithTimeMillis(currentRule!!.ruleCheckInTimeL!!)
					}
					startActivityForResult(
							ResourcesFlusher.budakaIntent(
									this.context,
									type,
									attendanceClockBean
							),
							type
					)
					attendanceClockBean.clockInDate = originalClockInDate
				}
			}
			// An examineId that is neither null nor -1 opens the overtime detail; otherwise
			// OtActivity gets the bean as JSON.
			22 -> {
				if (attendanceClockBean.examineId != null && attendanceClockBean.examineId != -1L) {
					startActivity(
							ResourcesFlusher.otDetailIntent(
									this.context,
									attendanceClockBean.examineId!!,
									false,
									false
							)
					)
				} else {
					val intent = Intent(this.context, OtActivity::class.java)
					intent.putExtra(
							"attendance_data",
							JsonUtil.toJson(attendanceClockBean)
					)
					// On a workday the start-time extra is overtimeStartL, or -1 when absent.
					// Otherwise it is parsed from the first type-0 record's clockInDate, and the
					// extra is omitted when that is null or empty.
					if (currentRule!!.isWorkDays == 1) {
						intent.putExtra(
								"attendance_rule_ot_time",
								currentRule?.overtimeStartL ?: -1L
						)
					} else {
						val onClock = currentRule!!.clockInList.find { it.type == 0 }
						val clockInDate = onClock?.clockInDate
						if (!clockInDate.isNullOrEmpty()) {
							intent.putExtra(
									"attendance_rule_ot_time",
									TimeUtils.getTimestampFromDateFormat(clockInDate)
							)
						}
					}
					startActivity(intent)
				}
			}
			else -> {
			}
		}
	}

	/**
	 * Adapter callback; position is ignored, and v and data are forced non-null.
	 */
	override fun onAction(v: View?, position: Int, type: Int, data: AttendanceClockBean?) {
		onAction(v!!, type, data as AttendanceClockBean)
	}


	/**
	 * Hides the clock view and shows the result view; it stores the bean for later buka and
	 * out-approve actions.
	 */
	override fun showAttendanceResult(attendanceClockBean: AttendanceClockBean) {
		attendanceResult = attendanceClockBean
		view_attendance.visibility = View.GONE
		view_attendance_result.visibility = View.VISIBLE
		tv_attendance_result_location.text = "打卡地点: ${attendanceClockBean.address}"
		// clockInDate is parsed from text into a Date, then reformatted to "HH:mm".
		val date = TimeUtils.getDataWithTimeStr(attendanceClockBean.clockInDate)
		tv_attendance_result_time.text =
				"打卡时间" + TimeUtils.getTimeWithTimeMillis(date.time, "HH:mm")
		//签到
		when (attendanceClockBean.type) {
			// On-duty: status 0 shows normal, and status 2 shows late with a request button
			// sending action 13; other statuses leave the result views as they were.
			0 -> {
				//上班
				when (attendanceClockBean.clockInStatus) {
					0 -> {
						iv_attendance_result.setImageResource(R.mipmap.ic_attendance_res_normal)
						tv_attendance_result.text = getString(R.string.str_attendance_result_on_normal)
					}
					1 -> {
					}
					2 -> {
						iv_attendance_result.setImageResource(R.mipmap.ic_attendance_res_late)
						tv_attendance_result.text = getString(R.string.str_attendance_result_on_late)
						view_attendance_result_action.visibility = View.VISIBLE
						tv_attendance_result_request_buka.visibility = View.VISIBLE
						tv_attendance_result_request_buka.setOnClickListener {
							onAction(
									it,
									13,
									attendanceClockBean
							)
						}
					}
					3 -> {
					}
					else -> {
					}
				}
			}
			// Off-duty: status 0 shows normal, status 1 offers an overtime request (action 22),
			// and status 3 shows early with a request button sending action 12.
			1 -> {
				//下班
				when (attendanceClockBean.clockInStatus) {
					0 -> {
						iv_attendance_result.setImageResource(R.mipmap.ic_attendance_res_normal)
						tv_attendance_result.text = getString(R.string.str_attendance_result_off_normal)
					}
					1 -> {
						iv_attendance_result.setImageResource(R.mipmap.ic_attendance_res_normal)
						tv_attendance_result.text = getString(R.string.str_attendance_result_off_ot)
						view_attendance_result_action.visibility = View.VISIBLE
						tv_attendance_result_request_ot.visibility = View.VISIBLE
						tv_attendance_result_request_ot.setOnClickListener {
							onAction(
									it,
									22,
									attendanceClockBean
							)
						}
					}
					2 -> {
					}
					3 -> {
						iv_attendance_result.setImageResource(R.mipmap.ic_attendance_res_late)
						tv_attendance_result.text = getString(R.string.str_attendance_result_off_early)
						view_attendance_result_action.visibility = View.VISIBLE
						tv_attendance_result_request_buka.visibility = View.VISIBLE
						tv_attendance_result_request_buka.setOnClickListener {
							onAction(
									it,
									12,
									attendanceClockBean
							)
						}
					}
				}
			}
			else -> {
			}
		}

		//外勤打卡提示
		when (attendanceClockBean.type) {
			0 -> {
			}
			1 -> {
			}
			// Type 2 never matches the first when, so only this block sets its icon, text and
			// out-approve button.
			2 -> {
				//外勤
				iv_attendance_result.setImageResource(R.mipmap.ic_attendance_res_out)
				tv_attendance_result.text = getString(R.string.str_attendance_out)
				view_attendance_result_action.visibility = View.VISIBLE
				tv_attendance_result_request_waiqin.visibility = View.VISIBLE
				// Passes the stored attendanceResult, which is the same bean shown here.
				tv_attendance_result_request_waiqin.setOnClickListener {
					startActivity(
							ResourcesFlusher.outApproveIntent(
									it.context,
									attendanceResult
							)
					)
				}
			}
			else -> {
			}
		}
	}

	/**
	 * Only RESULT_OK with codes 13 or 12 is handled. Missing data or extra stores -1, which fails
	 * the >0 check, so the next tap opens the request screen again.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (resultCode == Activity.RESULT_OK) {
			// Request codes 13 and 12 return the approval id for on-duty and off-duty requests
			when (requestCode) {
				13 -> {
					currentRule?.run {
						approveOnId = data?.getLongExtra("approve_id", -1L) ?: -1L
					}
				}
				12 -> {
					currentRule?.run {
						approveOffId = data?.getLongExtra("approve_id", -1L) ?: -1L
					}
				}
				else -> {
					super.onActivityResult(requestCode, resultCode, data)
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data)
		}
	}

	/**
	 * Only delegates to the superclass.
	 */
	override fun onDestroyView() {
		super.onDestroyView()
	}
}
