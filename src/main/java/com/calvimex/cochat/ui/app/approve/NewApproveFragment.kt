/*
 * Shows approval types in a three-column grid and opens the matching form screen when one is
 * tapped. initView wires everything up: pull-to-refresh, the adapter with two dividers, click
 * routing by item type, and a callback that loads enabled types into the adapter. The first load
 * runs at the end of initView, and each pull-to-refresh later runs the same query again through
 * the same callback. Both the query and the click handler depend on fields that initView assigns,
 * so initView must run first.
 */
package com.calvimex.cochat.ui.app.approve

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.calvimex.appbase.IApplication
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.view.DividerLine
import com.calvimex.cochat.base.CBaseFragment
import com.calvimex.cochat.bean.approve.ApproveTypeBean
import com.calvimex.cochat.model.ApproveModel
import com.calvimex.cochat.ui.app.approve.baoxiao.BaoXiaoActivity
import com.calvimex.cochat.ui.app.approve.budaka.BudakaPlaceHolderActivity
import com.calvimex.cochat.ui.app.approve.caigou.CaiGouActivity
import com.calvimex.cochat.ui.app.approve.chuchai.ChuChaiActivity
import com.calvimex.cochat.ui.app.approve.feiyong.FeiYongActivity
import com.calvimex.cochat.ui.app.approve.huodongjingfei.HuoDongJingFeiActivity
import com.calvimex.cochat.ui.app.approve.leave.LeaveActivity
import com.calvimex.cochat.ui.app.approve.ot.OtActivity
import com.calvimex.cochat.ui.app.approve.out.OutManualActivity
import com.calvimex.cochat.ui.app.approve.yongche.YongCheActivity
import com.calvimex.cochat.ui.app.approve.yongzhang.YongZhangActivity
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.fragment_new_approve.*

import java.math.BigDecimal

class NewApproveFragment : CBaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned in initView; reading either lateinit field before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var approveAdapter: ApproveAdapter
    lateinit var queryAction: LiveDataListener<MutableList<ApproveTypeBean>> //查询审批类型

    /**
     * Created lazily on first use and scoped to this fragment, so the cancel tag is set only once,
     * to the class name.
     */
    private val approveModel by lazy { // 审批数据
        ViewModelProviders.of(this).get(ApproveModel::class.java).apply {
            this.setRequestCancelTag<ApproveModel>(ApproveModel::class.java.name)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_new_approve

    override fun initView() {
        srl_approve.setOnRefreshListener(this)
        // Throws if the fragment is not attached to a context when the view is set up.
        approveAdapter = ApproveAdapter(context!!)
        rv_approve_type.apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = approveAdapter
            // Scrolling is turned off here, so the list does not scroll on its own inside an
            // enclosing scrolling parent.
            isNestedScrollingEnabled = false
            // Divider thickness is 1dp rounded up to whole pixels: density 2.75 gives 3 px, while
            // density 2.0 stays 2 px.
            addItemDecoration(DividerLine().apply {//加入分割线
                paint.color = ContextCompat.getColor(context, R.color.bg_theme)
                // 1dp 换算为像素，向上取整
                size = BigDecimal((IApplication.application.resources.displayMetrics.density * 1.0f).toDouble())
                        .setScale(0, BigDecimal.ROUND_UP).toInt()
            })
            // A second divider, built with argument 0, with the same color and the same thickness
            // as the first.
            addItemDecoration(DividerLine(0).apply {//加入分割线
                paint.color = ContextCompat.getColor(context, R.color.bg_theme)
                size = BigDecimal((IApplication.application.resources.displayMetrics.density * 1.0f).toDouble())
                        .setScale(0, BigDecimal.ROUND_UP).toInt()
            })
        }
        approveAdapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any?> {
            override fun onClick(view: View, item: Any?, position: Int) {
                (item as ApproveTypeBean).let {
                    // Item types are matched against Long values 1 to 11; any other value does
                    // nothing.
                    when (item.itemType) {
                        1L -> startActivity(Intent(context, LeaveActivity::class.java)) //请假
                        2L -> startActivity(Intent(context, BaoXiaoActivity::class.java)) //报销
                        3L -> startActivity(Intent(context, ChuChaiActivity::class.java)) //出差
                        4L -> startActivity(Intent(context, OtActivity::class.java)) //加班
                        5L -> startActivity(Intent(context, YongZhangActivity::class.java)) //用章
                        6L -> startActivity(Intent(context, YongCheActivity::class.java)) //用车
                        7L -> startActivity(Intent(context, CaiGouActivity::class.java)) //采购
                        8L -> startActivity(Intent(context, OutManualActivity::class.java)) //外勤
                        9L -> startActivity(Intent(context, HuoDongJingFeiActivity::class.java)) //活动经费
                        10L -> startActivity(Intent(context, BudakaPlaceHolderActivity::class.java)) //补打卡
                        11L-> startActivity(Intent(context, FeiYongActivity::class.java)) //费用申请
                    }
                }

            }
        }

        queryAction = LiveDataListener(this, object : LiveDataListenerCallback<List<ApproveTypeBean>> {
            override fun onSuccess(t: List<ApproveTypeBean>?) {
                // Stops the spinner before any filtering, so it also clears when the result is
                // null.
                srl_approve.isRefreshing = false
                // Keeps only types whose isEnable is exactly "1". A null result leaves the adapter
                // unchanged, while an empty filtered list clears it.
                t?.filter { it.isEnable == "1" }?.let {
                    approveAdapter.replaceAllData(it)
                }
            }

            override fun onFail(error: ErrorMsg?) {
                srl_approve.isRefreshing = false
                // A null error stops the spinner without showing a toast.
                if (error != null) {
                    showToast(error.msg)
                }
            }
        }
        )
        // First load, run once the view is ready, so the grid fills without the user pulling to
        // refresh.
        approveModel.getApproveType(queryAction)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Reuses the listener from initView, so the reply goes through the same filter and the same
     * spinner handling as the first load.
     */
    override fun onRefresh() {
        approveModel.getApproveType(queryAction)
    }

}
