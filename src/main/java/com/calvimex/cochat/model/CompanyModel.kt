/*
 * View model that switches the user's company and resyncs the company structure into the local
 * database. Each public method builds an RxJava chain, keeps only responses that pass StateFilter,
 * and hands it to toSubscribe with a SimpleSubscriber around the caller's listener.
 * saveCompanyStructure is the shared write step for the company, departments and contacts.
 */
package com.calvimex.cochat.model

import com.calvimex.appbase.IApplication
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.utils.IPreferences
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.cochat.bean.CompanyBean
import com.calvimex.cochat.bean.CompanyStructureBean
import com.calvimex.cochat.bean.UserInfoBean
import com.calvimex.cochat.db.entity.Member
import com.calvimex.cochat.db.manager.CompanyManager
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.DepartmentManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import io.reactivex.Observable
import java.util.Collections

class CompanyModel : BaseEncryptViewModel() {

    /**
     * Runs the switch, user info, company structure and final emit in strict sequence, so a
     * response dropped by StateFilter ends the chain before any later save.
     */
    fun switchUserCompany2(bean: CompanyBean, listener: LiveDataListener<Member>) {
        // Throws NullPointerException at call time when no config is loaded; every later step
        // mutates or reads this same object.
        val config = MemberManager.currentConfig!!
        val observable = RequestService.getUserService()
            .switchCompany(flatParameters(Collections.singletonMap("companyId", bean.id.toString())))
            .filter(StateFilter())
            .flatMap {
                config.companyPath = bean.path
                config.domain = bean.domain
                config.currentCompanyId = bean.id
                config.currentCompanyName = bean.name
                // The stored config is updated before the user info request is sent, so a failure
                // in a later step leaves it already pointing at the new company.
                MemberManager.saveCurrentConfig(config)
                RequestService.getStatefulService(config.statefulUrl)
                    .getUserInfo()
                    .filter(StateFilter())
                    .flatMap(SimpleFlatMapConverter())
            }.flatMap {
                // Unchecked cast: if the converter emits any other type, the stream errors with
                // ClassCastException.
                val info = it as UserInfoBean
                // Password is carried over from the config, so it must be set before saveMember.
                info.easemobPassword = config.easeMobPassword
                MemberManager.saveMember(info)
                RequestService.getStatefulService(config.statefulUrl)
                    .getCompanyStructure()
                    .filter(StateFilter())
                    .flatMap(SimpleFlatMapConverter())
            }.flatMap {
                // Same order as LoginCompanyFunction: store the config id, save the structure,
                // then emit currentLoginMember, which throws if it is null.
                IPreferences.getInstance(IApplication.application).saveLongData("current_member", config.id)
                saveCompanyStructure(it as CompanyStructureBean)
                Observable.just(MemberManager.currentLoginMember!!)
            }
        toSubscribe(observable, SimpleSubscriber(listener))
    }

    // Stores the company info, its departments and its contacts locally
    internal fun saveCompanyStructure(bean: CompanyStructureBean) {
        CompanyManager.saveCompany(bean.info)
        DepartmentManager.saveCompanyDepartments(bean.departments, bean.departUsers)
        ContactManager.saveCompanyContacts(bean.employees)
    }

    /**
     * Fetches the company structure and saves it (company, departments, contacts); listener gets
     * the structure.
     */
    fun syncCompanyStructure(listener: LiveDataListener<CompanyStructureBean>) {
        // The structure is saved by SyncCompanyStructureFunction before the listener receives the
        // same bean.
        val observable = RequestService.getStatefulService(MemberManager.configUrl)
            .getCompanyStructure()
            .filter(StateFilter())
            .flatMap(SimpleFlatMapConverter())
            .flatMap(SyncCompanyStructureFunction(this))
        toSubscribe(observable, SimpleSubscriber(listener))
    }
}
