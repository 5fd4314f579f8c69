package com.calvimex.cochat.ui.app.attendance

import android.app.Activity
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AlertDialog
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ZoomControls

import com.baidu.location.BDLocation
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.TextureMapView
import com.baidu.mapapi.model.LatLng
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.cochat.bean.attendance.AttendanceClockBean
import com.calvimex.cochat.bean.attendance.AttendanceRuleBean
import com.smartcloud.cochat.R

/**
 * @description 外勤
 */
class AttendanceOutFragment : BaseAttendanceFragment(), View.OnClickListener, OnItemActionListener<AttendanceClockBean> {
    /**
     * Created in initView; it lists the field clock-in records that showData passes in, and it
     * reports row taps back to this fragment through requestListener.
     */
    private lateinit var adapter: AttendanceAdapter

    /**
     * Holds the latest fix from onGetLocation. The clock-in button does nothing until both this
     * and currentRule are set.
     */
    private var currentLocation: BDLocation? = null
    /**
     * Set by showData. While it is null, the clock-in button returns before opening the dialog.
     */
    private var currentRule: AttendanceRuleBean? = null

    /**
     * Set by showAttendanceResult. The request link on the result view reads it when it is tapped,
     * so it is set before that link gets its listener.
     */
    private var attendanceResult: AttendanceClockBean? = null
    /**
     * The record an approval screen was opened for with request code 20. onActivityResult writes
     * the returned approval id onto this same object.
     */
    private var asking: AttendanceClockBean? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_attentance_out
    }

    override fun initView() {
        // The adapter is built before the RecyclerView is looked up, so the lateinit field is
        // ready when it is attached below.
        adapter = AttendanceAdapter(context!!).apply {
            requestListener = this@AttendanceOutFragment
        }
        requireView().findViewById<RecyclerView>(R.id.rv_attendance).apply {
            adapter = this@AttendanceOutFragment.adapter
            layoutManager = LinearLayoutManager(context)
        }
        // The map only displays: scale and zoom controls are hidden and all gestures are off, so
        // the camera moves only when onGetLocation sets a new status.
        requireView().findViewById<TextureMapView>(R.id.map_attendance).apply {
            showScaleControl(false)
            showZoomControls(false)
            map.apply {
                uiSettings.setAllGesturesEnabled(false)
            }

            // hide the map logo / zoom controls child
            val child: View? = getChildAt(1)
            if (child is ImageView || child is ZoomControls) {
                child?.visibility = View.INVISIBLE
            }
        }

        // The clock-in button is the only view routed to onClick here. Rows and the result link
        // have their own listeners.
        setViewsOnclickListener(this,
                requireView().findViewById(R.id.btn_attendance_go_background)
        )

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 20 is the same code onAction uses to open the approval screen. Any other
        // result goes to the superclass.
        if (resultCode == Activity.RESULT_OK && requestCode == 20) {
            // When the approval screen returns, its id is stored on the record that asked for it so
            // the next tap opens the detail screen. A missing extra or null data yields -1, which
            // onAction treats the same as having no approval.
            asking?.apply { examineId = data?.getLongExtra("approve_id", -1) ?: -1 }
        } else super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Row actions from the adapter drop the position and take the same path as the result view's
     * request link.
     */
    override fun onAction(view: View, position: Int, action: Int, data: AttendanceClockBean) {
        onAction(view, action, data as AttendanceClockBean)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_attendance_go_background -> {

                // The local copy lets the compiler treat the property as non-null in the checks
                // below.
                val currentLocation = currentLocation
                if (currentLocation == null || currentRule == null) {
                    return
                }

                if (currentLocation == null) {
                    return
                }

                // A missing address becomes an empty string, which is both shown in the dialog and
                // sent as loc_name.
                val addressText = currentLocation.address?.address ?: ""

                // Not cancelable, so only the confirm and cancel labels close the dialog.
                val builder = AlertDialog.Builder(context!!).apply {
                    setCancelable(false)
                }

                val dialog = builder.create()
                val view = layoutInflater.inflate(R.layout.dialog_attendance_out, null)
                val editText = view.findViewById<EditText>(R.id.et_attendance_note)

                // The time in the dialog copies the text showTime last wrote to the clock view. It
                // is not read fresh here.
                view.findViewById<TextView>(R.id.tv_attendance_out_time).text =
                        requireView().findViewById<TextView>(R.id.tv_attendance_clock).text
                view.findViewById<TextView>(R.id.tv_attendance_out_location).text = addressText

                // Confirm closes the dialog, sends message 1 to progressDialog, builds the request
                // and starts it.
                view.findViewById<TextView>(R.id.tv_attendance_confirm).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        dialog.dismiss()
                        progressDialog.sendEmptyMessage(1)
                        // The coordinates are read from the field again at confirm time, but
                        // addressText was captured when the dialog opened. A location update while
                        // the dialog is open therefore changes lat/lng but not loc_name.
                        // clockInTypes is always "6" on this screen.
                        val params = mutableMapOf(
                                "lng" to this@AttendanceOutFragment.currentLocation!!.longitude.toString(),
                                "lat" to this@AttendanceOutFragment.currentLocation!!.latitude.toString(),
                                "loc_name" to addressText,
                                "clockInTypes" to "6"
                        )
                        val note = editText.text.toString()
                        // A memo is added only when the trimmed note is not empty. For example, "
                        // " sends no memo and " late " sends "late".
                        if (note.trim().isEmpty().not()) {
                            params["memo"] = note.trim()
                        }
                        // The outcome comes back through attendanceAction, which is inherited from
                        // the base fragment.
                        attendanceModel.startAttendance(params, attendanceAction)
                    }
                })
                view.findViewById<TextView>(R.id.tv_attendance_cancel).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        dialog.dismiss()
                    }
                })
                dialog.setView(view)
                dialog.show()

            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The map view is destroyed together with the fragment's view so it does not outlive it.
        requireView().findViewById<TextureMapView>(R.id.map_attendance).onDestroy()
    }

    /**
     * Each fix re-centers the map on the point at zoom 20, shows the map and hides its
     * placeholder.
     */
    override fun onGetLocation(location: BDLocation) {
        currentLocation = location
        requireView().findViewById<TextureMapView>(R.id.map_attendance).apply {
            map.apply {
                setMapStatus(MapStatusUpdateFactory.newMapStatus(
                        MapStatus.Builder()
                                .target(LatLng(location.latitude, location.longitude))
                                .zoom(20.0f)
                                .build()
                ))
            }
            visibility = View.VISIBLE
        }
        requireView().findViewById<View>(R.id.map_attendance_placeholder).visibility = View.GONE

        // The title uses locationDescribe and falls back to the city when that is null or empty.
        requireView().findViewById<TextView>(R.id.tv_attendance_out_location_title).text =
                if (location.locationDescribe == null || location.locationDescribe.isEmpty()) {
                    location.city
                } else {
                    location.locationDescribe
                }
        // District, street and street number are joined with no separators. A null part adds
        // nothing, so only a district and street would give just those two strings joined.
        requireView().findViewById<TextView>(R.id.tv_attendance_out_location_desc).text =
                StringBuilder().apply {
                    append(location.address.district ?: "")
                    append(location.address.street ?: "")
                    append(location.address.streetNumber ?: "")
                }
    }

    override fun onPause() {
        super.onPause()
        // Map pause and resume follow the fragment's own lifecycle calls.
        requireView().findViewById<TextureMapView>(R.id.map_attendance).apply {
            onPause()
        }

    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<TextureMapView>(R.id.map_attendance).onResume()
    }

    /**
     * Swaps the clock-in view for the result view and fills in the place and time of the returned
     * record.
     */
    override fun showAttendanceResult(attendanceResult: AttendanceClockBean) {
        this.attendanceResult = attendanceResult
        requireView().findViewById<ConstraintLayout>(R.id.view_attendance).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.view_attendance_result).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_attendance_result_location).text = "打卡地点: ${attendanceResult.address}"
        // clockInDate is parsed from its string form into a date and then formatted as hours and
        // minutes, such as 09:05.
        requireView().findViewById<TextView>(R.id.tv_attendance_result_time).text = "打卡时间" + TimeUtils.getTimeWithTimeMillis(TimeUtils.getDataWithTimeStr(attendanceResult.clockInDate).time, "HH:mm")
        requireView().findViewById<ImageView>(R.id.iv_attendance_result).setImageResource(R.mipmap.ic_attendance_res_out)
        requireView().findViewById<TextView>(R.id.tv_attendance_result).setText(R.string.str_attendance_out)

        requireView().findViewById<LinearLayout>(R.id.view_attendance_result_action).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_attendance_result_request_waiqin).visibility = View.VISIBLE
        // The listener is attached each time a result is shown. It reads the field at tap time, so
        // it uses the latest result.
        requireView().findViewById<TextView>(R.id.tv_attendance_result_request_waiqin).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // Action 20 sends the stored result through the same approval-or-detail choice
                    // that row taps use.
                    onAction(p0!!, 20, this@AttendanceOutFragment.attendanceResult!!)
                }
            })
        }

    }

    /**
     * Rule type 0 shows the undefined-rule hint and hides the out section. Any other type lists
     * the records and enables clock-in.
     */
    override fun showData(attendanceRule: AttendanceRuleBean) {
        currentRule = attendanceRule
        if (currentRule!!.type == 0) {
            requireView().findViewById<LinearLayout>(R.id.view_attendance_sp).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_attendance_sp).setText(R.string.str_hint_attendance_undefined)
            requireView().findViewById<ImageView>(R.id.iv_attendance_sp).setImageResource(R.mipmap.ic_attendance_undefined)
            requireView().findViewById<ConstraintLayout>(R.id.btn_attendance_go_out).visibility = View.GONE
        } else {
            // Only entries whose type is 2 are kept. Each element is cast to AttendanceClockBean
            // while filtering.
            val list = attendanceRule.clockInList.filter { (it as AttendanceClockBean).type == 2 }
            if (list.isNotEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.view_attendance_out_first_scene).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_attendance_line).visibility = View.VISIBLE
                adapter.replaceAllData(list)
                // The list is not empty in this branch, so size - 1 is a valid index. The view
                // scrolls to the last record.
                requireView().findViewById<RecyclerView>(R.id.rv_attendance).scrollToPosition(list.size - 1)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_attendance_line).visibility = View.GONE
                // With no records, the first-scene view replaces the list and the divider line is
                // hidden.
                requireView().findViewById<ConstraintLayout>(R.id.view_attendance_out_first_scene).visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(R.id.tv_attendance_show_status).text = getString(R.string.str_attendance_go_out)
            // The clock-in button is enabled only after a non-zero rule type arrives.
            requireView().findViewById<Button>(R.id.btn_attendance_go_background).isEnabled = true
            requireView().findViewById<Button>(R.id.btn_attendance_go_background).setBackgroundResource(R.mipmap.ic_attendance_background_out)
            requireView().findViewById<ConstraintLayout>(R.id.btn_attendance_go_out).visibility = View.VISIBLE
        }
    }

    override fun showTime(time: Long) {
        // The same timestamp fills both the short clock, such as 14:30, and the full date line
        // below it.
        requireView().findViewById<TextView>(R.id.tv_attendance_clock).text = TimeUtils.getTimeWithTimeMillis(time, "HH:mm")
        requireView().findViewById<TextView>(R.id.tv_attendance_clock_detail).text = TimeUtils.getTimeWithTimeMillis(time, "yyyy年MM月dd日 EEEE")

    }

    /**
     * Action 20 opens the approval screen when the record has no approval id, meaning examineId is
     * null or -1. Otherwise it opens the detail screen for that id. Other action codes are
     * ignored.
     */
    private fun onAction(view: View, action: Int, data: AttendanceClockBean) {
        when (action) {
            20 -> {
                if (data.examineId == null || data.examineId == -1L) {
                    // `also` stores the record in asking before the intent is built, so
                    // onActivityResult can update the same object.
                    startActivityForResult(ResourcesFlusher.outApproveIntent(context, data.also { asking = it }), 20)
                } else {
                    startActivity(ResourcesFlusher.outDetailIntent(context, data.examineId!!, false, false))
                }
            }
        }

    }
}
