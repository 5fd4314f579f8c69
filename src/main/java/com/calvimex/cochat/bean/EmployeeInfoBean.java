/*
 * Gson holder for one employee: the employee key fills info and departUsers fills departs with
 * DepartUsersBean rows. The same departUsers key fills members in CompanyDepartmentInfoBean.
 */
package com.calvimex.cochat.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EmployeeInfoBean {
    @SerializedName("departUsers")
    public List<CompanyStructureBean.DepartUsersBean> departs;

    @SerializedName("employee")
    public CompanyStructureBean.EmployeesBean info;

    public List<CompanyStructureBean.DepartUsersBean> getDeparts() {
        return departs;
    }

    public CompanyStructureBean.EmployeesBean getInfo() {
        return info;
    }

    public void setDeparts(List<CompanyStructureBean.DepartUsersBean> departs) {
        this.departs = departs;
    }

    public void setInfo(CompanyStructureBean.EmployeesBean info) {
        this.info = info;
    }
}
