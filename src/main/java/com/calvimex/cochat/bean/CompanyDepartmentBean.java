/*
 * One department as Gson parses it: supId lands in parentDepartment, so departments link to their
 * parent by id, and time is kept as the raw JSON string with nothing here parsing it. Unlike
 * CompanyStructureBean.DepartmentsBean it carries createUid and time but no path.
 */
package com.calvimex.cochat.bean;

import com.google.gson.annotations.SerializedName;

public class CompanyDepartmentBean {

    @SerializedName("companyId")
    public long companyId;

    @SerializedName("createUid")
    public long createUid;

    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("supId")
    public long parentDepartment; //上一级部门Id

    @SerializedName("time")
    public String time;

    public long getCompanyId() {
        return companyId;
    }

    public long getCreateUid() {
        return createUid;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getParentDepartment() {
        return parentDepartment;
    }

    public String getTime() {
        return time;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setCreateUid(long createUid) {
        this.createUid = createUid;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentDepartment(long parentDepartment) {
        this.parentDepartment = parentDepartment;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
