/*
 * Holds one company: its server id, name, creator, easemobId, description, avatar and a list of
 * admin ids. Public fields are mirrored by getters and setters. The all-argument constructor takes
 * values in declaration order, _id first.
 */
package com.calvimex.cochat.db.entity;

import java.util.List;

public class Company {
  // region 字段

  // 局部id
  public Long _id;

  /** 公司id */
  public Long companyId;

  /** 公司名字 */
  public String name;

  /** 创建者 */
  public Long creatorId;

  /** 环信id */
  public String easemobId;

  /** 描述 */
  public String desc;

  /** 管理员enterpriseInfo admin */
  public List<Long> admin;

  /** 头像 */
  public String avatar;

  // endregion

  // region get/set方法

  public List<Long> getAdmin() {
    // Returns the stored admin list itself, so editing it edits this company; it is null until
    // set.
    return this.admin;
  }

  public String getAvatar() {
    return this.avatar;
  }

  /**
   * companyId and _id are separate Long fields, and both read null until set.
   */
  public Long getCompanyId() {
    return this.companyId;
  }

  public Long getCreatorId() {
    return this.creatorId;
  }

  public String getDesc() {
    return this.desc;
  }

  public String getEasemobId() {
    return this.easemobId;
  }

  public String getName() {
    return this.name;
  }

  public Long get_id() {
    return this._id;
  }

  /**
   * Keeps the given list by reference without copying, and accepts null.
   */
  public void setAdmin(List<Long> admin) {
    this.admin = admin;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public void setCompanyId(Long companyId) {
    this.companyId = companyId;
  }

  public void setCreatorId(Long creatorId) {
    this.creatorId = creatorId;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public void setEasemobId(String easemobId) {
    this.easemobId = easemobId;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void set_id(Long _id) {
    this._id = _id;
  }

  // endregion

  // region 构造函数

  public Company() {
  }

  public Company(
          Long _id,
          Long companyId,
          String name,
          Long creatorId,
          String easemobId,
          String desc,
          List<Long> admin,
          String avatar
  ) {
    this._id = _id;
    this.companyId = companyId;
    this.name = name;
    this.creatorId = creatorId;
    this.easemobId = easemobId;
    this.desc = desc;
    // admin is kept by reference here as well, so the caller and the company share one list.
    this.admin = admin;
    this.avatar = avatar;
  }

  // endregion
}
