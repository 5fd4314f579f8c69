/*
 * Turns a list of attendance clock records into item rows, choosing for each record which title,
 * status badge, clock time, address and request buttons appear. The adapter inflates one layout
 * for every row and binds it through the inner ViewHolder. Each bind first hides the location and
 * update views, then branches on showType and, in the fallback branch, on type and clockInStatus.
 * Two outside-set fields shape the result: isInRange decides whether request_update may appear,
 * and requestListener receives button taps with an integer action code, the position and the
 * record. Both are read when a row is bound, so changing isInRange affects only rows bound
 * afterwards.
 */
package com.calvimex.cochat.ui.app.attendance

import android.content.Context
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.cochat.bean.attendance.AttendanceClockBean
import com.smartcloud.cochat.R

class AttendanceAdapter(context: Context) : SimpleRvAdapter<AttendanceClockBean>(context) {
    /**
     * Checked only inside bindData: it gates request_update for clockInStatus 3, for clockInStatus
     * 1, and for clockInStatus 0 when type is 1.
     */
    var isInRange = false
    /**
     * Every listener-based click handler calls this through a safe call, so taps do nothing while
     * it is null. The codes it receives are 10 (showType 101), 11 (showType 111), 13 (late), 12
     * (early), 20 (type 2), 21 (request_update) and 22 (request_ot).
     */
    var requestListener : OnItemActionListener<AttendanceClockBean>? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every view type inflates the same item_attendance layout, so each branch in bindData
        // only toggles views that already exist in that layout.
        val itemView = getRootView(viewGroup, R.layout.item_attendance)
        return ViewHolder(itemView)
    }

    /**
     * Declared inner so that click handlers created during binding can read the adapter's
     * requestListener and isInRange.
     */
    inner class ViewHolder(itemView: View): BaseRvViewHolder<Any>(itemView) {
        /**
         * The views are looked up once per holder, when it is created, and reused on every bind.
         */
        val tv_attendance = itemView.findViewById<TextView>(R.id.tv_attendance)
        val tv_attendance_status = itemView.findViewById<TextView>(R.id.tv_attendance_status)
        val value = itemView.findViewById<TextView>(R.id.tv_attendance_value)
        val location = itemView.findViewById<TextView>(R.id.tv_attendance_location)
        val request_waiqin = itemView.findViewById<TextView>(R.id.tv_attendance_request_waiqin)
        val request_buka = itemView.findViewById<TextView>(R.id.tv_attendance_request_buka)
        val request_ot = itemView.findViewById<TextView>(R.id.tv_attendance_request_ot)
        val request_update = itemView.findViewById<TextView>(R.id.tv_attendance_request_update)

        override fun bindData(data: Any?, position: Int) {
            // This cast throws ClassCastException if the adapter holds anything other than
            // AttendanceClockBean. After it, data is smart-cast for the rest of the method.
            data as AttendanceClockBean
            // Asks RecyclerView not to hand this holder to another position. Below, only location
            // and request_update are reset before the branches run.
            setIsRecyclable(false)

            location.visibility = View.GONE
            request_update.visibility = View.GONE

            // Selects the layout of the row from showType. For example, showType 130 takes the
            // same path as 100: the title is shown and the status badge is hidden.
            when(data.showType) {
                100, 130 -> {
                    tv_attendance.text = data.showTitle
                    tv_attendance_status.visibility = View.GONE
                }
                // Marks a missing clock with a red badge and shows request_buka, which reports
                // action code 10.
                101 -> {
                    tv_attendance.text = data.showTitle

                    tv_attendance_status.visibility = View.VISIBLE
                    tv_attendance_status.text = tv_attendance_status.context.getString(R.string.str_attendance_status_queka)
                    tv_attendance_status.setTextColor(ContextCompat.getColor(tv_attendance_status.context, R.color.color_ff4343))
                    tv_attendance_status.setBackgroundResource(R.drawable.approve_state_reject)

                    request_buka.visibility = View.VISIBLE
                    request_buka.setOnClickListener { requestListener?.onAction(it, position, 10, data) }
                }
                110 -> {
                    tv_attendance.text = data.showTitle
                    tv_attendance_status.visibility = View.GONE
                }
                // Works like 101 but reports action code 11 from request_buka.
                111 -> {
                    tv_attendance.text = data.showTitle

                    tv_attendance_status.text = tv_attendance_status.context.getString(R.string.str_attendance_status_queka)
                    tv_attendance_status.setTextColor(ContextCompat.getColor(tv_attendance_status.context, R.color.color_ff4343))
                    tv_attendance_status.setBackgroundResource(R.drawable.approve_state_reject)

                    request_buka.visibility = View.VISIBLE
                    request_buka.setOnClickListener { requestListener?.onAction(it, position, 11, data) }
                }
                // Shows the clock time with a processing-style badge. Here request_buka opens a
                // detail screen directly, not through requestListener, and only when examineId is
                // present.
                120 -> {
                    tv_attendance.text = data.showTitle
                    // clockInDate is parsed to milliseconds, formatted as HH:mm, and prefixed with
                    // the label literal.
                    value.text = "打卡时间" + TimeUtils.getTimeWithTimeMillis(TimeUtils.getTimestampFromDateFormat(data.clockInDate), "HH:mm")
                    tv_attendance_status.visibility = View.VISIBLE
                    tv_attendance_status.text = tv_attendance_status.context.getString(R.string.str_attendance_status_buka)
                    tv_attendance_status.setTextColor(ContextCompat.getColor(tv_attendance_status.context, R.color.color_1f92d5))
                    tv_attendance_status.setBackgroundResource(R.drawable.approve_state_processing)
                    if (data.examineId != null) {
                        request_buka.visibility = View.VISIBLE
                        request_buka.setOnClickListener {
                            // The non-null assertion relies on the examineId check just above,
                            // because a smart cast does not apply to the bean's property.
                            context.startActivity(ResourcesFlusher.budakaDetailIntent(context, data.examineId!!, false, false))
                        }
                    }
                }
                else -> {
                    // Fallback for any other showType: the title, address and clock time are
                    // always filled, then the content depends on type.
                    tv_attendance.text = data.showTitle
                    location.text = data.address
                    location.visibility = View.VISIBLE
                    value.text = "打卡时间" + TimeUtils.getTimeWithTimeMillis(TimeUtils.getTimestampFromDateFormat(data.clockInDate), "HH:mm")
                    // For type 2 the title is replaced by str_attendance_out, no badge is shown,
                    // and request_waiqin reports action code 20.
                    if (data.type == 2) {
                        // 外勤
                        tv_attendance.text = context.getString(R.string.str_attendance_out)
                        tv_attendance_status.visibility = View.GONE
                        request_waiqin.visibility = View.VISIBLE
                        request_waiqin.setOnClickListener { requestListener?.onAction(it, position, 20, data) }
                    } else {
                        tv_attendance_status.visibility = View.VISIBLE
                        // The badge is shown first and then styled per status. For example, status
                        // 3 with isInRange true shows request_update (21) and request_buka (12).
                        when(data.clockInStatus) {
                            // 迟到
                            2 -> {
                                tv_attendance_status.text = tv_attendance_status.context.getString(R.string.str_attendance_status_late)
                                tv_attendance_status.setTextColor(ContextCompat.getColor(tv_attendance_status.context, R.color.color_ff4343))
                                tv_attendance_status.setBackgroundResource(R.drawable.approve_state_reject)
                                request_buka.visibility = View.VISIBLE
                                request_buka.setOnClickListener { requestListener?.onAction(it, position, 13, data) }
                            }
                            // 早退
                            3 -> {
                                tv_attendance_status.text = tv_attendance_status.context.getString(R.string.str_attendance_status_early)
                                tv_attendance_status.setTextColor(ContextCompat.getColor(tv_attendance_status.context, R.color.color_ff4343))
                                tv_attendance_status.setBackgroundResource(R.drawable.approve_state_reject)
                                if (isInRange) {
                                    request_update.visibility = View.VISIBLE
                                    request_update.setOnClickListener { requestListener?.onAction(it, position, 21, data) }
                                }
                                request_buka.visibility = View.VISIBLE
                                request_buka.setOnClickListener { requestListener?.onAction(it, position, 12, data) }
                            }
                            // 正常 / 加班
                            0, 1 -> {
                                // Statuses 0 and 1 share this branch. Status 1 gets the overtime
                                // badge and request_ot (22), plus request_update when isInRange is
                                // true.
                                if (data.clockInStatus == 1) {
                                    tv_attendance_status.text = tv_attendance_status.context.getString(R.string.str_attendance_status_ot)
                                    tv_attendance_status.setTextColor(ContextCompat.getColor(tv_attendance_status.context, R.color.color_1f92d5))
                                    tv_attendance_status.setBackgroundResource(R.drawable.approve_state_processing)
                                    request_ot.visibility = View.VISIBLE
                                    request_ot.setOnClickListener { requestListener?.onAction(it, position, 22, data) }
                                    if (isInRange) {
                                        request_update.visibility = View.VISIBLE
                                        request_update.setOnClickListener { requestListener?.onAction(it, position, 21, data) }
                                    }
                                } else {
                                    tv_attendance_status.text = tv_attendance_status.context.getString(R.string.str_attendance_status_normal)
                                    tv_attendance_status.setTextColor(ContextCompat.getColor(tv_attendance_status.context, R.color.color_1f92d5))
                                    tv_attendance_status.setBackgroundResource(R.drawable.approve_state_processing)

                                    // For status 0 the update button needs both conditions. For
                                    // example, type 3 with isInRange true shows no request_update.
                                    if (data.type == 1 && isInRange) {
                                        // type 为 1 并且在范围内
                                        request_update.visibility = View.VISIBLE
                                        request_update.setOnClickListener { requestListener?.onAction(it, position, 21, data) }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
