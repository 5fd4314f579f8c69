/*
 * Holds one chat group: its server group id, easemobId, avatar, name, description, creator, admin,
 * member id list, access code, group type, and per-user mute and pin flags. It is linked to a
 * contact and a company by referUid and referCompanyId. Values are reached through public fields
 * or the getters and setters. The all-argument constructor takes them in declaration order, _id
 * first.
 */
package com.calvimex.cochat.db.entity;

import java.util.List;

public class ChatGroup {
  // 局部id
  public Long _id;

  /** 群组id */
  public Long groupId;

  /** 环信账号 */
  public String easemobId;

  /** 头像 */
  public String avatar;

  /** 管理员 */
  public Long admin;

  /** 关联数据库 联系人的id */
  public Long referUid;

  /** 关联数据库 公司的id */
  public Long referCompanyId;

  /** 创建者 */
  public Long creatorId;

  /** 名字 */
  public String name;

  /** 描述 */
  public String desc;

  /** 访问权限 */
  public int access;

  /** 消息免打扰 */
  public boolean notDisturb;

  /** 会话是否置顶 */
  public boolean isTop;

  /** 群聊类型 */
  public int type;

  /** 群聊成员 */
  public List<Long> members;

  // region get set方法

  public int getAccess() {
    // access and type are primitive ints, so they read 0 until set, while admin and creatorId are
    // boxed and read null.
    return this.access;
  }

  /**
   * admin holds a single Long here, whereas Company keeps a list of admin ids.
   */
  public Long getAdmin() {
    return this.admin;
  }

  public String getAvatar() {
    return this.avatar;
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

  public Long getGroupId() {
    return this.groupId;
  }

  public boolean getIsTop() {
    return this.isTop;
  }

  /**
   * Returns the stored list itself, not a copy, so changes the caller makes show up in this group.
   */
  public List<Long> getMembers() {
    return this.members;
  }

  public String getName() {
    return this.name;
  }

  /**
   * notDisturb and isTop are primitive booleans and read false until set.
   */
  public boolean getNotDisturb() {
    return this.notDisturb;
  }

  public Long getReferCompanyId() {
    return this.referCompanyId;
  }

  public Long getReferUid() {
    return this.referUid;
  }

  public int getType() {
    return this.type;
  }

  public Long get_id() {
    return this._id;
  }

  public void setAccess(int access) {
    this.access = access;
  }

  public void setAdmin(Long admin) {
    this.admin = admin;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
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

  public void setGroupId(Long groupId) {
    this.groupId = groupId;
  }

  public void setIsTop(boolean isTop) {
    this.isTop = isTop;
  }

  /**
   * Keeps the caller's list reference, so later edits to that list change this group's members;
   * null is accepted.
   */
  public void setMembers(List<Long> members) {
    this.members = members;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setNotDisturb(boolean notDisturb) {
    this.notDisturb = notDisturb;
  }

  public void setReferCompanyId(Long referCompanyId) {
    this.referCompanyId = referCompanyId;
  }

  public void setReferUid(Long referUid) {
    this.referUid = referUid;
  }

  public void setType(int type) {
    this.type = type;
  }

  public void set_id(Long _id) {
    this._id = _id;
  }

  // endregion

  // region 构造函数

  public ChatGroup() {
  }

  public ChatGroup(
          Long _id,
          Long groupId,
          String easemobId,
          String avatar,
          Long admin,
          Long referUid,
          Long referCompanyId,
          Long creatorId,
          String name,
          String desc,
          int access,
          boolean notDisturb,
          boolean isTop,
          int type,
          List<Long> members
  ) {
    this._id = _id;
    this.groupId = groupId;
    this.easemobId = easemobId;
    this.avatar = avatar;
    this.admin = admin;
    this.referUid = referUid;
    this.referCompanyId = referCompanyId;
    this.creatorId = creatorId;
    this.name = name;
    this.desc = desc;
    this.access = access;
    this.notDisturb = notDisturb;
    this.isTop = isTop;
    this.type = type;
    // The member list is stored by reference, as in setMembers, so the caller still shares it.
    this.members = members;
  }

  // endregion
}
