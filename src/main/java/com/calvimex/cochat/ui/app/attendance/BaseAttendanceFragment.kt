/*
 * Shared base for attendance screens that lazily builds a loading dialog handler and an
 * AttendanceModel view model scoped to this fragment. It also holds one listener that receives
 * clock results. On any response, success or failure, the listener first posts message 2 to the
 * dialog handler. It then passes a non-null AttendanceClockBean to showAttendanceResult, or shows
 * a non-null error's message as a toast. Subclasses supply the four display callbacks.
 */
package com.calvimex.cochat.ui.app.attendance

import android.arch.lifecycle.ViewModelProviders

import com.baidu.location.BDLocation
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.base.CBaseFragment
import com.calvimex.cochat.bean.attendance.AttendanceClockBean
import com.calvimex.cochat.bean.attendance.AttendanceRuleBean
import com.calvimex.cochat.model.AttendanceModel
import com.smartcloud.cochat.R

abstract class BaseAttendanceFragment : CBaseFragment() {
    val progressDialog: ProgressDialogHandler by lazy {
        ProgressDialogHandler(context, getString(R.string.str_hint_loading), null, false)
    }
    val attendanceModel: AttendanceModel by lazy {
        val viewModel = ViewModelProviders.of(this).get(AttendanceModel::class.java)
        // The cancel tag is the model's class name, so every request started through this model
        // shares one tag.
        viewModel.setRequestCancelTag<AttendanceModel>(AttendanceModel::class.java.name)
        viewModel
    }
    val attendanceAction: LiveDataListener<AttendanceClockBean> =
        LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onSuccess(result: Any?) {
                val mResult = result as AttendanceClockBean?
                progressDialog.sendEmptyMessage(2)
                if (mResult != null) showAttendanceResult(mResult)
            }

            override fun onFail(error: ErrorMsg?) {
                progressDialog.sendEmptyMessage(2)
                if (error != null) showToast(error.msg)
            }
        })

    fun requireView() = view!!
    abstract fun showTime(time: Long)
    abstract fun showData(rule: AttendanceRuleBean)
    abstract fun showAttendanceResult(result: AttendanceClockBean)
    abstract fun onGetLocation(location: BDLocation)
}
