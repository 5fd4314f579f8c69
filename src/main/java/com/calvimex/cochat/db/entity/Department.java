/*
 * Holds one department: its server id, name, creator, parent department id and three id lists for
 * members, child departments and admins. It is linked to a contact and a company by referUid and
 * referCompanyId. Fields are public with getters and setters. The all-argument constructor takes
 * them in declaration order, _id first.
 */
package com.calvimex.cochat.db.entity;

import java.util.List;

public class Department {
  // 局部id
  public Long _id;

  /** 部门id */
  public Long departmentId;

  /** 创建者id */
  public Long creatorId;

  /** 关联数据库 联系人的id */
  public Long referUid;

  /** 关联数据库 公司的id */
  public Long referCompanyId;

  /** 名字 */
  public String name;

  /** 父部门id */
  public Long parentDepartment;

  /** 公司成员的id */
  public List<Long> members;

  /** 子部门列表 */
  public List<Long> childDepartment;

  /** 管理员列表 */
  public List<Long> admins;

  // region get/set方法

  public List<Long> getAdmins() {
    // The three list getters return the stored lists themselves, not copies, and each is null
    // until set.
    return this.admins;
  }

  public List<Long> getChildDepartment() {
    return this.childDepartment;
  }

  public Long getCreatorId() {
    return this.creatorId;
  }

  public Long getDepartmentId() {
    return this.departmentId;
  }

  public List<Long> getMembers() {
    return this.members;
  }

  public String getName() {
    return this.name;
  }

  /**
   * parentDepartment is a single boxed id, null until set. Children are tracked separately in
   * childDepartment, and nothing here keeps the two sides consistent.
   */
  public Long getParentDepartment() {
    return this.parentDepartment;
  }

  public Long getReferCompanyId() {
    return this.referCompanyId;
  }

  public Long getReferUid() {
    return this.referUid;
  }

  public Long get_id() {
    return this._id;
  }

  public void setAdmins(List<Long> admins) {
    this.admins = admins;
  }

  public void setChildDepartment(List<Long> childDepartment) {
    this.childDepartment = childDepartment;
  }

  public void setCreatorId(Long creatorId) {
    this.creatorId = creatorId;
  }

  public void setDepartmentId(Long departmentId) {
    this.departmentId = departmentId;
  }

  /**
   * List setters keep the caller's reference, so later edits to that list show up in this
   * department.
   */
  public void setMembers(List<Long> members) {
    this.members = members;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setParentDepartment(Long parentDepartment) {
    this.parentDepartment = parentDepartment;
  }

  public void setReferCompanyId(Long referCompanyId) {
    this.referCompanyId = referCompanyId;
  }

  public void setReferUid(Long referUid) {
    this.referUid = referUid;
  }

  public void set_id(Long _id) {
    this._id = _id;
  }

  // endregion

  // region 构造函数

  public Department() {
  }

  public Department(
          Long _id,
          Long departmentId,
          Long creatorId,
          Long referUid,
          Long referCompanyId,
          String name,
          Long parentDepartment,
          List<Long> members,
          List<Long> childDepartment,
          List<Long> admins
  ) {
    this._id = _id;
    this.departmentId = departmentId;
    this.creatorId = creatorId;
    this.referUid = referUid;
    this.referCompanyId = referCompanyId;
    this.name = name;
    this.parentDepartment = parentDepartment;
    // The three lists are stored by reference, as with the setters.
    this.members = members;
    this.childDepartment = childDepartment;
    this.admins = admins;
  }

  // endregion
}
