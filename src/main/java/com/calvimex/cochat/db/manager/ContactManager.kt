/*
 * Keeps the signed-in member's contacts in a greenDAO table and answers queries on them. Every
 * lookup filters by the current login member's company id and uid, so contacts for different
 * accounts and companies share one table. The sync methods take server employee beans and match
 * each one to a stored row by uid to choose between insert and update. They fill in uppercase
 * pinyin for sorting. With nobody logged in, reads return an empty list or null and the sync
 * methods write nothing.
 */
package com.calvimex.cochat.db.manager

import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.cochat.bean.CompanyStructureBean
import com.calvimex.cochat.bean.EmployeeInfoBean
import com.calvimex.cochat.db.DbManager
import com.calvimex.cochat.db.entity.Contact
import com.calvimex.cochat.db.greendao.ContactDao
import com.calvimex.cochat.util.Pinyin4jUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

object ContactManager {

    /**
     * Read from DbManager's session on every access rather than held in a field.
     */
    private val dao: ContactDao
        get() {
            return DbManager.getInstance().daoSession.contactDao
        }


    /**
     * Stores the uppercase pinyin of name in allPinyin and its first character, uppercased, in
     * firstPinyin; an empty name sets both to empty. Both values are computed before either is
     * assigned, so a caught exception leaves the contact's previous pinyin fields unchanged.
     */
    private fun setContactPinyin(contact: Contact, name: String) {
        try {
            val hasText = name.isNotEmpty()
            val allPinyin: String = if (hasText) Pinyin4jUtil.getInstance().toPinYinUppercase(name) else ""
            val firstPinyin: String = if (hasText) Character.toUpperCase(allPinyin[0]).toString() else ""

            contact.allPinyin = allPinyin
            contact.firstPinyin = firstPinyin
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun getAllContacts(): List<Contact> {
        // There is no member to scope the query by, so the result is empty instead of every stored
        // row.
        val loginMember = MemberManager.currentLoginMember ?: return listOf()
        val queryBuilder = dao.queryBuilder()
        queryBuilder.where(ContactDao.Properties.ReferCompanyId.eq(loginMember.companyId),
                                   ContactDao.Properties.ReferUid.eq(loginMember.uid))
        return queryBuilder.list() ?: listOf()
    }

    fun getAllContactsSorted(): List<Contact> {
        val loginMember = MemberManager.currentLoginMember ?: return listOf()
        val queryBuilder = dao.queryBuilder()
        queryBuilder.where(ContactDao.Properties.ReferCompanyId.eq(loginMember.companyId),
                                   ContactDao.Properties.ReferUid.eq(loginMember.uid))
        // The sort happens in the database, so non-letter initials that sort before 'A' come first
        // and are moved below.
        queryBuilder.orderAsc(ContactDao.Properties.AllPinyin)
        val list = (queryBuilder.list() ?: listOf()).toMutableList()
        if (list.isEmpty()) return list
        //首字母不是A-Z的一组放到最后
        val index = list.indexOfLast {
            if (it.firstPinyin.isNotEmpty()) {
                val firstLetter = it.firstPinyin[0]
                'A' > firstLetter || 'Z' < firstLetter
            } else {
                false
            }
        }
        if (index != -1) {
            val list2 = ArrayList<Contact>(list.size)
            list2.addAll(list.subList(index + 1, list.size))
            list2.addAll(list.take(index + 1))
            return list2
        } else {
            return list
        }
    }

    /**
     * Returns the first matching row when several share the easemob id, and null when none match
     * or nobody is logged in.
     */
    fun getContact(easemobId: String): Contact? {
        var contact: Contact? = null
        val loginMember = MemberManager.currentLoginMember ?: return contact
        val queryBuilder = dao.queryBuilder()
        queryBuilder.where(ContactDao.Properties.ReferCompanyId.eq(loginMember.companyId),
                                   ContactDao.Properties.ReferUid.eq(loginMember.uid),
                                   ContactDao.Properties.EasemobId.eq(easemobId))
        val list = queryBuilder.list()
        if (list.size > 1) {
            contact = list[0]
        } else if (list.size == 1) {
            contact = list[0]
        }
        return contact
    }

    /**
     * Lookup by uid; the sync methods use it to decide between insert and update.
     */
    fun getContact(uid: Long): Contact? {
        var contact: Contact? = null
        val loginMember = MemberManager.currentLoginMember ?: return contact
        val queryBuilder = dao.queryBuilder()
        queryBuilder.where(ContactDao.Properties.ReferCompanyId.eq(loginMember.companyId),
                                   ContactDao.Properties.ReferUid.eq(loginMember.uid),
                                   ContactDao.Properties.Uid.eq(uid))
        val list = queryBuilder.list()
        if (list.size > 1) {
            contact = list[0]
        } else if (list.size == 1) {
            contact = list[0]
        }
        return contact
    }

    /**
     * Matches uids with an SQL IN clause, so uids with no stored row are simply absent from the
     * result.
     */
    fun getContacts(contactId: List<Long>): List<Contact> {
        val loginMember = MemberManager.currentLoginMember ?: return listOf()
        val queryBuilder = dao.queryBuilder()
        queryBuilder.where(ContactDao.Properties.ReferCompanyId.eq(loginMember.companyId),
                                   ContactDao.Properties.ReferUid.eq(loginMember.uid),
                                   ContactDao.Properties.Uid.`in`(contactId))
        return queryBuilder.list() ?: listOf()
    }


    /**
     * Returns null without subscribing when nobody is logged in, so the listener then gets neither
     * data nor error. Otherwise the caller holds the returned Disposable. A failure reaches
     * errorData as an ErrorMsg carrying the throwable's message, or an empty string if it has
     * none.
     */
    fun getUserContacts(listener: LiveDataListener<List<Contact>>): Disposable? {

        val loginMember = MemberManager.currentLoginMember
        return if (loginMember != null) {
            // The query runs inside flatMap, so it happens on subscription and subscribeOn moves
            // it to the io scheduler, not the calling thread.
            Observable.just(loginMember)
                    .flatMap {
                        val queryBuilder = dao.queryBuilder()
                        queryBuilder.where(ContactDao.Properties.ReferCompanyId.eq(it.companyId),
                                                   ContactDao.Properties.ReferUid.eq(it.uid))
                        Observable.just(queryBuilder.list())
                    }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ list ->
                                   listener.data.value = list
                               }, {
                                   val errorMsg = ErrorMsg()
                                   errorMsg.msg = it.message ?: ""
                                   listener.errorData.value = errorMsg
                               })
        } else null
    }

    /**
     * Mirrors the server's employee list for this member. Each employee costs one getContact
     * query. Inserts and updates run in separate transactions. Stored contacts of this member
     * whose uid is not in the list are then deleted, so an empty list removes all of them.
     */
    fun saveCompanyContacts(contacts: List<CompanyStructureBean.EmployeesBean>) {
        val loginMember = MemberManager.currentLoginMember ?: return

        val insertList = ArrayList<Contact>()
        val updateList = ArrayList<Contact>()

        contacts.forEach {
            val dbContact = getContact(it.uid)
            val isNewEntity = (dbContact == null)
            val contact = dbContact ?: Contact()
            contact.uid = it.uid
            contact.easemobId = it.imAccount
            contact.phone = it.phone
            contact.name = it.name
            contact.noteName = it.noteName
            contact.title = it.title
            contact.sex = 0
            contact.email = "user@mail.example"
            contact.avatar = it.img
            contact.referUid = loginMember.uid
            contact.referCompanyId = loginMember.companyId
            setContactPinyin(contact, it.name)


            // canDisturb is set only on new rows, so an existing row keeps its stored value across
            // syncs.
            if (isNewEntity) {
                contact.canDisturb = true
                insertList.add(contact)
            } else {
                updateList.add(contact)
            }
        }

        dao.insertInTx(insertList)
        dao.updateInTx(updateList)


        //清理无用的成员
        val list = contacts.map { it.uid }
        // Runs after the inserts, so the fresh rows are read back too; their uids are all in the
        // list, so they survive.
        dao.deleteInTx(getAllContacts().filter { !list.contains(it.uid) })
    }

    /**
     * Writes the whole entity by its key, with no login check.
     */
    fun updateContact(contact: Contact) {
        dao.update(contact)
    }

    /**
     * Inserts or updates one employee from detailed info. Unlike saveCompanyContacts, it leaves
     * noteName, sex and email as stored. It also adds the employee's uid to every listed
     * department that is stored locally; departments not found locally are skipped.
     */
    fun saveContactFullInfo(bean: EmployeeInfoBean) {
        val loginMember = MemberManager.currentLoginMember ?: return
        val info = bean.info
        val dbContact = getContact(info.uid)
        val isNewEntity = (dbContact == null)
        val contact = dbContact ?: Contact()
        contact.uid = bean.info.uid
        contact.easemobId = bean.info.imAccount
        contact.phone = bean.info.phone
        contact.name = bean.info.name
        contact.avatar = bean.info.img
        contact.title = bean.info.title
        contact.referUid = loginMember.uid
        contact.referCompanyId = loginMember.companyId
        // 把该成员加入所属部门的成员列表
        bean.departs.forEach {
            val department = DepartmentManager.getDepartment(it.departId)
            // The department is written only when the uid is missing, so repeated calls cause no
            // extra updates.
            if (department != null && !department.members.contains(contact.uid)) {
                val members = department.members.toMutableList()
                members.add(contact.uid)
                members.distinct()
                department.members = members
                DepartmentManager.update(department)
            }
        }
        setContactPinyin(contact, bean.info.name)
        if (isNewEntity) {
            contact.canDisturb = true
            dao.insert(contact)
        } else {
            dao.update(contact)
        }
    }
}
