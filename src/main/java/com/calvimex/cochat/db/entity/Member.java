/*
 * Holds one member's profile as a plain data object: the fields are public, and a getter and a
 * setter pair sits over each one. Values go in through the full constructor or the setters and
 * come out through the getters. The only getter that changes anything is getCompanyTag, which
 * returns a single space in place of null. Code that reads the fields directly bypasses that
 * substitution.
 */
package com.calvimex.cochat.db.entity;

import java.util.List;

public class Member {
    /**
     * _id and uid are separate Long fields, and neither is ever derived from the other; the full
     * constructor takes _id first and uid second, so swapping them there would compile silently.
     */
    public Long _id;
    public Long uid;
    public String account;
    /**
     * Boxed Integer, so access, like sex, is null after the no-argument constructor rather than 0;
     * unboxing it into an int would then throw.
     */
    public Integer access;
    public String name;
    public String easemobId;
    public String easemobPassword;
    /**
     * The constructor and setDepartmentId both keep the caller's list reference rather than a
     * copy, so later changes to that list are visible through this member.
     */
    public List<Long> departmentId;
    public Long companyId;
    public String companyTag;
    public String avatar;
    public String email;
    public Integer sex;
    public String moodSign;

    public Integer getAccess() {
        return access;
    }

    public String getAccount() {
        return account;
    }

    public String getAvatar() {
        return avatar;
    }

    public Long getCompanyId() {
        return companyId;
    }

    /**
     * A null companyTag comes back as a single space, never null, so callers can use the result
     * without a null check; a tag set to any other value is returned unchanged.
     */
    public String getCompanyTag() {
        return companyTag == null ? " " : companyTag;
    }

    public List<Long> getDepartmentId() {
        return departmentId;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public String getEasemobPassword() {
        return easemobPassword;
    }

    public String getEmail() {
        return email;
    }

    public String getMoodSign() {
        return moodSign;
    }

    public String getName() {
        return name;
    }

    public Integer getSex() {
        return sex;
    }

    public Long getUid() {
        return uid;
    }

    public Long get_id() {
        return _id;
    }

    public void setAccess(Integer access) {
        this.access = access;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public void setCompanyTag(String companyTag) {
        this.companyTag = companyTag;
    }

    public void setDepartmentId(List<Long> departmentId) {
        this.departmentId = departmentId;
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
    }

    public void setEasemobPassword(String easemobPassword) {
        this.easemobPassword = easemobPassword;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMoodSign(String moodSign) {
        this.moodSign = moodSign;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    /**
     * Assigns every argument to the field of the same name in declaration order; since several
     * adjacent parameters share a type (String, Long), a caller passing them out of order would
     * compile and store values in the wrong fields.
     */
    public Member(Long _id, Long uid, String account, Integer access,
                  String name, String easemobId, String easemobPassword,
                  List<Long> departmentId, Long companyId, String companyTag,
                  String avatar, String email, Integer sex, String moodSign) {
        this._id = _id;
        this.uid = uid;
        this.account = account;
        this.access = access;
        this.name = name;
        this.easemobId = easemobId;
        this.easemobPassword = easemobPassword;
        this.departmentId = departmentId;
        this.companyId = companyId;
        this.companyTag = companyTag;
        this.avatar = avatar;
        this.email = email;
        this.sex = sex;
        this.moodSign = moodSign;
    }

    /**
     * Leaves every field null, so getCompanyTag returns a single space and the other getters
     * return null until setters run.
     */
    public Member() {
    }
}
