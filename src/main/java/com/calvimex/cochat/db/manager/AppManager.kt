/*
 * Stores and looks up app records in the local greenDAO table, always scoped to the logged-in
 * member's company id and uid. Lookups return null or an empty list when no member is logged in,
 * while both save methods throw in that case. Saves copy bean fields onto the row already stored
 * under the same id, or onto a new row. Only new rows get default canDisturb and isTop values, so
 * updates keep whatever flags the row already had.
 */
package com.calvimex.cochat.db.manager

import com.calvimex.cochat.bean.AppBean
import com.calvimex.cochat.db.DbManager
import com.calvimex.cochat.db.entity.AppData
import com.calvimex.cochat.db.greendao.AppDataDao

object AppManager : BaseService() {

    private val dao: AppDataDao
        get() = DbManager.getInstance().daoSession.appDataDao

    /**
     * Registers the IsTop, CanDisturb, ShowOffline and AppMessageLogo properties in the inherited
     * updateColumns collection.
     */
    override fun addUpdateColumn(column: Int) {
        updateColumns.add(AppDataDao.Properties.IsTop)
        updateColumns.add(AppDataDao.Properties.CanDisturb)
        updateColumns.add(AppDataDao.Properties.ShowOffline)
        updateColumns.add(AppDataDao.Properties.AppMessageLogo)
    }

    fun getAppData(id: Long): AppData? {
        val member = MemberManager.currentLoginMember
        if (member != null) {
            val queryBuilder = dao.queryBuilder()
            // Matching company id and uid as well as id keeps another member's copy of the same
            // app from being returned; when several rows match, the first one is used.
            queryBuilder.where(
                AppDataDao.Properties.ReferCompanyId.eq(member.companyId),
                AppDataDao.Properties.ReferUid.eq(member.uid),
                AppDataDao.Properties.Id.eq(id)
            )
            val list = queryBuilder.list()
            return if (!list.isNullOrEmpty()) list[0] else null
        } else {
            return null
        }
    }

    /**
     * 获取线下APP
     */
    fun getOfflineAppData(): List<AppData> {
        val loginMember = MemberManager.currentLoginMember
        return if (loginMember == null) emptyList() else {
            val queryBuilder = dao.queryBuilder()
            // Rows are written with showOffline 1 when saved as offline apps, which is the default
            // of the list save below.
            queryBuilder.where(AppDataDao.Properties.ReferCompanyId.eq(loginMember.companyId),
                AppDataDao.Properties.ReferUid.eq(loginMember.uid),
                    AppDataDao.Properties.ShowOffline.isNotNull(),
                AppDataDao.Properties.ShowOffline.eq(1))
            queryBuilder.list()?.run {
                if (isNullOrEmpty()) {
                    emptyList()
                } else {
                    this
                }
            } ?: emptyList()
        }
    }

    /**
     * 保存APP，有则更新没有则插入
     * @param appBeans 需要保存的APP列表
     * @param showOffline 是否线下应用，默认是
     */
    fun saveAppData(appBeans: List<AppBean>, showOffline: Boolean = true) {
        val insertList = ArrayList<AppData>()
        val updateList = ArrayList<AppData>()
        // Fails with an exception if no member is logged in, unlike the lookups, which just return
        // null.
        val loginMember = MemberManager.currentLoginMember!!
        appBeans.forEach {
            // One query per bean; reusing the found row keeps its stored canDisturb and isTop
            // values, because the copy below never touches them.
            val dbData = getAppData(it.id)
            val isNew = dbData == null
            val appData: AppData = dbData ?: AppData()
            appData.id = it.id
            appData.appId = it.appId
            appData.appName = it.appName
            appData.appUrl = it.appUrl
            appData.appLogo = it.appLogo
            appData.appMessageLogo = it.appMessageLogo
            appData.appType = it.appType
            appData.linkType = it.linkType
            appData.appImAccount = it.appImAccount
            appData.isCommonApp = it.isCommonApp
            appData.referCompanyId = loginMember.companyId
            appData.referUid = loginMember.uid
            appData.showOffline = if (showOffline) 1 else 0

            // New rows start with canDisturb true and isTop false; existing rows go to the update
            // list unchanged in those two fields.
            if (isNew) {
                appData.canDisturb = true
                appData.isTop = false
                insertList.add(appData)
            } else {
                updateList.add(appData)
            }
        }

        // Inserts and updates run as two separate transactions, so a failure during the update
        // step leaves the inserted rows committed.
        dao.insertInTx(insertList)
        dao.updateInTx(updateList)
    }

    /**
     * Unlike the list version, showOffline defaults to false here, so saving an existing offline
     * app without the flag rewrites its showOffline to 0.
     */
    fun saveAppData(appBean: AppBean, showOffline: Boolean = false) {
        val loginMember = MemberManager.currentLoginMember!!
        val dbData = getAppData(appBean.id)
        val isNew = dbData == null
        val it = dbData ?: AppData()

        it.id = appBean.id
        it.appId = appBean.appId
        it.appName = appBean.appName
        it.appUrl = appBean.appUrl
        it.appLogo = appBean.appLogo
        it.appMessageLogo = appBean.appMessageLogo
        it.appType = appBean.appType
        it.linkType = appBean.linkType
        it.appImAccount = appBean.appImAccount
        it.isCommonApp = appBean.isCommonApp
        it.referCompanyId = loginMember.companyId
        it.referUid = loginMember.uid
        it.showOffline = if (showOffline) 1 else 0

        if (isNew) {
            it.canDisturb = true
            it.isTop = false
            dao.insert(it)
        } else {
            dao.update(it)
        }
    }

    /**
     * Writes the whole entity by its key, including any flags the caller changed.
     */
    fun update(appData: AppData) {
        dao.update(appData)
    }

    fun getAppData(imAccount: String): AppData? {
        val loginMember = MemberManager.currentLoginMember
        return if (loginMember==null) null else {
            val queryBuilder = dao.queryBuilder()
            // Looks the app up by its IM account instead of its id, still within the current
            // member's company and uid, and returns the first match or null.
            queryBuilder.where(AppDataDao.Properties.ReferCompanyId.eq(loginMember.companyId), AppDataDao.Properties.ReferUid.eq(loginMember.uid), AppDataDao.Properties.AppImAccount.eq(imAccount))
            queryBuilder.list()?.run {
                if (isNullOrEmpty()) {
                    null
                }else{
                    get(0)
                }
            }
        }
    }
}
