/*
 * Lists one department's subdepartments and members, or every company department when opened with
 * no department id, and opens a member's profile or a nested copy of this screen on tap. initView
 * sets up the list, reads the "departmentId" extra and calls getContact. getContact fills the
 * adapter from DepartmentManager's cache, asks DepartmentModel for fresh info, saves it back into
 * the cache and redraws through processDepartment. The manage button appears only when the
 * logged-in member's access is 99. Returning from the manage screen reloads the same department.
 */
package com.calvimex.cochat.ui.main.contact

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.cochat.adapter.DepartmentAdapter
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.CompanyDepartmentInfoBean
import com.calvimex.cochat.bean.SelectContactBean
import com.calvimex.cochat.db.entity.Department
import com.calvimex.cochat.db.manager.DepartmentManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.DepartmentModel
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_department.*

import java.math.BigDecimal

class DepartmentActivity : CBaseActivity() {
    lateinit var adapter: DepartmentAdapter

    val departmentModel: DepartmentModel by lazy { registerViewModel(DepartmentModel::class.java) }
    override fun getLayoutId(): Int {
        return R.layout.activity_department
    }

    override fun initView(savedInstanceState: Bundle?) {
        adapter = DepartmentAdapter(this)
        rv_chat_depart.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_chat_depart.addItemDecoration(DividerLine2().apply {
            this.paint.color = ContextCompat.getColor(this@DepartmentActivity, R.color.color_dddddd)
            // The divider thickness is 0.1 times the screen density, rounded up, so it never drops
            // below 1px on a positive density. At density 3.0 the value 0.3 rounds up to 1.
            this.size = BigDecimal((0.1f * resources.displayMetrics.density).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()//1px
            // The left inset is 60 times the density, rounded up to whole pixels. At density 2.75
            // this gives 165.
            this.horizontalMarginLeft = BigDecimal((60f * resources.displayMetrics.density).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
        })
        rv_chat_depart.adapter = adapter
        adapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any> {
            override fun onClick(view: View, item: Any, position: Int) {
                // Rows are built only as SelectContactBean, by getContact and processDepartment.
                // Type 1 rows are members and type 3 rows are departments; taps on any other type
                // do nothing.
                item as SelectContactBean
                when (item.type) {
                    1 -> {//人员

                        startActivity(ResourcesFlusher.userInfoIntent(this@DepartmentActivity, item.dataId))
                    }
                    3 -> {//部门
                        // Each tap on a department pushes a new instance with that child's id, so
                        // the back stack holds one screen per level.
                        val intent = Intent(this@DepartmentActivity, DepartmentActivity::class.java)
                        intent.putExtra("departmentId", item.dataId)
                        startActivity(intent)
                    }
                }
            }
        }

        // This requires a logged-in member. The click listener reads departmentId when it fires,
        // so it sees the value assigned below.
        if (MemberManager.currentLoginMember!!.access == 99) {
            btn_department_manage.visibility = View.VISIBLE
            btn_department_manage.setOnClickListener {
                val intent = Intent(this@DepartmentActivity, DepartmentManageActivity::class.java)
                intent.putExtra("department_id", departmentId)
                startActivityForResult(intent, 20500)
            }
        }

        // A missing extra defaults to 0, which getContact treats as the all-departments view.
        departmentId = intent.getLongExtra("departmentId", 0)
        getContact(departmentId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is not checked, so any return from the manage screen reloads the list.
        if (requestCode == 20500) {
            getContact(departmentId)
        }
    }

    /**
     * Holds -1 until initView reads the extra.
     */
    var departmentId=-1L
    fun getContact(departmentId: Long) {
        when (departmentId) {
            // The company-wide view is built only from the cached list and makes no network
            // request.
            0L -> {//全部部门
                val selectContactBeans = DepartmentManager.companyDepartments.map {
                    SelectContactBean(3, it.departmentId, it)
                }
                adapter.replaceAllData(selectContactBeans.toMutableList())

            }
            else -> {
                var department = DepartmentManager.getDepartment(departmentId)
                // On a cache miss, or when the department has no member list, the list stays as it
                // was until the request answers. A failure shows the error message as a toast.
                if (department == null || department.members == null) {
                    departmentModel.getDepartInfo(departmentId, LiveDataListener(this, object : LiveDataListenerCallback<CompanyDepartmentInfoBean> {
                        override fun onSuccess(data: CompanyDepartmentInfoBean?) {
                            data?.let {
                                DepartmentManager.saveDepartmentFullInfo2(departmentId, it)
                                // The rows are read back from DepartmentManager after saving, so
                                // they come from the stored copy. The !! assumes the save made the
                                // department retrievable.
                                adapter.replaceAllData(processDepartment(DepartmentManager.getDepartment(departmentId)!!))
                            }
                        }

                        override fun onFail(error: ErrorMsg?) {
                            error?.let { showToast(it.msg) }
                        }

                    }))
                } else {
                    // The cached copy is shown at once and then refreshed. Failures stay silent
                    // here because older data is already on screen.
                    adapter.replaceAllData(processDepartment(department))
                    departmentModel.getDepartInfo(departmentId, LiveDataListener(this, object : LiveDataListenerCallback<CompanyDepartmentInfoBean> {
                        override fun onSuccess(data: CompanyDepartmentInfoBean?) {
                            data?.let {
                                DepartmentManager.saveDepartmentFullInfo2(departmentId, it)
                                adapter.replaceAllData(processDepartment(DepartmentManager.getDepartment(departmentId)!!))
                            }

                        }

                        override fun onFail(error: ErrorMsg?) {
                        }

                    }))
                }
            }
        }
    }

    /**
     * Sets the header title to the department's name, then builds rows with child departments
     * first and members after. A null or empty group adds nothing. For example, 2 children and 3
     * members give 5 rows, with the departments at positions 0 and 1.
     */
    fun processDepartment(department: Department): MutableList<SelectContactBean> {
        val dataList = ArrayList<SelectContactBean>()
        setHeaderTitle(department.name)
        val departmentChilds = DepartmentManager.getDepartmentChild(department.departmentId)
        val departmentMembers = DepartmentManager.getDepartmentContacts(department.departmentId)
        if (departmentChilds != null && departmentChilds.isNotEmpty()) {
            val departMenteList = departmentChilds.map { SelectContactBean(3, it.departmentId, it) }
            dataList.addAll(departMenteList)
        }
        if (departmentMembers != null && departmentMembers.isNotEmpty()) {
            val list = departmentMembers.map { SelectContactBean(1, it.uid, it) }
            dataList.addAll(list)
        }
        return dataList
    }
}
