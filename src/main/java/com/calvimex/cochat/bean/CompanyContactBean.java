/*
 * Gson maps one company contact from JSON into public fields, each bound by @SerializedName; keys
 * here are snake_case, so im_account fills imAccount and note_name fills noteName. The getters and
 * setters only read and write those same fields, so either route sees the same value. A key
 * missing from the JSON leaves its field at the Java default: null for the strings, 0 for id,
 * access and sex.
 */
package com.calvimex.cochat.bean;

import com.google.gson.annotations.SerializedName;

public class CompanyContactBean {

    @SerializedName("access")
    public int access;

    @SerializedName("email")
    public String email;

    @SerializedName("id")
    public long id;

    /**
     * This bean's key is im_account, whereas CompanyStructureBean.EmployeesBean reads its
     * imAccount from the camelCase key imAccount.
     */
    @SerializedName("im_account")
    public String imAccount;

    @SerializedName("img")
    public String img;

    @SerializedName("name")
    public String name;

    @SerializedName("note_name")
    public String noteName;

    @SerializedName("phone")
    public String phone;

    @SerializedName("sex")
    public int sex;

    @SerializedName("title")
    public String title;

    public int getAccess() {
        return access;
    }

    public String getEmail() {
        return email;
    }

    public long getId() {
        return id;
    }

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

    public int getSex() {
        return sex;
    }

    public String getTitle() {
        return title;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(long id) {
        this.id = id;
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

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
