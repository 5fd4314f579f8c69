/*
 * Keeps the signed-in member's profile rows in greenDAO and their session data in IPreferences.
 * The current member is found by looking up the uid stored under "current_member" on every read.
 * The user config is stored as JSON under "user_config" and parsed on each read, so configUrl
 * always reflects the last saveCurrentConfig.
 */
package com.calvimex.cochat.db.manager

import com.calvimex.appbase.IApplication
import com.calvimex.appbase.utils.IPreferences
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.cochat.bean.UserConfigBean
import com.calvimex.cochat.bean.UserInfoBean
import com.calvimex.cochat.db.DbManager
import com.calvimex.cochat.db.entity.Member
import com.calvimex.cochat.db.greendao.MemberDao

/**
 * 用户信息 相关 数据操作
 */
object MemberManager : BaseService() {
    private val dao: MemberDao
        get() = DbManager.getInstance().daoSession.memberDao

    /**
     * The idx argument is ignored, so each call adds CompanyTag to updateColumns again.
     */
    override fun addUpdateColumn(idx: Int) {
        updateColumns.add(MemberDao.Properties.CompanyTag)
    }

    /**
     * Returns the first row with this uid, or null when none exists.
     */
    fun getMember(uid: Long): Member? {
        return dao.queryBuilder()
                .where(MemberDao.Properties.Uid.eq(uid))
                .list().let { if (it.isNullOrEmpty()) null else it[0] }
    }


    /**
     * When no uid is stored, the default -1 is looked up, which normally finds no row and gives
     * null.
     */
    val currentLoginMember: Member?
        get() = getMember(IPreferences.getInstance(IApplication.application).getLongData("current_member", -1L))

    val currentConfig: UserConfigBean?
        get() {
            // Missing or malformed JSON makes the parse throw; the exception is printed and null
            // is returned.
            var bean : UserConfigBean?=null
            try {
                bean = JsonUtil.fromJson(IPreferences.getInstance(IApplication.application).getStringData("user_config"), UserConfigBean::class.java)
            }catch (e:Exception){e.printStackTrace()}
            return bean
        }

    val configUrl : String
    get() {
        // Empty when there is no config or its statefulUrl is null.
        return currentConfig?.statefulUrl ?: ""
    }

    /**
     * Field names differ between the bean and the entity: phone becomes account, img becomes
     * avatar and easemobAccount becomes easemobId.
     */
    fun saveMember(newMember: UserInfoBean) {
        val oldMember = getMember(newMember.uid)
        val isInsert = oldMember == null
        val realMember = oldMember ?: Member()

        realMember.uid = newMember.uid
        realMember.account = newMember.phone
        realMember.name = newMember.name
        realMember.access = newMember.access
        realMember.avatar = newMember.img
        realMember.companyId = newMember.companyId
        realMember.easemobId = newMember.easemobAccount
        realMember.easemobPassword = newMember.easemobPassword
        realMember.sex = newMember.sex
        realMember.email = newMember.email

        if (isInsert) dao.insert(realMember) else dao.update(realMember)
    }

    fun saveCurrentConfig(uConfig : UserConfigBean){
        IPreferences.getInstance(IApplication.application).saveStringData("user_config",JsonUtil.toJson(uConfig))
    }

    fun logout() {
        // Clears every stored preference, including the current member uid and the config, but
        // leaves database rows in place.
        IPreferences.getInstance(IApplication.application).clear()
    }

    fun update(member: Member) {
        dao.update(member)
    }
}
