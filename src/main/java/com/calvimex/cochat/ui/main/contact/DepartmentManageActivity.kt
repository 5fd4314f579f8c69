/*
 * Lets the user browse a company's department tree and edit it: list sub-departments and members,
 * add a department, and add or remove members. loadData fills the shared SelectContactAdapter with
 * department rows (type 3) and contact rows (type 1). It shows the DepartmentManager cache first
 * and then refreshes it through departmentModel.getDepartInfo. Tapping a department row descends
 * into it, and the back icon or system back climbs through parentDepartId until the root view (id
 * 0) is reached. Member edits go through a picker started for a result; after the server confirms,
 * the cached Department is patched and the list is reloaded. currentDepartId and parentDepartId
 * are the navigation state that every handler and async callback reads.
 */
package com.calvimex.cochat.ui.main.contact

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.cochat.R
import com.calvimex.cochat.adapter.SelectContactAdapter
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.CompanyDepartmentBean
import com.calvimex.cochat.bean.CompanyDepartmentInfoBean
import com.calvimex.cochat.bean.SelectContactBean
import com.calvimex.cochat.bean.SelectContactResultBean
import com.calvimex.cochat.db.entity.Department
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.DepartmentManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.DepartmentModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.ui.pop.NormalInputDialog

class DepartmentManageActivity : CBaseActivity(), View.OnClickListener {
    /**
     * Holds the rows now on screen; its dataList is also read to learn which members the current
     * department already has.
     */
    lateinit var adapter: SelectContactAdapter

    /**
     * Created on first access through registerViewModel; every server request on this screen goes
     * through this model.
     */
    val departmentModel: DepartmentModel by lazy {
        registerViewModel(DepartmentModel::class.java) as DepartmentModel
    }

    /**
     * 0 means the root view, where top-level departments and all contacts are listed, and the
     * member add/remove buttons are hidden.
     */
    var currentDepartId: Long = 0L

    /**
     * Target of the back action; set when descending into a row and refreshed from the cache by
     * loadData.
     */
    var parentDepartId: Long = 0L

    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra defaults to 0, so the screen opens at the root view.
        currentDepartId = intent.getLongExtra("department_id", 0L)

        adapter = SelectContactAdapter(this, false)

        // Type 1 rows open that user's info screen, and type 3 rows descend into the department.
        // Rows of any other type do nothing.
        adapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any?> {
            override fun onClick(itemView: View?, `object`: Any?, position: Int) {
                val bean = `object` as SelectContactBean
                when (bean.type) {
                    1 -> {
                        startActivity(ResourcesFlusher.userInfoIntent(this@DepartmentManageActivity, bean.dataId))
                    }
                    3 -> {
                        val department = bean.data as Department
                        // Both ids are set before loadData runs, so back works even if the cache
                        // lookup inside loadData finds nothing.
                        currentDepartId = department.departmentId
                        parentDepartId = department.parentDepartment
                        loadData(currentDepartId)
                    }
                }
            }
        }

        // One listener serves all five controls; onClick tells them apart by comparing view
        // instances.
        setViewsOnclickListener(
                this,
                findViewById(R.id.iv_back_department),
                findViewById(R.id.btn_department_add),
                findViewById(R.id.btn_department_member_add),
                findViewById(R.id.btn_department_member_remove),
                findViewById(R.id.btn_department_manage_exit)
        )

        findViewById<RecyclerView>(R.id.rv_depart_contacts).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_depart_contacts).adapter = adapter

        loadData(currentDepartId)
    }

    /**
     * A nonzero id shows that department from the cache and then refreshes it from the server. Id
     * 0 builds the root listing locally. currentDepartId is updated last, and the async callbacks
     * compare against it.
     */
    fun loadData(departId: Long) {
        if (departId != 0L) {
            findViewById<TextView>(R.id.btn_department_member_add).visibility = View.VISIBLE
            findViewById<TextView>(R.id.btn_department_member_remove).visibility = View.VISIBLE
            DepartmentManager.getDepartment(departId)?.let { it ->
                setHeaderTitle(it.name)
                parentDepartId = it.parentDepartment

                // A null members or child list means the full details have not been stored yet.
                // The list is cleared and stays empty until the server answers, and a failure is
                // reported by toast.
                if (it.members == null || it.childDepartment == null) {
                    adapter.replaceAllData(arrayListOf())
                    //请求
                    departmentModel.getDepartInfo(departId, LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
                        override fun onFail(msg: ErrorMsg?) {
                            msg?.let { showToast(it.msg) }
                        }

                        override fun onSuccess(data: Any?) {
                            (data as CompanyDepartmentInfoBean?)?.let {
                                // Stores the reply, then reads it back. The !! assumes saving
                                // leaves a record for departId.
                                DepartmentManager.saveDepartmentFullInfo2(departId, it)
                                val department = DepartmentManager.getDepartment(departId)!!
                                // Drops stale replies. For example, open department 4 and tap
                                // child 9 before 4's reply arrives: currentDepartId is 9, so 4's
                                // data is cached but not drawn.
                                if (currentDepartId == department.departmentId) {
                                    adapter.replaceAllData(processDepartment(department))
                                }
                            }
                        }
                    }))
                } else {
                    // Cached rows are shown at once and then refreshed quietly; a failed refresh
                    // is ignored and leaves the cached view in place.
                    adapter.replaceAllData(processDepartment(it))
                    departmentModel.getDepartInfo(departId, LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
                        override fun onFail(msg: ErrorMsg?) {
                        }

                        override fun onSuccess(data: Any?) {
                            (data as CompanyDepartmentInfoBean?)?.let {
                                DepartmentManager.saveDepartmentFullInfo2(departId, it)
                                val department = DepartmentManager.getDepartment(departId)!!
                                if (currentDepartId == department.departmentId) {
                                    adapter.replaceAllData(processDepartment(department))
                                }
                            }
                        }
                    }))
                }
            }
        } else {
            findViewById<TextView>(R.id.btn_department_member_add).visibility = View.GONE
            findViewById<TextView>(R.id.btn_department_member_remove).visibility = View.GONE
            setHeaderTitle(com.smartcloud.cochat.R.string.str_department)
            val data = arrayListOf<SelectContactBean>()
            // Only departments whose parent is 0 are listed here, followed by every contact from
            // ContactManager.
            DepartmentManager.companyDepartments.forEach {
                if (it.parentDepartment == 0L) {
                    data.add(SelectContactBean(3, it.departmentId, it))
                }
            }
            ContactManager.getAllContacts().forEach {
                data.add(SelectContactBean(1, it.uid, it))
            }


            adapter.replaceAllData(data)

        }
        // Runs after both branches, including when the cache has no department for departId.
        currentDepartId = departId
    }

    override fun getLayoutId() = com.smartcloud.cochat.R.layout.activity_department_manage

    /**
     * These codes let onActivityResult tell the add picker's result from the remove picker's.
     */
    private val REQUEST_CODE_ADD_MEMBERS = 0x5008
    private val REQUEST_CODE_REMOVE_MEMBERS = 0x5009

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled pickers are ignored, and data is only unwrapped for RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_ADD_MEMBERS -> {
                    val selectedMembers = data!!.getParcelableArrayListExtra<SelectContactResultBean>("intent_extra_select_member")
                    if (!selectedMembers.isNullOrEmpty()) {
                        // Only ids not already listed are sent. If the list shows members 5 and 7
                        // and the picker returns 5, 7 and 9, the request carries "9", and nothing
                        // is sent if the result is empty.
                        val oldMembers = adapter.dataList.filter { it.type == 1 }.map { it.dataId }
                        val newMembers = selectedMembers.filterNot { oldMembers.contains(it.id) }.map { it.id }

                        if (newMembers.isNotEmpty()) {
                            // Captured so the cache update targets the department the request was
                            // made for, even if the user navigates away before the reply.
                            val departId = currentDepartId
                            departmentModel.toSubscribe(
                                    RequestService.getStatefulService(MemberManager.configUrl)
                                            .addDepartmentUsers(departmentModel.flatParameters(
                                                    mapOf(
                                                            "departmentId" to currentDepartId.toString(),
                                                            "userIds" to newMembers.joinToString(",", transform = { it.toString() })
                                                    )
                                            ))
                                            .filter(StateFilter()),
                                    SimpleSubscriber(LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
                                        override fun onFail(msg: ErrorMsg?) {
                                            msg?.let { showToast(it.msg) }
                                        }

                                        override fun onSuccess(data: Any?) {
                                            val response = data as ServerResponse<*>
                                            //刷新本地数据库
                                            val department = DepartmentManager.getDepartment(departId)!!
                                            // Copies the cached list, appends the new ids, and
                                            // removes duplicates before saving.
                                            val members = department.members.toMutableList()
                                            members.addAll(newMembers)
                                            department.members = members.distinct()
                                            DepartmentManager.save(department)
                                            // Reloads whichever department is current now, which
                                            // may differ from departId.
                                            loadData(currentDepartId)
                                        }
                                    })))

                        }
                    }
                }
                REQUEST_CODE_REMOVE_MEMBERS -> {
                    // Every id the picker returns is sent for removal; unlike the add path,
                    // nothing is checked against the listed members.
                    val deletedMember = data!!.getParcelableArrayListExtra<SelectContactResultBean>("intent_extra_select_member")?.map { it.id }
                    if (!deletedMember.isNullOrEmpty()) {
                        val departId = currentDepartId
                        departmentModel.toSubscribe(
                                RequestService.getStatefulService(MemberManager.configUrl)
                                        .removeDepartmentUsers(departmentModel.flatParameters(
                                                mapOf(
                                                        "departmentId" to currentDepartId.toString(),
                                                        "userIds" to deletedMember.joinToString(",", transform = { it.toString() })
                                                )
                                        ))
                                        .filter(StateFilter()),
                                SimpleSubscriber(LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
                                    override fun onFail(msg: ErrorMsg?) {
                                        msg?.let { showToast(it.msg) }
                                    }

                                    override fun onSuccess(data: Any?) {
                                        val response = data as ServerResponse<*>
                                        //刷新本地数据库
                                        val department = DepartmentManager.getDepartment(departId)!!
                                        // Edits the cached department's member list in place, then
                                        // saves the same Department object.
                                        val newMembers = department.members
                                        newMembers.removeAll { deletedMember.contains(it) }
                                        DepartmentManager.save(department)
                                        loadData(currentDepartId)
                                    }
                                })))
                    }
                }
            }
        }
    }

    /**
     * System back takes the same path as the back icon, so it climbs the tree instead of closing
     * the screen.
     */
    override fun onBackPressed() {
        findViewById<ImageView>(R.id.iv_back_department).callOnClick()
    }

    override fun onClick(v: View) {
        when (v) {
            findViewById<ImageView>(R.id.iv_back_department) -> {
                // The screen closes only at the root, where both ids are 0. In a top-level
                // department the parent is 0 but the current id is not, so back first loads the
                // root listing.
                if (parentDepartId == 0L && currentDepartId == parentDepartId) {
                    finish()
                } else {
                    // loadData reads the parent's own parentDepartment from the cache, so repeated
                    // presses climb one level at a time.
                    loadData(parentDepartId)
                }
            }

            findViewById<TextView>(R.id.btn_department_add) -> {
                // The new department is created under currentDepartId as sup_id, which is 0 at the
                // root view.
                NormalInputDialog(this, "添加部门", "请输入部门名称").apply {
                    confirmListener = object : NormalInputDialog.ConfirmListener {
                        override fun onConfirm(dialog: View?, text: String?) {
                            // Empty or null names close the dialog without sending a request.
                            if (!text.isNullOrEmpty()) {
                                departmentModel.toSubscribe(
                                        RequestService.getStatefulService(MemberManager.configUrl)
                                                .addDepartment(departmentModel.flatParameters(mapOf("depart_name" to text, "sup_id" to currentDepartId.toString())))
                                                .filter(StateFilter())
                                                .flatMap(SimpleFlatMapConverter()),
                                        SimpleSubscriber(LiveDataListener(this@DepartmentManageActivity, object : LiveDataListenerCallback<Any?> {
                                            override fun onFail(msg: ErrorMsg?) {
                                                msg?.let { showToast(it.msg) }
                                            }

                                            override fun onSuccess(data: Any?) {
                                                (data as CompanyDepartmentBean?)?.let {
                                                    //刷新本地数据库
                                                    DepartmentManager.saveDepartmentFullInfo(it)
                                                    // After the returned department is cached, the
                                                    // current view is redrawn so the new child appears.
                                                    loadData(currentDepartId)
                                                }
                                            }
                                        }))
                                )
                            }
                        }
                    }
                }.show()
            }
            findViewById<TextView>(R.id.btn_department_member_add) -> {
                // Passes the ids already in the department to the picker, so the add result can be
                // compared with them later.
                val members = adapter.dataList.filter { it.type == 1 }.map { it.dataId }.toLongArray()
                startActivityForResult(ResourcesFlusher.selectMemberIntent(
                        this, members, false), REQUEST_CODE_ADD_MEMBERS)
            }
            findViewById<TextView>(R.id.btn_department_member_remove) -> {

                // Passes the listed member ids under "member", with mode_include_group set to
                // false, to the picker for the remove request.
                val members = adapter.dataList.filter { it.type == 1 }.map { it.dataId }.toLongArray()
                val intent = ResourcesFlusher.selectMemberIntent(this)
                intent.putExtra("mode_include_group", false)
                intent.putExtra("member", members)
                startActivityForResult(intent, REQUEST_CODE_REMOVE_MEMBERS)

            }
            // Closes the whole screen at any depth, without climbing the tree.
            findViewById<ImageView>(R.id.btn_department_manage_exit) -> finish()
        }
    }

    /**
     * Builds rows from DepartmentManager lookups of the department's children and contacts: child
     * departments first, then contacts. It also sets the header title as a side effect.
     */
    fun processDepartment(department: Department): List<SelectContactBean> {
        val data = arrayListOf<SelectContactBean>()
        setHeaderTitle(department.name)
        val departs = DepartmentManager.getDepartmentChild(department.departmentId)
        val contacts = DepartmentManager.getDepartmentContacts(department.departmentId)
        // A null or empty lookup simply adds no rows of that kind, so a department with neither
        // gives an empty list.
        if (departs != null && departs.isNotEmpty()) {
            departs.forEach {
                data.add(SelectContactBean(3, it.departmentId, it))
            }
        }
        if (contacts != null && contacts.isNotEmpty()) {
            contacts.forEach {
                data.add(SelectContactBean(1, it.uid, it))
            }
        }
        return data
    }
}
