/*
 * Reads and writes the local company table, keyed by the server's companyId. saveCompany finds any
 * existing row through getCompany, copies every field from the bean, then inserts or updates it.
 * Unlike the chat-group code, these rows are not tied to the logged-in member.
 */
package com.calvimex.cochat.db.manager

import com.calvimex.cochat.bean.CompanyStructureBean
import com.calvimex.cochat.db.DbManager
import com.calvimex.cochat.db.entity.Company
import com.calvimex.cochat.db.greendao.CompanyDao

object CompanyManager {

    /** 获取操作对象 */
    private val dao: CompanyDao
        get() = DbManager.getInstance().daoSession.companyDao

    /**
     * [手动查询]实体查询企业信息
     *
     * @param companyId 企业ID
     * @return 企业信息
     */
    fun getCompany(companyId: Long): Company? {
        // Takes the first row when several share the companyId and null when none does, instead of
        // failing on duplicates.
        val entities = dao.queryBuilder().where(CompanyDao.Properties.CompanyId.eq(companyId)).list()
        return if (entities == null || entities.isEmpty()) null else entities[0]
    }

    /**
     * [手动查询]保存企业数据信息
     *
     * @param bean 企业信息
     */
    fun saveCompany(bean: CompanyStructureBean.CompanyInfoBean) {
        // 不存在时新建企业
        var isNew = false
        var company: Company? = getCompany(bean.id)
        if (company == null) {
            isNew = true
            company = Company()
        }

        // 创建信息
        company.companyId = bean.id                                                         // 企业ID
        company.name = bean.name                                                            // 企业名称
        company.creatorId = bean.createUid                                                  // 创建者ID
        company.easemobId = bean.imId                                                       // 企业easemobId
        company.avatar = bean.img                                                         // 头像信息
        company.desc = bean.desc                                                            // 企业介绍

        if (isNew) {
            // A new row is inserted; an existing one is updated through the key it was loaded
            // with.
            dao.insert(company)
        } else {
            dao.update(company)
        }
    }
}
