/*
 * RxJava flatMap step that saves a company structure through the given CompanyModel. It then
 * re-emits the same bean unchanged.
 */
package com.calvimex.cochat.model

import com.calvimex.cochat.bean.CompanyStructureBean
import io.reactivex.Observable
import io.reactivex.functions.Function

class SyncCompanyStructureFunction(val model: CompanyModel) :
    Function<CompanyStructureBean, Observable<CompanyStructureBean>> {

    override fun apply(bean: CompanyStructureBean): Observable<CompanyStructureBean> {
        // The save is synchronous, so the listener gets the bean only after the local write
        // completes.
        model.saveCompanyStructure(bean)
        return Observable.just(bean)
    }

}
