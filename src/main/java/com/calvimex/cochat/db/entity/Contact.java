/*
 * Holds one contact: server uid, easemobId, name and note name, email, title, phone, two pinyin
 * strings, sex, a friend code and three flags (pinned, disturb setting, system account). It is
 * linked to a contact and a company by referUid and referCompanyId. Fields are public with getters
 * and setters. The all-argument constructor takes them in declaration order, _id first.
 */
package com.calvimex.cochat.db.entity;

public class Contact {
  // region 字段

  // 局部id
  public Long _id;

  /** 联系人id */
  public Long uid;

  /** 关联数据库 联系人的id */
  public Long referUid;

  /** 是否是好友 */
  public int isFriend;

  /** 环信账号 */
  public String easemobId;

  /** 头像 */
  public String avatar;

  /** 关联数据库 公司的id */
  public Long referCompanyId;

  /** 联系人备注 */
  public String noteName;

  /** 名字 */
  public String name;

  /** 邮箱 */
  public String email;

  /** 头衔 */
  public String title;

  /** 电话 */
  public String phone;

  /** 全拼 */
  public String allPinyin;

  /** 首字母缩写 */
  public String firstPinyin;

  /** 性别 */
  public int sex;

  /** 是否置顶 */
  public boolean isTop;

  /** 消息设置: 是否免打扰 */
  public boolean canDisturb;

  /** 是否系统账号 */
  public boolean isSystemAccount;

  // endregion

  // region get/set方法

  public String getAllPinyin() {
    return this.allPinyin;
  }

  public String getAvatar() {
    return this.avatar;
  }

  /**
   * canDisturb, isTop and isSystemAccount are primitive booleans, so they read false until set.
   */
  public boolean getCanDisturb() {
    return this.canDisturb;
  }

  public String getEasemobId() {
    return this.easemobId;
  }

  public String getEmail() {
    return this.email;
  }

  /**
   * allPinyin and firstPinyin are stored as given. Nothing in this class derives them from name,
   * so changing name leaves them unchanged.
   */
  public String getFirstPinyin() {
    return this.firstPinyin;
  }

  /**
   * isFriend is a primitive int, not a boolean, and reads 0 until set; its code values are not
   * defined in this class.
   */
  public int getIsFriend() {
    return this.isFriend;
  }

  public boolean getIsSystemAccount() {
    return this.isSystemAccount;
  }

  public boolean getIsTop() {
    return this.isTop;
  }

  public String getName() {
    return this.name;
  }

  /**
   * noteName and name are separate fields; nothing here falls back from one to the other when one
   * is empty.
   */
  public String getNoteName() {
    return this.noteName;
  }

  public String getPhone() {
    return this.phone;
  }

  public Long getReferCompanyId() {
    return this.referCompanyId;
  }

  public Long getReferUid() {
    return this.referUid;
  }

  /**
   * sex is a primitive int too, and also reads 0 until set.
   */
  public int getSex() {
    return this.sex;
  }

  public String getTitle() {
    return this.title;
  }

  /**
   * uid and referUid are separate Long fields; setUid never changes referUid.
   */
  public Long getUid() {
    return this.uid;
  }

  public Long get_id() {
    return this._id;
  }

  public void setAllPinyin(String allPinyin) {
    this.allPinyin = allPinyin;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setCanDisturb(boolean canDisturb) {
    this.canDisturb = canDisturb;
  }

  public void setEasemobId(String easemobId) {
    this.easemobId = easemobId;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public void setFirstPinyin(String firstPinyin) {
    this.firstPinyin = firstPinyin;
  }

  public void setIsFriend(int isFriend) {
    this.isFriend = isFriend;
  }

  public void setIsSystemAccount(boolean isSystemAccount) {
    this.isSystemAccount = isSystemAccount;
  }

  public void setIsTop(boolean isTop) {
    this.isTop = isTop;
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

  public void setReferCompanyId(Long referCompanyId) {
    this.referCompanyId = referCompanyId;
  }

  public void setReferUid(Long referUid) {
    this.referUid = referUid;
  }

  public void setSex(int sex) {
    this.sex = sex;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setUid(Long uid) {
    this.uid = uid;
  }

  public void set_id(Long _id) {
    this._id = _id;
  }

  // endregion

  // region 构造函数

  public Contact() {
  }

  /**
   * Positional arguments follow the field declaration order, so the two ints isFriend and sex and
   * the three trailing booleans must line up exactly. Swapping two of them still compiles.
   */
  public Contact(
          Long _id,
          Long uid,
          Long referUid,
          int isFriend,
          String easemobId,
          String avatar,
          Long referCompanyId,
          String noteName,
          String name,
          String email,
          String title,
          String phone,
          String allPinyin,
          String firstPinyin,
          int sex,
          boolean isTop,
          boolean canDisturb,
          boolean isSystemAccount
  ) {
    // Every argument is assigned as given, without trimming or null checks.
    this._id = _id;
    this.uid = uid;
    this.referUid = referUid;
    this.isFriend = isFriend;
    this.easemobId = easemobId;
    this.avatar = avatar;
    this.referCompanyId = referCompanyId;
    this.noteName = noteName;
    this.name = name;
    this.email = email;
    this.title = title;
    this.phone = phone;
    this.allPinyin = allPinyin;
    this.firstPinyin = firstPinyin;
    this.sex = sex;
    this.isTop = isTop;
    this.canDisturb = canDisturb;
    this.isSystemAccount = isSystemAccount;
  }

  // endregion
}
