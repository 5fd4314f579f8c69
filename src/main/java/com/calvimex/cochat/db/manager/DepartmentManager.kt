/*
 * Reads and writes the signed-in member's copy of the company org chart in the local greenDAO
 * database. Every query is scoped by the current member's uid and company id from MemberManager,
 * so a signed-out state yields empty results or null. saveCompanyDepartments applies a full
 * structure snapshot by updating, inserting and then pruning rows. The two saveDepartmentFullInfo
 * methods write one department. updateDepartmentEvent refetches the whole structure from the
 * network when a change is announced.
 */
package com.calvimex.cochat.db.manager

import com.calvimex.cochat.base.event.SwitchCompanyEvent
import com.calvimex.cochat.base.event.cmdevent.DepartmentModifyEvent
import com.calvimex.cochat.bean.CompanyDepartmentBean
import com.calvimex.cochat.bean.CompanyDepartmentInfoBean
import com.calvimex.cochat.bean.CompanyStructureBean
import com.calvimex.cochat.db.DbManager
import com.calvimex.cochat.db.entity.Contact
import com.calvimex.cochat.db.entity.Department
import com.calvimex.cochat.db.greendao.ContactDao
import com.calvimex.cochat.db.greendao.DepartmentDao
import com.calvimex.cochat.model.CompanyModel
import com.calvimex.cochat.model.SyncCompanyStructureFunction
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 组织架构 相关 数据操作
 */
object DepartmentManager {
    private val dao: DepartmentDao
        get() = DbManager.getInstance().daoSession.departmentDao

    /**
     * Read fresh from the database on each access, so it reflects writes made earlier in the same
     * call, such as the pruning step of saveCompanyDepartments.
     */
    val companyDepartments: List<Department>
        get() {
            val member = MemberManager.currentLoginMember
            return if (member == null) emptyList() else dao.queryBuilder().where(
                    DepartmentDao.Properties.ReferCompanyId.eq(member.companyId),
                    DepartmentDao.Properties.ReferUid.eq(member.uid)
            ).list() ?: emptyList()
        }

    /**
     * Loads all of the member's company departments and keeps those whose members list holds the
     * given uid, filtering in memory rather than in SQL.
     */
    fun getContactDepartments(memberUid: Long): List<Department> {
        return MemberManager.currentLoginMember?.let { member ->
            dao.queryBuilder().where(
                    DepartmentDao.Properties.ReferCompanyId.eq(member.companyId),
                    DepartmentDao.Properties.ReferUid.eq(member.uid)
            ).list()?.filter { it.members.contains(memberUid) }
        } ?: emptyList()
    }

    /**
     * Returns null when no one is signed in or no row matches the id within the member's uid and
     * company.
     */
    fun getDepartment(departmentId: Long): Department? {
        return MemberManager.currentLoginMember?.let { member ->
            dao.queryBuilder().where(DepartmentDao.Properties.DepartmentId.eq(departmentId),
                    DepartmentDao.Properties.ReferUid.eq(member.uid),
                    DepartmentDao.Properties.ReferCompanyId.eq(member.companyId))
                    .unique()
        }
    }

    fun getDepartmentChild(parentDepartmentId: Long): List<Department> {
        return MemberManager.currentLoginMember?.let { member ->
            dao.queryBuilder().where(DepartmentDao.Properties.ReferCompanyId.eq(member.companyId),
                    DepartmentDao.Properties.ReferUid.eq(member.uid),
                    DepartmentDao.Properties.ParentDepartment.eq(parentDepartmentId))
                    .list()
        } ?: emptyList()
    }

    /**
     * Returns an empty list when the department is missing, its members list is null or empty, or
     * no one is signed in; the empty check also avoids issuing an IN query with no values.
     */
    fun getDepartmentContacts(departmentId: Long): List<Contact> {
        return MemberManager.currentLoginMember?.let { member ->
            getDepartment(departmentId)?.let { department ->
                department.members?.let { members ->
                    if (members.isEmpty()) emptyList() else {
                        DbManager.getInstance().daoSession.contactDao.queryBuilder()
                                .where(ContactDao.Properties.ReferCompanyId.eq(member.companyId),
                                        ContactDao.Properties.ReferUid.eq(member.uid),
                                        ContactDao.Properties.Uid.`in`(department.members))
                                .list()
                    }
                }
            }
        } ?: emptyList()
    }

    fun save(department: Department) {
        dao.save(department)
    }

    /**
     * Applies a full structure snapshot and requires a signed-in member, because the !! below
     * throws otherwise. Each department is matched by id against existing rows to decide between
     * insert and update, then rows absent from the snapshot are deleted.
     */
    fun saveCompanyDepartments(departments: List<CompanyStructureBean.DepartmentsBean>, departUsers: List<CompanyStructureBean.DepartUsersBean>) {
        val insertList: ArrayList<Department> = ArrayList()
        val updateList: ArrayList<Department> = ArrayList()
        departments.forEach {
            val oldDepartment = getDepartment(it.id)
            val isInsert = oldDepartment == null
            val newDepartment = oldDepartment ?: Department()
            newDepartment.departmentId = it.id
            newDepartment.referUid = MemberManager.currentLoginMember!!.uid
            newDepartment.referCompanyId = it.companyId
            newDepartment.creatorId = -1
            newDepartment.name = it.name
            newDepartment.parentDepartment = it.parentDepartment
            // Members come from departUsers whose departId matches this department; for example,
            // users (7, dept 1) and (8, dept 2) give department 1 the members [7].
            newDepartment.members = departUsers.filter { user -> user.departId == it.id }
                    .map { user -> user.uid }
            // Children are derived from the snapshot itself: if departments 2 and 3 have
            // parentDepartment 1, department 1 gets childDepartment [2, 3].
            newDepartment.childDepartment = departments.filter { department ->
                newDepartment.departmentId?.toLong() == department.parentDepartment
            }.map { department -> department.id }
            if (isInsert) insertList.add(newDepartment) else updateList.add(newDepartment)
        }
        dao.insertInTx(insertList)
        dao.updateInTx(updateList)

        // 删除本地已不在最新组织架构中的部门
        val finalCompanyDepartmentIds: List<Long> = departments.map { it.id }
        // The deletion reads the member's departments back and removes every one whose id is not
        // in the snapshot; for example, local ids 1, 2 and 5 against a snapshot of 1 and 2 deletes
        // 5.
        dao.deleteInTx(
                companyDepartments.filter { it.departmentId !in finalCompanyDepartmentIds }
        )
    }

    /**
     * Writes only the header fields, so on update the stored members and childDepartment are kept;
     * on insert they stay as a new Department leaves them.
     */
    fun saveDepartmentFullInfo(bean: CompanyDepartmentBean) {
        val oldDepartment = getDepartment(bean.id)
        val isInsert = oldDepartment == null
        val newDepartment = oldDepartment ?: Department()

        newDepartment.departmentId = bean.id
        newDepartment.referUid = MemberManager.currentLoginMember!!.uid
        newDepartment.referCompanyId = bean.companyId
        newDepartment.creatorId = bean.createUid
        newDepartment.name = bean.name
        newDepartment.parentDepartment = bean.parentDepartment

        if (isInsert) dao.insert(newDepartment) else dao.update(newDepartment)
    }

    /**
     * Does nothing when departs has no entry with this id. Unlike saveDepartmentFullInfo, it
     * replaces members from the bean's member list, but it leaves childDepartment untouched.
     */
    fun saveDepartmentFullInfo2(departmentId: Long, departmentInfoBean: CompanyDepartmentInfoBean) {
        departmentInfoBean.departs.find { it.id == departmentId }?.let { theDepartment ->

            val oldDepartment = getDepartment(departmentId)
            val isInsert = oldDepartment == null
            val newDepartment = oldDepartment ?: Department()

            newDepartment.departmentId = departmentId
            newDepartment.referUid = MemberManager.currentLoginMember!!.uid
            newDepartment.referCompanyId = theDepartment.companyId
            newDepartment.creatorId = -1
            newDepartment.name = theDepartment.name
            newDepartment.parentDepartment = theDepartment.parentDepartment
            newDepartment.members = departmentInfoBean.members
                    .filter { it.departId == departmentId }
                    .map { it.uid }

            if (isInsert) dao.insert(newDepartment) else dao.update(newDepartment)
        }
    }

    fun update(department: Department) {
        dao.update(department)
    }

    /**
     * The company server changed a department (ChatManager hears its command): the company's
     * structure is fetched and saved again, and the screens that show it are redrawn.
     */
    @Subscribe
    fun updateDepartmentEvent(event: DepartmentModifyEvent) {
        // The event's contents are not read. StateFilter and SimpleFlatMapConverter run first,
        // then the sync function writes the result. The work runs on the io scheduler and the
        // callbacks on the main thread; a failure is only printed. On success it posts
        // SwitchCompanyEvent with the company id as both arguments.
        val model = CompanyModel()
        RequestService.getStatefulService(MemberManager.configUrl).getCompanyStructure().filter(StateFilter())
            .flatMap(SimpleFlatMapConverter()).flatMap(SyncCompanyStructureFunction(model))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ EventBus.getDefault().post(SwitchCompanyEvent(it.info.id, it.info.id)) }, { it.printStackTrace() })
    }
}
