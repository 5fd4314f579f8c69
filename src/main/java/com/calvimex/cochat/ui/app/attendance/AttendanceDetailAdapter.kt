/*
 * Binds the rows of an attendance detail list in a RecyclerView: each row has an optional header
 * (type name and rule time range), top and bottom timeline lines, a name/time pair, a status
 * badge, an optional location line and an optional action button. onCreateViewHolder inflates one
 * layout for every row, and ViewHolder.bindData decides from bean.showType, and for other values
 * from bean.data.type and clockInStatus, which of those views show and what they contain.
 * Showtypes 100/101 and 110/111 show a "--:--" placeholder time, 130 shows a clock record with an
 * optional button that opens an activity, and every other showType renders the record held in
 * bean.data. Most button clicks go to onItemActionListener with a numeric code; the 130 button
 * starts its activity directly. Because holders are recycled, each branch sets visibility and
 * colours itself rather than relying on the layout defaults.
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
import com.calvimex.cochat.bean.attendance.AttendanceDetailShowBean
import com.smartcloud.cochat.R

/**
 * Holds its rows in the base adapter's mData list, indexed by adapter position, and uses the base
 * adapter's context property for colour lookups in the holder.
 */
class AttendanceDetailAdapter(context: Context) : SimpleRvAdapter<AttendanceDetailShowBean>(context) {

    /**
     * Read only when a button is clicked, not when the row is bound, so it can be set after the
     * list is shown; while it is null, clicks on the forwarding buttons do nothing because of the
     * safe call.
     */
    var onItemActionListener: OnItemActionListener<AttendanceDetailShowBean>? = null

    /**
     * viewType is ignored, so every row uses the same layout and differences come only from
     * bindData.
     */
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(getRootView(group, R.layout.item_attendance_detail))


    /**
     * Declared with Any as its type parameter, so bindData receives an untyped value and has to
     * cast it.
     */
    inner class ViewHolder(itemView: View) : BaseRvViewHolder<Any>(itemView) {
        // All child views are looked up once per holder and reused on every rebind of that holder.
        val typeName = itemView.findViewById<TextView>(R.id.tv_attendance_detail_type)
        val typeDesc = itemView.findViewById<TextView>(R.id.tv_attendance_detail_rule)
        val typeView = itemView.findViewById<View>(R.id.view_attendance_detail_type)
        val lineTop = itemView.findViewById<View>(R.id.view_attendance_detail_line_top)
        val lineBottom = itemView.findViewById<View>(R.id.view_attendance_detail_line_bottom)
        val detailName = itemView.findViewById<TextView>(R.id.tv_attendance_detail_name)
        val detailTime = itemView.findViewById<TextView>(R.id.tv_attendance_detail_time)
        val detailStatus = itemView.findViewById<TextView>(R.id.tv_attendance_detail_status)
        val detailLocation = itemView.findViewById<TextView>(R.id.tv_attendance_detail_location)
        val detailAction = itemView.findViewById<TextView>(R.id.tv_attendance_detail_action)

        override fun bindData(data: Any?, position: Int) {
            // The cast is unchecked against the list type, so a null or a value of another type
            // throws here.
            val bean = data as AttendanceDetailShowBean
            when (bean.showType) {

                // 100 and 101 render the first row of a day's pair with its header. 101 is the red
                // variant with a button, 100 the plain one. Example: ruleCheckInTime "09:00" and
                // ruleCheckOutTime "18:00" make the header description "(09:00-18:00)".
                100, 101 -> {
                    typeName.setText(R.string.str_attendance_time)
                    typeDesc.setText("(" + bean.ruleCheckInTime + "-" + bean.ruleCheckOutTime + ")")
                    typeDesc.visibility = View.VISIBLE
                    typeView.visibility = View.VISIBLE
                    // The top line is hidden and the bottom line shown, so this row starts the
                    // timeline segment that the following row continues.
                    lineTop.visibility = View.GONE
                    lineBottom.visibility = View.VISIBLE
                    detailName.setText("上班时间")
                    detailTime.setText("--:--")
                    if (bean.showType == 101) {
                        detailLocation.visibility = View.GONE
                        detailStatus.visibility = View.VISIBLE
                        detailStatus.setText(R.string.str_attendance_status_queka)
                        // The red colour is applied to both the badge and the time, so the
                        // placeholder time is also drawn in red.
                        detailStatus.setBackgroundResource(R.drawable.approve_state_reject)
                        detailStatus.setTextColor(ContextCompat.getColor(context, R.color.color_ff4343))
                        detailTime.setTextColor(ContextCompat.getColor(context, R.color.color_ff4343))
                        detailAction.visibility = View.VISIBLE
                        detailAction.setText(R.string.str_attendance_request_buka)
                        // The lambda captures the position and bean from this bind and passes
                        // action code 10 to the listener together with the clicked view.
                        detailAction.setOnClickListener {
                            onItemActionListener?.onAction(it, position, 10, bean)
                        }
                    } else {
                        detailLocation.visibility = View.GONE
                        detailStatus.visibility = View.GONE
                        // Colours are reset here so that a holder last bound as 101 does not keep
                        // red text when it is reused for a 100 row.
                        detailStatus.setTextColor(ContextCompat.getColor(context, R.color.color_1f92d5))
                        detailTime.setTextColor(ContextCompat.getColor(context, R.color.text_color_333))
                        detailAction.visibility = View.GONE
                    }
                }


                // Mirror of 100/101 for the second row: the header is hidden, so typeName is not
                // set, and the top line joins this row to the row above.
                110, 111 -> {
                    typeDesc.visibility = View.GONE
                    typeView.visibility = View.GONE
                    lineTop.visibility = View.VISIBLE
                    lineBottom.visibility = View.GONE
                    detailName.setText("下班时间")
                    detailTime.setText("--:--")
                    if (bean.showType == 111) {
                        detailLocation.visibility = View.GONE
                        detailStatus.visibility = View.VISIBLE
                        detailStatus.setText(R.string.str_attendance_status_queka)
                        detailStatus.setBackgroundResource(R.drawable.approve_state_reject)
                        detailStatus.setTextColor(ContextCompat.getColor(context, R.color.color_ff4343))
                        detailTime.setTextColor(ContextCompat.getColor(context, R.color.color_ff4343))
                        detailAction.visibility = View.VISIBLE
                        detailAction.setText(R.string.str_attendance_request_buka)
                        detailAction.setOnClickListener {
                            // Same handling as 101, but it reports action code 11 so the listener
                            // can tell which row of the pair was clicked.
                            onItemActionListener?.onAction(it, position, 11, bean)
                        }
                    } else {
                        detailLocation.visibility = View.GONE
                        detailStatus.visibility = View.GONE
                        detailStatus.setTextColor(ContextCompat.getColor(context, R.color.color_1f92d5))
                        detailTime.setTextColor(ContextCompat.getColor(context, R.color.text_color_333))
                        detailAction.visibility = View.GONE
                    }
                }


                // The !! throws when a 130 bean has no data. A data.type of 0 gets the header and
                // first-row styling, and any other type gets the second-row styling without a
                // header.
                130 -> {
                    if (bean.data!!.type == 0) {
                        typeView.visibility = View.VISIBLE
                        typeDesc.visibility = View.VISIBLE
                        typeName.setText(R.string.str_attendance_time)
                        typeDesc.setText("(" + bean.ruleCheckInTime + "-" + bean.ruleCheckOutTime + ")")
                        lineTop.visibility = View.GONE
                        lineBottom.visibility = View.VISIBLE
                        detailName.setText("上班时间")
                    } else {
                        typeView.visibility = View.GONE
                        typeDesc.visibility = View.GONE
                        lineTop.visibility = View.VISIBLE
                        lineBottom.visibility = View.GONE
                        detailName.setText("下班时间")
                    }
                    detailLocation.visibility = View.GONE
                    detailStatus.visibility = View.VISIBLE
                    // The status text is read from the view's own context, while the 100 to 111
                    // branches use the adapter's context.
                    detailStatus.text = detailStatus.context.getString(R.string.str_attendance_status_buka)
                    detailStatus.setBackgroundResource(R.drawable.approve_state_processing)
                    detailStatus.setTextColor(ContextCompat.getColor(detailStatus.context, R.color.color_1f92d5))
                    //申请id若不为空，则有按钮，点击进入该申请单
                    if (bean.data?.examineId != null) {
                        detailAction.visibility = View.VISIBLE
                        detailAction.setText(R.string.str_attendance_request_buka)
                        detailAction.setOnClickListener {
                            // Nothing is sent to onItemActionListener here. The activity starts
                            // from the badge view's context with the intent built by
                            // ResourcesFlusher.budakaDetailIntent from examineId and two false
                            // flags.
                            detailStatus.context.startActivity(ResourcesFlusher.budakaDetailIntent(detailStatus.context, bean.data!!.examineId!!, false, false))
                        }
                    } else {
                        detailAction.visibility = View.GONE
                    }
                    // clockInDate is parsed by TimeUtils.getDataWithTimeStr, and its millisecond
                    // time is then formatted as "HH:mm"; for example, a record at 8:57 in the
                    // morning shows "08:57". The !! throws when data is null.
                    detailTime.setText(TimeUtils.getTimeWithTimeMillis(TimeUtils.getDataWithTimeStr(bean.data!!.clockInDate).time, "HH:mm"))
                    detailTime.setTextColor(ContextCompat.getColor(detailTime.context, R.color.text_color_333))
                }


                else -> {
                    // When data is null, none of the row's views are changed, so the holder keeps
                    // whatever its previous binding set.
                    if (bean.data != null) {
                        val clockBean = bean.data!!
                        // When clockInDate is null or empty, detailTime keeps its previous text
                        // and colour.
                        if (!clockBean.clockInDate.isNullOrEmpty()) {
                            detailTime.setText(TimeUtils.getTimeWithTimeMillis(TimeUtils.getDataWithTimeStr(bean.data!!.clockInDate).time, "HH:mm"))
                            detailTime.setTextColor(ContextCompat.getColor(context, R.color.text_color_333))
                        }
                        // Only types 0, 1 and 2 are handled; for any other type, only the time
                        // above is updated.
                        when (clockBean.type) {
                            0 -> {
                                detailStatus.visibility = View.VISIBLE
                                detailLocation.visibility = View.GONE
                                typeName.setText(R.string.str_attendance_time)
                                typeDesc.setText("(" + bean.ruleCheckInTime + "-" + bean.ruleCheckOutTime + ")")
                                typeDesc.visibility = View.VISIBLE
                                typeView.visibility = View.VISIBLE
                                lineTop.visibility = View.GONE
                                lineBottom.visibility = View.VISIBLE
                                detailName.setText("上班时间")
                                // Status 0 gets the blue normal badge and no button. Status 2 gets
                                // a red badge and a button that reports action code 13. Any other
                                // status hides the button but leaves the badge text and colour
                                // from the previous binding.
                                when (clockBean.clockInStatus) {
                                    0 -> {
                                        detailStatus.setTextColor(ContextCompat.getColor(detailStatus.context, R.color.color_1f92d5))
                                        detailStatus.setText(R.string.str_attendance_status_normal)
                                        detailStatus.setBackgroundResource(R.drawable.approve_state_processing)
                                        detailAction.visibility = View.GONE
                                    }
                                    2 -> {
                                        detailStatus.setTextColor(ContextCompat.getColor(detailStatus.context, R.color.color_ff4343))
                                        detailStatus.setText(R.string.str_attendance_status_late)
                                        detailStatus.setBackgroundResource(R.drawable.approve_state_reject)
                                        detailAction.visibility = View.VISIBLE
                                        detailAction.setText(R.string.str_attendance_request_buka)
                                        detailAction.setOnClickListener {
                                            onItemActionListener?.onAction(it, position, 13, bean)
                                        }
                                    }
                                    else -> detailAction.visibility = View.GONE
                                }
                            }

                            // The second row of the pair never has a header, so the top line links
                            // it to the type 0 row above.
                            1 -> {
                                detailStatus.visibility = View.VISIBLE
                                detailLocation.visibility = View.GONE
                                typeDesc.visibility = View.GONE
                                typeView.visibility = View.GONE
                                lineTop.visibility = View.VISIBLE
                                lineBottom.visibility = View.GONE
                                detailName.setText("下班时间")
                                // There is no else branch here, so a status other than 0, 1 or 3
                                // leaves the badge and button exactly as the previous binding left
                                // them.
                                when (clockBean.clockInStatus) {
                                    0 -> {
                                        detailStatus.setTextColor(ContextCompat.getColor(detailStatus.context, R.color.color_1f92d5))
                                        detailStatus.setText(R.string.str_attendance_status_normal)
                                        detailStatus.setBackgroundResource(R.drawable.approve_state_processing)
                                        detailAction.visibility = View.GONE
                                    }
                                    1 -> {
                                        detailStatus.setTextColor(ContextCompat.getColor(detailStatus.context, R.color.color_1f92d5))
                                        detailStatus.setText(R.string.str_attendance_status_ot)
                                        detailStatus.setBackgroundResource(R.drawable.approve_state_processing)
                                        detailAction.visibility = View.VISIBLE
                                        // Status 1 uses a blue badge, like status 0, but still
                                        // shows a button, with its own label and action code 22.
                                        detailAction.setText(R.string.str_attendance_request_ot)
                                        detailAction.setOnClickListener {
                                            onItemActionListener?.onAction(it, position, 22, bean)
                                        }
                                    }
                                    3 -> {
                                        detailStatus.setTextColor(ContextCompat.getColor(detailStatus.context, R.color.color_ff4343))
                                        detailStatus.setText(R.string.str_attendance_status_early)
                                        detailStatus.setBackgroundResource(R.drawable.approve_state_reject)
                                        detailAction.visibility = View.VISIBLE
                                        detailAction.setText(R.string.str_attendance_request_buka)
                                        detailAction.setOnClickListener {
                                            // Status 3 reports action code 12, which keeps it
                                            // apart from status 2 (code 13) on the first row.
                                            onItemActionListener?.onAction(it, position, 12, bean)
                                        }
                                    }
                                }
                            }

                            //外勤打卡
                            2 -> {
                                // The status badge is hidden for this type, and the row always
                                // shows a button.
                                typeDesc.visibility = View.GONE
                                detailStatus.visibility = View.GONE
                                detailName.setText("打卡时间")
                                if (!clockBean.address.isNullOrEmpty()) {
                                    // The label text is put in front of the address held in data.
                                    detailLocation.setText("打卡地点: ${bean.data!!.address}")
                                    detailLocation.visibility = View.VISIBLE
                                } else {
                                    detailLocation.visibility = View.GONE
                                }
                                // Only the first of consecutive items of the same type shows the header
                                val previous = mData[position - 1]
                                // The header is hidden when the previous row's data has the same
                                // type. Example: type 2 rows at positions 3, 4 and 5, after a type
                                // 1 row at position 2, show the header only at position 3, while
                                // positions 4 and 5 show the top line instead.
                                if (previous.data != null && previous.data!!.type == clockBean.type) {
                                    typeView.visibility = View.GONE
                                    lineTop.visibility = View.VISIBLE
                                } else {
                                    typeName.setText(R.string.str_attendance_out)
                                    typeDesc.visibility = View.GONE
                                    typeView.visibility = View.VISIBLE
                                    lineTop.visibility = View.GONE
                                }
                                // The bottom line is hidden only on the adapter's last row, so the
                                // timeline does not extend past the end of the list.
                                lineBottom.visibility = if (position != itemCount - 1) View.VISIBLE else View.GONE
                                detailAction.visibility = View.VISIBLE
                                detailAction.setText(R.string.str_attendance_request_waiqin)
                                detailAction.setOnClickListener {
                                    // Reports action code 20, the only code used for this type of
                                    // row.
                                    onItemActionListener?.onAction(it, position, 20, bean)
                                }
                            }
                        }
                    }
                }
            }
        }

    }

}
