/*
 * Carries a user's profile and chat account data in the shape of a JSON object. Each annotated
 * field names the JSON key Gson reads and writes. Every field also has a plain getter and setter
 * with no checks.
 */
package com.calvimex.cochat.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The primitive fields companyId, sex, access and uid read as 0 when their keys are missing from
 * the JSON, while the String fields stay null.
 */
public class UserInfoBean {

    /**
     * 公司id
     */
    @SerializedName("companyId")
    public long companyId;
    /**
     * 性别
     */
    @SerializedName("sex")
    public int sex;
    /**
     * 权限
     */
    @SerializedName("access")
    public int access;
    /**
     * 职务
     */
    @SerializedName("title")
    public String title;
    /**
     * 环信账号
     */
    @SerializedName("imAccount")
    public String easemobAccount;
    /**
     * 手机号码
     */
    @SerializedName("phoneNum")
    public String phone;
    /**
     * 昵称
     */
    @SerializedName("noteName")
    public String noteName;
    /**
     * 邮箱
     */
    @SerializedName("email")
    public String email;
    /**
     * 环信密码
     */
    public String easemobPassword;
    /**
     * 头像
     */
    @SerializedName("img")
    public String img;
    /**
     * 用户id
     */
    @SerializedName("uid")
    public long uid;
    /**
     * 名字
     */
    @SerializedName("name")
    public String name;

    public int getAccess() {
        return access;
    }

    public long getCompanyId() {
        return companyId;
    }

    /**
     * Returns the value Gson fills from the JSON key imAccount, not from a key named
     * easemobAccount.
     */
    public String getEasemobAccount() {
        return easemobAccount;
    }

    public String getEasemobPassword() {
        return easemobPassword;
    }

    public String getEmail() {
        return email;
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

    /**
     * Filled from the JSON key phoneNum.
     */
    public String getPhone() {
        return phone;
    }

    public int getSex() {
        return sex;
    }

    public String getTitle() {
        return title;
    }

    public long getUid() {
        return uid;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    /**
     * Sets the field that Gson writes under the key imAccount.
     */
    public void setEasemobAccount(String easemobAccount) {
        this.easemobAccount = easemobAccount;
    }

    public void setEasemobPassword(String easemobPassword) {
        this.easemobPassword = easemobPassword;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
