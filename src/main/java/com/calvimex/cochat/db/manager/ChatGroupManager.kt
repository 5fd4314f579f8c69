/*
 * Keeps the local chat-group table in step with group data from the server, scoped to the
 * logged-in member: every lookup filters on that member's uid, and list queries also filter on
 * company, so the same group can be stored once per local user. Single saves and the batch sync
 * both look up an existing row by easemobId, fill its fields from the bean, then insert or update
 * it. The batch sync also deletes the member's groups that the server no longer returns. When
 * nobody is logged in, every method does nothing or returns null or an empty list.
 */
package com.calvimex.cochat.db.manager

import com.calvimex.cochat.bean.CompanyGroupInfoBean2
import com.calvimex.cochat.db.DbManager
import com.calvimex.cochat.db.entity.ChatGroup
import com.calvimex.cochat.db.entity.Contact
import com.calvimex.cochat.db.greendao.ChatGroupDao
import com.calvimex.cochat.db.greendao.ContactDao

object ChatGroupManager {

    /** 获取操作对象 */
    private val dao: ChatGroupDao
        get() = DbManager.getInstance().daoSession.chatGroupDao

    /** 用户权限:普通成员 */
    const val ACCESS_MEMBER = 1

    /** 用户权限:管理员 */
    const val ACCESS_ADMIN = 99

    /**
     * [手动查询]保存全局群组信息数据
     *
     * @param bean 基本数据
     */
    fun saveGroupInfo(bean: CompanyGroupInfoBean2) {
        // Without a logged-in member nothing is written, since the row's referUid and
        // referCompanyId come from that member.
        val loginMember = MemberManager.currentLoginMember ?: return

        // 不存在时新建群组
        var isNew = false
        // The lookup is by easemobId within the current member's rows; bean.id is written into
        // groupId only when the row is first created.
        var chatGroup: ChatGroup? = getChatGroup(bean.easemobId)
        if (chatGroup == null) {
            isNew = true
            chatGroup = ChatGroup()
        }

        // 群成员
        val memberBean = bean.users?.firstOrNull { u -> u.uid == loginMember.uid }
        // 基础信息
        if (isNew) {
            // Identity and ownership fields are set only on creation, so a later save never moves
            // an existing row to another member, company or creator.
            chatGroup.groupId = bean.id
            chatGroup.referUid = loginMember.uid
            chatGroup.referCompanyId = loginMember.companyId
            chatGroup.easemobId = bean.easemobId
            chatGroup.creatorId = bean.createUid
            chatGroup.type = bean.type
        }
        // 信息
        chatGroup.name = bean.name                                                              // 名称
        chatGroup.admin = bean.adminUid                                                        // 管理员
        chatGroup.avatar = bean.avatar                                                        // 头像
        // Name, admin, avatar and description are overwritten on every save. Access then comes
        // from the member's own entry in users, or is ACCESS_MEMBER (1) for a new group when that
        // entry or its access is null. An existing row whose member is missing from users keeps
        // its old access.
        chatGroup.desc = bean.content                                                          // 群介绍
        // 权限
        chatGroup.access = if (isNew || memberBean != null) memberBean?.access ?: ACCESS_MEMBER
        else chatGroup.access
        // 成员
        if (!bean.users.isNullOrEmpty()) {
            // Members are replaced only when users is non-empty, so null or empty users leaves the
            // stored list unchanged; for example, users with uids 5 and 7 stores [5, 7].
            chatGroup.members = bean.users?.map { u -> u.uid }
        }

        // 保存数据
        if (isNew) {
            dao.insert(chatGroup)
        } else {
            update(chatGroup)
        }
    }

    /**
     * 保存用户所属群组基本概览信息
     *
     * @param list 群组列表
     */
    fun saveUserCompanyGroupOverallInfo2(list: List<CompanyGroupInfoBean2>) {
        // Uses the same field rules as saveGroupInfo but leaves avatar, desc and members
        // untouched. Writes are collected and run as two transactions instead of one statement per
        // group.
        val loginMember = MemberManager.currentLoginMember ?: return
        val insertList = mutableListOf<ChatGroup>()
        val updateList = mutableListOf<ChatGroup>()
        list.forEach { bean ->
            // 不存在时新建群组
            var isNew = false
            var chatGroup: ChatGroup? = getChatGroup(bean.easemobId)
            if (chatGroup == null) {
                isNew = true
                chatGroup = ChatGroup()
            }

            // 群成员
            val memberBean = bean.users?.firstOrNull { u -> u.uid == loginMember.uid }
            // 基础信息
            if (isNew) {
                chatGroup.groupId = bean.id
                chatGroup.referUid = loginMember.uid
                chatGroup.referCompanyId = loginMember.companyId
                chatGroup.easemobId = bean.easemobId
                chatGroup.creatorId = bean.createUid
                chatGroup.type = bean.type
            }
            // 信息
            chatGroup.name = bean.name                                                              // 名称
            chatGroup.admin = bean.adminUid                                                        // 管理员
            // 权限
            chatGroup.access = if (isNew || memberBean != null) memberBean?.access ?: ACCESS_MEMBER
            else chatGroup.access
                    // 保存数据
            if (isNew) {
                insertList.add(chatGroup)
            } else {
                updateList.add(chatGroup)
            }
        }

        // 保存新建群组数据
        dao.insertInTx(insertList)
        // 保存更新群组数据
        dao.updateInTx(updateList)

        // 删除已经离开的群
        val groupIds = list.map { it.id }
        // Runs after the inserts, so the rows just created survive because their groupId equals a
        // bean id. Every other row of this member and company whose groupId is not among the
        // list's ids is deleted, so an empty list removes all of them.
        dao.deleteInTx(getUserChatGroups().filter { !groupIds.contains(it.groupId) })
    }

    /**
     * [手动查询]修改群组
     */
    fun update(chatGroup: ChatGroup) {
        // Works by the entity's key, so the row must come from a query or an earlier insert.
        dao.update(chatGroup)   // 存在修改
    }

    /**
     * [手动查询]删除群组
     */
    fun delete(chatGroup: ChatGroup) {
        dao.delete(chatGroup)
    }

    /**
     * [手动查询]实体查询群组信息
     *
     * @param id 群组ID
     * @return 群组信息
     */
    fun getChatGroup(id: Long): ChatGroup? {
        val loginMember = MemberManager.currentLoginMember ?: return null
        // Matches the server groupId together with the member's uid; unique() expects at most one
        // such row and gives null when none matches.
        val chatGroup = dao.queryBuilder().where(
                ChatGroupDao.Properties.GroupId.eq(id),
                ChatGroupDao.Properties.ReferUid.eq(loginMember.uid)
        ).unique()
        return chatGroup
    }

    /**
     * [手动查询]查询用户所属群组信息
     *
     * @param easemobId 群组Easemob ID
     * @return 群组信息
     */
    fun getChatGroup(easemobId: String): ChatGroup? {
        val loginMember = MemberManager.currentLoginMember ?: return null
        // This is the lookup both save methods use to choose between insert and update.
        val chatGroup = dao.queryBuilder().where(
                ChatGroupDao.Properties.EasemobId.eq(easemobId),
                ChatGroupDao.Properties.ReferUid.eq(loginMember.uid)
        ).unique()
        return chatGroup
    }

    /**
     * [手动查询]获取当前用户可见的群组
     *
     * @return 群组信息列表
     */
    fun getUserChatGroups(): List<ChatGroup> {
        val loginMember = MemberManager.currentLoginMember ?: return emptyList()
        // Both company and uid must match, so groups stored under another company of the same
        // member are not listed.
        return dao.queryBuilder().where(
                ChatGroupDao.Properties.ReferCompanyId.eq(loginMember.companyId),
                ChatGroupDao.Properties.ReferUid.eq(loginMember.uid)
        ).list() ?: emptyList()
    }

    /**
     * [手动查询]实体查询群组内成员通讯录
     *
     * @param id 群组ID
     * @return 群成员列表
     */
    fun getChatGroupContacts(id: Long): List<Contact> {
        val loginMember = MemberManager.currentLoginMember ?: return emptyList()
        // A missing group or an empty member list returns an empty list before any contact query
        // is built.
        val chatGroup: ChatGroup = getChatGroup(id) ?: return emptyList()
        if (chatGroup.members.isNullOrEmpty()) return emptyList()
        // Returns only contacts stored for this member and company whose uid is in the group's
        // member list, so members without a local contact row are left out.
        val list = DbManager.getInstance().daoSession.contactDao.queryBuilder().where(
                ContactDao.Properties.ReferCompanyId.eq(loginMember.companyId),
                ContactDao.Properties.ReferUid.eq(loginMember.uid),
                ContactDao.Properties.Uid.`in`(chatGroup.members)
        ).list() ?: emptyList()
        return list
    }

    /**
     * [手动查询]实体查询群组内成员通讯录
     * @param easemobId 群组EasemonId
     * @return 群成员列表
     */
    fun getChatGroupContacts(easemobId: String): List<Contact> {
        val loginMember = MemberManager.currentLoginMember ?: return emptyList()
        // Same as the id variant, except the group is resolved by easemobId.
        val chatGroup: ChatGroup = getChatGroup(easemobId) ?: return emptyList()
        if (chatGroup.members.isNullOrEmpty()) return emptyList()
        return DbManager.getInstance().daoSession.contactDao.queryBuilder().where(
                ContactDao.Properties.ReferCompanyId.eq(loginMember.companyId),
                ContactDao.Properties.ReferUid.eq(loginMember.uid),
                ContactDao.Properties.Uid.`in`(chatGroup.members)
        ).list()
    }

    /**
     * [手动查询]根据群组名称模糊查询
     * @param name 群组名称
     * @return 群组信息列表
     */
    fun getChatGroupByName(name: String): List<ChatGroup> {
        val loginMember = MemberManager.currentLoginMember ?: return emptyList()
        // The name is wrapped in % on both sides, so it matches anywhere in a group name; an empty
        // name matches every group of the member in this company.
        return dao.queryBuilder().where(
                ChatGroupDao.Properties.ReferCompanyId.eq(loginMember.companyId),
                ChatGroupDao.Properties.ReferUid.eq(loginMember.uid),
                ChatGroupDao.Properties.Name.like("%" + name + "%")
        ).list() ?: emptyList()
    }
}
