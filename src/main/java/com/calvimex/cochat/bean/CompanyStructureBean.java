/*
 * Gson model of a whole company's structure in four parts: departUsers, departments, employees and
 * the company info object. The parts are joined by ids rather than by nesting: a DepartUsersBean
 * row ties a uid to a departId, a DepartmentsBean row points to its parent through
 * parentDepartment, and EmployeesBean rows carry the same kind of uid. Several JSON keys differ
 * from the Java names: company fills info, content fills desc, supId fills parentDepartment and
 * phoneNum fills phone. The nested types are reused by CompanyDepartmentInfoBean and
 * EmployeeInfoBean. Lists missing from the JSON stay null.
 */
package com.calvimex.cochat.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompanyStructureBean {

    @SerializedName("departUsers")
    public List<DepartUsersBean> departUsers;

    @SerializedName("departments")
    public List<DepartmentsBean> departments;

    @SerializedName("employees")
    public List<EmployeesBean> employees;

    /**
     * Filled from the company key; it stays null when the JSON has no such object.
     */
    @SerializedName("company")
    public CompanyInfoBean info;

    public List<DepartUsersBean> getDepartUsers() {
        return departUsers;
    }

    public List<DepartmentsBean> getDepartments() {
        return departments;
    }

    public List<EmployeesBean> getEmployees() {
        return employees;
    }

    public CompanyInfoBean getInfo() {
        return info;
    }

    public void setDepartUsers(List<DepartUsersBean> departUsers) {
        this.departUsers = departUsers;
    }

    public void setDepartments(List<DepartmentsBean> departments) {
        this.departments = departments;
    }

    public void setEmployees(List<EmployeesBean> employees) {
        this.employees = employees;
    }

    public void setInfo(CompanyInfoBean info) {
        this.info = info;
    }



    /**
     * Company details; the getters and setters only read and write the public fields, which Gson
     * fills directly.
     */
    public static class CompanyInfoBean {

        public long getId() {
            return id;
        }

        @SerializedName("id")
        public long id;

        @SerializedName("address")
        public String address;

        @SerializedName("createUid")
        public long createUid;

        /**
         * The JSON key content is read into desc, and getDesc and setDesc use the Java name.
         */
        @SerializedName("content")
        public String desc;

        @SerializedName("enName")
        public String enName;

        /**
         * imId is a string, while id and createUid are longs.
         */
        @SerializedName("imId")
        public String imId;

        public String getAddress() {
            return address;
        }

        public long getCreateUid() {
            return createUid;
        }

        public String getDesc() {
            return desc;
        }

        public String getEnName() {
            return enName;
        }

        public String getImId() {
            return imId;
        }

        public String getImg() {
            return img;
        }

        public String getManagerName() {
            return managerName;
        }

        public String getManagerPhone() {
            return managerPhone;
        }

        public String getName() {
            return name;
        }

        public String getScope() {
            return scope;
        }

        @SerializedName("img")
        public String img;

        @SerializedName("managerName")
        public String managerName;

        @SerializedName("managerPhone")
        public String managerPhone;

        @SerializedName("name")
        public String name;

        @SerializedName("scope")
        public String scope;

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCreateUid(long createUid) {
            this.createUid = createUid;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setEnName(String enName) {
            this.enName = enName;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setImId(String imId) {
            this.imId = imId;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setManagerName(String managerName) {
            this.managerName = managerName;
        }

        public void setManagerPhone(String managerPhone) {
            this.managerPhone = managerPhone;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }
    }

    /**
     * One department row; parentDepartment comes from the supId key, as in CompanyDepartmentBean,
     * and path is kept as the raw string with nothing here splitting it.
     */
    public static class DepartmentsBean {

        @SerializedName("companyId")
        public long companyId;

        @SerializedName("id")
        public long id;

        @SerializedName("name")
        public String name;

        @SerializedName("supId")
        public long parentDepartment;

        @SerializedName("path")
        public String path;

        public long getCompanyId() {
            return companyId;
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

        public String getPath() {
            return path;
        }

        public void setCompanyId(long companyId) {
            this.companyId = companyId;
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

        public void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * One employee keyed by uid, with no department field, so department membership comes only
     * from the DepartUsersBean rows. phone is filled from phoneNum, unlike CompanyContactBean,
     * which uses the key phone.
     */
    public static class EmployeesBean {

        @SerializedName("imAccount")
        public String imAccount;

        @SerializedName("img")
        public String img;

        @SerializedName("name")
        public String name;

        @SerializedName("noteName")
        public String noteName;

        @SerializedName("phoneNum")
        public String phone;

        @SerializedName("title")
        public String title;

        @SerializedName("uid")
        public long uid;

        public String getImAccount() {
            return imAccount;
        }

        public String getImg() {
            return img;
        }

        public String getName() {
            return name;
        }

        public String getNoteName() {
            return noteName;
        }

        public String getPhone() {
            return phone;
        }

        public String getTitle() {
            return title;
        }

        public long getUid() {
            return uid;
        }

        public void setImAccount(String imAccount) {
            this.imAccount = imAccount;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNoteName(String noteName) {
            this.noteName = noteName;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }
    }

    /**
     * Membership row: each entry pairs one uid with one departId and copies departName and the
     * user's names, so one user in two departments shows up as two rows.
     */
    public static class DepartUsersBean {
        @SerializedName("companyId")
        public long companyId;

        @SerializedName("departId")
        public long departId;

        @SerializedName("departName")
        public String departName;

        @SerializedName("name")
        public String name;

        @SerializedName("noteName")
        public String noteName;

        /**
         * uid is a long here and in EmployeesBean, so the two lists can be matched on it.
         */
        @SerializedName("uid")
        public long uid;

        public long getCompanyId() {
            return companyId;
        }

        public long getDepartId() {
            return departId;
        }

        public String getDepartName() {
            return departName;
        }

        public String getName() {
            return name;
        }

        public String getNoteName() {
            return noteName;
        }

        public long getUid() {
            return uid;
        }

        public void setCompanyId(long companyId) {
            this.companyId = companyId;
        }

        public void setDepartId(long departId) {
            this.departId = departId;
        }

        public void setDepartName(String departName) {
            this.departName = departName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNoteName(String noteName) {
            this.noteName = noteName;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }
    }
}
