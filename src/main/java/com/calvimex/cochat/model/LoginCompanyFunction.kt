/*
 * Final step of the UserModel login chain. It persists the fetched company structure locally and
 * emits the logged-in member, after reading the config that LoginConfigFunction stored in the
 * shared ref.
 */
package com.calvimex.cochat.model

import com.calvimex.appbase.IApplication
import com.calvimex.appbase.utils.IPreferences
import com.calvimex.cochat.bean.CompanyStructureBean
import com.calvimex.cochat.bean.UserConfigBean
import com.calvimex.cochat.db.entity.Member
import com.calvimex.cochat.db.manager.CompanyManager
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.DepartmentManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.upload.UploadHelper
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

class LoginCompanyFunction(private val beanRef: Ref.ObjectRef<UserConfigBean?>) : Function<CompanyStructureBean, ObservableSource<Member>> {
    override fun apply(bean: CompanyStructureBean): ObservableSource<Member> {
        // beanRef.element is set by LoginConfigFunction earlier in the same chain; running this
        // step first would throw NullPointerException here.
        IPreferences.getInstance(IApplication.application).saveLongData("current_member", beanRef.element!!.id)
        CompanyManager.saveCompany(bean.info)
        DepartmentManager.saveCompanyDepartments(bean.departments, bean.departUsers)
        ContactManager.saveCompanyContacts(bean.employees)
        // OSS upload setup runs only after the member and company data are saved.
        UploadHelper.getInstance().initOSS()
        // Throws if MemberManager holds no current login member at this point.
        return Observable.just(MemberManager.currentLoginMember!!)
    }
}
