/*
 * Gson holder for one department's contents, reusing CompanyStructureBean's nested types: the JSON
 * key departUsers fills members and departments fills departs. A key absent from the JSON leaves
 * its list null, not empty.
 */
package com.calvimex.cochat.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompanyDepartmentInfoBean {

    @SerializedName("departUsers")
    public List<CompanyStructureBean.DepartUsersBean> members;

    @SerializedName("departments")
    public List<CompanyStructureBean.DepartmentsBean> departs;

    public List<CompanyStructureBean.DepartUsersBean> getMembers() {
        return members;
    }

    public List<CompanyStructureBean.DepartmentsBean> getDeparts() {
        return departs;
    }

    public void setMembers(List<CompanyStructureBean.DepartUsersBean> members) {
        this.members = members;
    }

    public void setDeparts(List<CompanyStructureBean.DepartmentsBean> departs) {
        this.departs = departs;
    }
}
