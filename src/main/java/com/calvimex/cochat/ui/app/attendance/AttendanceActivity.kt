/*
 * Runs the attendance screen, where two pager tabs of attendance fragments share one location feed
 * and one server response. A Baidu LocationClient reports fixes to AttendanceLocationListener,
 * which passes valid ones to dealLocation; that method gives the fix to each fragment and requests
 * the attendance rule for those coordinates. The result reaches queryAction, which hands the rule
 * and the server time to every fragment. A once-a-minute time-tick broadcast then moves the stored
 * server time forward. initView must run before any location callback, because the fragments and
 * queryAction are lateinit and are set there.
 */
package com.calvimex.cochat.ui.app.attendance

import android.arch.lifecycle.ViewModelProviders
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.LinearLayout

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.calvimex.appbase.IApplication
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.utils.PermissionUtil
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.attendance.AttendanceRuleBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.AttendanceModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.ui.view.TopArrowWindow
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_attendance.*

import java.math.BigDecimal

/**
 * 考勤的activity
 */
class AttendanceActivity : CBaseActivity(), View.OnClickListener {

    /**
     * Created lazily on the first dealLocation call, and tagged with the model class name so its
     * requests can be cancelled.
     */
    private val attendanceModel by lazy { ViewModelProviders.of(this).get(AttendanceModel::class.java).also { it.setRequestCancelTag<AttendanceModel>(AttendanceModel::class.java.name) } }

    /**
     * Its size sets the fragments array length, and its order must match the fragment slots (0 is
     * normal, 1 is going out).
     */
    val titleId = listOf(R.string.str_attendance_normal, R.string.str_attendance_go_out)
    lateinit var adapter: AttendancePagerAdapter
    lateinit var queryAction: LiveDataListener<AttendanceRuleBean>

    lateinit var normalFragment: AttendanceNormalFragment
    lateinit var outFragment: AttendanceOutFragment
    /**
     * Both slots are filled in initView, and the pager adapter asserts they are non-null.
     */
    val fragments = arrayOfNulls<BaseAttendanceFragment>(titleId.size)

    /**
     * Set on the first valid fix and never cleared, so onResume stops restarting positioning once
     * any location has arrived.
     */
    var currentLocation: BDLocation? = null
    var locationListener: AttendanceLocationListener? = null
    /**
     * Built on first access, whether from permission grant, onPause, onResume or onDestroy, and
     * building it also creates and registers the listener. An address is requested because
     * dealLocation reads location.address.
     */
    val locationClient by lazy {
        LocationClient(IApplication.application).apply {
            locOption = LocationClientOption().apply {
                locationMode = LocationClientOption.LocationMode.Hight_Accuracy
                coorType = "bd09ll"
                setOpenGps(true)
                setIsNeedAddress(true)
            }
            this@AttendanceActivity.locationListener = AttendanceLocationListener()
            registerLocationListener(this@AttendanceActivity.locationListener)
        }
    }

    private val timeListener by lazy { TimeChangeReceiver() }
    private val progressDialog = lazy { ProgressDialogHandler(this, this.getString(R.string.str_hint_loading), null, false) }
    /**
     * Server time in milliseconds. -1 means none has arrived yet, and the tick receiver ignores
     * ticks until then.
     */
    private var currentTime = -1L

    private val moreDialog by lazy {
        TopArrowWindow(this).apply {
            // 8dp in pixels, rounded up: density 2.75 gives 22.0, which becomes 22, and density
            // 1.5 gives 12.
            horizontalMargin = BigDecimal((this@AttendanceActivity.resources.displayMetrics.density * 8f).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
            contentView = layoutInflater.inflate(R.layout.menu_attendance, null)
            contentView.findViewById<View>(R.id.tv_attendance_history).setOnClickListener(this@AttendanceActivity)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_attendance
    }

    override fun initView(savedInstanceState: Bundle?) {
        normalFragment = AttendanceNormalFragment()
        outFragment = AttendanceOutFragment()
        fragments[0] = normalFragment
        fragments[1] = outFragment
        adapter = AttendancePagerAdapter(supportFragmentManager)

        tl_attendance.run {
            titleId.forEach { id ->
                addTab(newTab().also {
                    it.text = this@AttendanceActivity.getString(id)
                })
            }
            (getChildAt(0) as LinearLayout).run {
                showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
                // 14dp in pixels, rounded up: density 2.625 gives 36.75, which becomes 37.
                dividerPadding = BigDecimal((context.resources.displayMetrics.density * 14f).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
                dividerDrawable = ContextCompat.getDrawable(context, R.drawable.ic_divider_vertical_attendance)
            }
            setupWithViewPager(vp_attendance)
        }

        vp_attendance.adapter = adapter
        // A null result is ignored. Otherwise the rule goes to every fragment first, and then the
        // server time is stored and forwarded.
        queryAction = LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onFail(errorMsg: ErrorMsg?) {
                errorMsg?.let { showToast(it.msg) }
            }

            override fun onSuccess(t: Any?) {
                (t as AttendanceRuleBean?)?.let {data ->
                    fragments.forEach { it?.showData(data) }
                    showTime(data.serverTime)
                }
            }
        })
        // Paired with the unregisterReceiver call in onDestroy. ACTION_TIME_TICK is delivered once
        // a minute, and only to receivers registered at runtime.
        registerReceiver(timeListener, IntentFilter(Intent.ACTION_TIME_TICK))

        // Positioning starts only when the permission is granted, but onResume can still call
        // restart while no location is known.
        PermissionUtil.requestLocationPermissions(this, object : PermissionUtil.PermissionListener {
            override fun onPermissionGranted(requestCode: Int) {
                locationClient.start()
            }
        })
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // Both entries open the history screen, and the menu entry also closes the popup
            // first.
            R.id.iv_attendance_more -> {
                startActivity(Intent(this, AttendanceHistoryActivity::class.java))
            }
            R.id.tv_attendance_history -> {
                moreDialog.dismiss()
                startActivity(Intent(this, AttendanceHistoryActivity::class.java))
            }
            else -> {}
        }
    }

    /**
     * Reading locationClient here creates it if it was never used. The listener is unregistered
     * and dropped before the client stops.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(timeListener)
        locationClient.run {
            unRegisterLocationListener(locationListener)
            locationListener = null
            stop()
        }
    }

    override fun onPause() {
        super.onPause()
        locationClient.stop()
    }

    override fun onResume() {
        super.onResume()
        // onPause stopped the client, so it restarts here only until the first fix arrives.
        if (currentLocation == null) {
            locationClient.restart()
        }
    }

    /**
     * Every valid fix sends a new rule request, with longitude and latitude as strings. The
     * fragments get the fix before the request is sent.
     */
    private fun dealLocation(location: BDLocation) {
        val lon = location.longitude
        val lat = location.latitude
        val address = location.address.address

        currentLocation = location

        fragments.forEach {
            it?.onGetLocation(location)
        }
        // The response is unwrapped by SimpleFlatMapConverter and delivered to queryAction through
        // SimpleSubscriber.
        attendanceModel.toSubscribe(RequestService.getStatefulService(MemberManager.configUrl)
                .getAttendanceRule(attendanceModel.flatParameters(mapOf("lng" to lon.toString(), "lat" to lat.toString())))
                .flatMap(SimpleFlatMapConverter()), SimpleSubscriber(queryAction))
    }

    /**
     * Stores the time so the tick receiver can advance from it.
     */
    fun showTime(currentTime: Long) {
        this.currentTime = currentTime
        fragments.forEach {
            it?.showTime(currentTime)
        }
    }

    inner class AttendancePagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {
        override fun getItem(position: Int): Fragment {
            // Depends on initView having filled both slots, or the assertion throws.
            return fragments[position]!!
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return this@AttendanceActivity.getString(titleId[position])
        }
    }

    inner class AttendanceLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation?) {
            location?.let {
                // Coordinates equal to Double.MIN_VALUE count as no fix and are dropped.
                if (it.longitude!=Double.MIN_VALUE && it.latitude!= Double.MIN_VALUE) {
                    dealLocation(it)
                }
            }
        }
    }

    inner class TimeChangeReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.let {
                if (it == Intent.ACTION_TIME_TICK) {
                    if (currentTime != -1L) {
                        // Adds 60 000 ms per tick, so 1 000 000 becomes 1 060 000.
                        showTime(currentTime + 1000 * 60)
                    }
                }
            }
        }
    }
}
