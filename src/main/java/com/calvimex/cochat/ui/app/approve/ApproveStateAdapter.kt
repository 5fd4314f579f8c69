/*
 * Binds approval records to rows of a RecyclerView list, one row layout per record.
 * onCreateViewHolder inflates the row and hands it to ViewHolder, and ViewHolder.bindData fills
 * six text views from an ApproveStateBean. The status code picks a label, color and background;
 * the creation time is shortened to a date; and approveId picks format strings that wrap the three
 * content fields. The showName flag and the shared date formatter live on the adapter and are read
 * by every holder through the inner class.
 */
package com.calvimex.cochat.ui.app.approve

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.cochat.bean.approve.ApproveStateBean
import com.smartcloud.cochat.R

import java.text.SimpleDateFormat
import java.util.Calendar

class ApproveStateAdapter(context: Context) : SimpleRvAdapter<ApproveStateBean>(context) {

    /**
     * When true, every row's title puts the applicant's name before the approval name, joined by a
     * fixed character; when false only approveName shows. Changing it affects rows only as they
     * are bound again.
     */
    var showName = false
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // getRootView comes from SimpleRvAdapter and gets item_approve_state from it. The holder
        // looks up its child views by id, so those ids must exist in this layout.
        val view = getRootView(viewGroup, R.layout.item_approve_state)
        return ViewHolder(view)
    }


    /**
     * Created once per adapter and shared by all its holders. Only the car-use branch (approveId
     * 6) uses it, to parse content2 and content3 in the pattern year/month/day hour:minute.
     */
    val _formatter = SimpleDateFormat("yyyy/MM/dd HH:mm")

    /**
     * Inner, so bindData can read the adapter's showName, _formatter and context.
     */
    inner class ViewHolder constructor(view: View) : BaseRvViewHolder<Any>(view) {

        // The six views are resolved once, when the holder is built, and reused for every record
        // it binds.
        val approve_app_type_tv = findView(R.id.approve_app_type_tv) as TextView
        val approve_app_state_tv = findView(R.id.approve_app_state_tv) as TextView
        val approve_deal_time_tv = findView(R.id.approve_deal_time_tv) as TextView
        val approve_content1_tv = findView(R.id.approve_content1_tv) as TextView
        val approve_content2_tv = findView(R.id.approve_content2_tv) as TextView
        val approve_content3_tv = findView(R.id.approve_content3_tv) as TextView

        override fun bindData(data: Any?, position: Int) {
            // data must be an ApproveStateBean. The unchecked cast throws on any other type and on
            // null.
            val bean = data as ApproveStateBean
            // Only -99, -98, 1 and 99 set the status label; any other status clears its text
            // and background.
            when (bean.approveStatus) {
                -99 -> {
                    // Each status branch sets the text, the color and the background, so a
                    // recycled row keeps nothing from the record it showed before.
                    approve_app_state_tv.text = context.getString(R.string.approve_state_reject)
                    approve_app_state_tv.setTextColor(ContextCompat.getColor(context, R.color.color_ff4343))
                    approve_app_state_tv.background = ContextCompat.getDrawable(context, R.drawable.approve_state_reject)
                }
                -98 -> {
                    approve_app_state_tv.text = context.getString(R.string.approve_state_canceled)
                    approve_app_state_tv.setTextColor(ContextCompat.getColor(context, R.color.text_color_999))
                    approve_app_state_tv.background = ContextCompat.getDrawable(context, R.drawable.approve_state_canceled)
                }
                1 -> {
                    approve_app_state_tv.text = context.getString(R.string.approve_state_processing)
                    approve_app_state_tv.setTextColor(ContextCompat.getColor(context, R.color.color_1f92d5))
                    approve_app_state_tv.background = ContextCompat.getDrawable(context, R.drawable.approve_state_processing)
                }
                99 -> {
                    approve_app_state_tv.text = context.getString(R.string.approve_state_pass)
                    approve_app_state_tv.setTextColor(ContextCompat.getColor(context, R.color.color_22ac38))
                    approve_app_state_tv.background = ContextCompat.getDrawable(context, R.drawable.approve_state_pass)
                }
                else -> {
                    // The text color is left as the last binding set it, but no text is shown.
                    approve_app_state_tv.text = ""
                    approve_app_state_tv.background = null
                }
            }
            if (showName)
                approve_app_type_tv.text = bean.applyUserName + "的" + bean.approveName
            else
                approve_app_type_tv.text = bean.approveName
            // An empty or null createTime clears the date text.
            if (!bean.createTime.isNullOrEmpty()) {
                // The year check reuses one Calendar. It first holds the record's time to read its
                // year, then the current time to compare. A record from an earlier year shows
                // year/month/day, and a record from the current year shows only month/day.
                val timeMills = TimeUtils.getTimestampFromDateFormat(bean.createTime)
                val calendarTemp = Calendar.getInstance()
                calendarTemp.timeInMillis = timeMills
                val year = calendarTemp.get(Calendar.YEAR)
                calendarTemp.timeInMillis = System.currentTimeMillis()
                val str = if (year != calendarTemp.get(Calendar.YEAR))
                    TimeUtils.getTimeWithTimeMillis(timeMills, "yyyy/MM/dd")
                else
                    TimeUtils.getTimeWithTimeMillis(timeMills, "MM/dd")
                approve_deal_time_tv.text = str
            } else {
                // Holders are recycled, so without this clear an empty createTime would show the
                // previous record's date.
                approve_deal_time_tv.text = ""
            }
            // These start as the raw fields. Any approveId not listed below leaves them
            // unformatted.
            var content1 = bean.content1
            var content2 = bean.content2
            var content3 = bean.content3
            // Each known approveId picks three format strings. Each string wraps one raw content
            // field, so the three views read as labeled lines whose labels depend on the approval
            // type.
            when (bean.approveId) {
                1L -> {//请假
                    content1 = context.getString(R.string.str_format_approve_reason_leave, bean.content1)
                    content2 = context.getString(R.string.str_format_approve_start, bean.content2)
                    content3 = context.getString(R.string.str_format_approve_end, bean.content3)
                }
                4L -> {//加班
                    content1 = context.getString(R.string.str_format_approve_reason_ot, bean.content1)
                    content2 = context.getString(R.string.str_format_approve_start, bean.content2)
                    content3 = context.getString(R.string.str_format_approve_end, bean.content3)
                }
                8L -> {//外出
                    content1 = context.getString(R.string.str_format_approve_reason_out, bean.content1)
                    content2 = context.getString(R.string.str_format_attendance_time, bean.content2)
                    content3 = context.getString(R.string.str_format_attendance_location, bean.content3)
                }
                10L -> {//补打卡
                    content1 = context.getString(R.string.str_format_approve_reason_budaka_status, bean.content1)
                    content2 = context.getString(R.string.str_format_attendance_time, bean.content2)
                    content3 = context.getString(R.string.str_format_approve_reason_budaka, bean.content3)
                }
                2L -> {//报销
                    content1 = context.getString(R.string.str_format_approve_baoxiao_type, bean.content1)
                    // An empty content2 is replaced with a fixed placeholder before formatting, so
                    // the label never appears with nothing after it.
                    content2 = context.getString(R.string.str_format_approve_reason_baoxiao, if(bean.content2.isEmpty()) "无" else bean.content2)
                    content3 = context.getString(R.string.str_format_approve_baoxiao_amount, bean.content3)
                }
                3L -> {//出差
                    content1 = context.getString(R.string.str_format_approve_reason_chuchai, bean.content1)
                    content2 = context.getString(R.string.str_format_approve_start, bean.content2)
                    content3 = context.getString(R.string.str_format_approve_end, bean.content3)
                }
                5L -> {//用章
                    content1 = context.getString(R.string.str_format_approve_reason_yongzhang, bean.content1)
                    content2 = context.getString(R.string.str_format_approve_yongzhang_type, bean.content2)
                    content3 = context.getString(R.string.str_format_approve_yongzhang_file_name, bean.content3)
                }
                6L -> {//用车
                    // Both times go through the shared formatter and back out as year/month/day.
                    // For example, a content2 in the pattern year/month/day hour:minute loses its
                    // hour and minute.
                    val content2Date = _formatter.parse(bean.content2)
                    val startTime = TimeUtils.getTimeWithTimeMillis(content2Date.time, "yyyy/MM/dd")
                    val content3Date = _formatter.parse(bean.content3)
                    val endTime = TimeUtils.getTimeWithTimeMillis(content3Date.time, "yyyy/MM/dd")
                    content1 = context.getString(R.string.str_format_approve_reason_yongche, bean.content1)
                    content2 = context.getString(R.string.str_format_approve_start, startTime)
                    content3 = context.getString(R.string.str_format_approve_end, endTime)
                }
                7L -> {//采购
                    content1 = context.getString(R.string.str_format_approve_reason_caigou, bean.content1)
                    // Same reduction as the car-use branch, done through TimeUtils instead. The
                    // content2 string is read with the hour-and-minute pattern and written back
                    // with the date only.
                    content2 = context.getString(R.string.str_format_approve_caigou_time, TimeUtils.LongToString(TimeUtils.StringToLong(bean.content2, "yyyy/MM/dd HH:mm"), "yyyy/MM/dd"))
                    content3 = context.getString(R.string.str_format_approve_caigou_name, bean.content3)
                }
                9L -> {//活动经费申请
                    content1 = context.getString(R.string.str_format_approve_huodongjingfei_name, bean.content1)
                    content2 = context.getString(R.string.str_format_approve_huodongjingfei_desc, bean.content2)
                    // For this type the third field is shown with the start-time label, not an end
                    // time.
                    content3 = context.getString(R.string.str_format_approve_start, bean.content3)
                }
                11L -> {//车辆费用
                    content1 = context.getString(R.string.str_format_approve_feiyong_type, bean.content1)
                    content2 = context.getString(R.string.str_format_approve_reason_feiyong, bean.content2)
                    // The expense time in content3 is cut down to year/month/day the same way as
                    // the purchase time above.
                    content3 = context.getString(R.string.str_format_approve_feiyong_time, TimeUtils.LongToString(TimeUtils.StringToLong(bean.content3, "yyyy/MM/dd HH:mm"), "yyyy/MM/dd"))
                }
            }

            // Assigned for every approveId, so recycled rows always show the current record's
            // contents.
            approve_content1_tv.text = content1
            approve_content2_tv.text = content2
            approve_content3_tv.text = content3
        }
    }


}
