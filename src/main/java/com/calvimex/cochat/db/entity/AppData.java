/*
 * Holds one row of app data: an app's name, id, link, logos, type codes and im account, tied to a
 * contact and a company through referUid and referCompanyId, plus per-app display flags. Each
 * field is public and also has a plain getter and setter. The all-argument constructor fills every
 * field in one call.
 */
package com.calvimex.cochat.db.entity;

public class AppData {
  /** id */
  public Long id;

  /** 关联数据库 联系人的id */
  public Long referUid;

  /** 关联数据库 公司的id */
  public Long referCompanyId;

  /** app名称 */
  public String appName;

  /** app id */
  public String appId;

  /** app链接 */
  public String appUrl;

  /** app图标 */
  public String appLogo;

  /** app消息图标 */
  public String appMessageLogo;

  /** app类型 */
  public Integer appType;

  /** 链接类型 */
  public Integer linkType;

  /** 是否显示离线 */
  public Integer showOffline;

  /** app的环信im账号 */
  public String appImAccount;

  /** 是否普通应用 */
  public boolean isCommonApp;

  /** 置顶 */
  public boolean isTop;

  /** 消息免打扰 */
  public boolean canDisturb;

  // 局部id
  public Long _id;

  // region get/set方法

  public String getAppId() {
    return this.appId;
  }

  public String getAppImAccount() {
    return this.appImAccount;
  }

  public String getAppLogo() {
    return this.appLogo;
  }

  public String getAppMessageLogo() {
    return this.appMessageLogo;
  }

  public String getAppName() {
    return this.appName;
  }

  /**
   * appType, linkType and showOffline are boxed Integers. They read null until set, and unboxing
   * them into an int throws NullPointerException.
   */
  public Integer getAppType() {
    return this.appType;
  }

  public String getAppUrl() {
    return this.appUrl;
  }

  /**
   * isCommonApp, isTop and canDisturb are primitive booleans, so they read false until set and can
   * never be null.
   */
  public boolean getCanDisturb() {
    return this.canDisturb;
  }

  /**
   * id and _id are two separate fields; setId and set_id never touch each other.
   */
  public Long getId() {
    return this.id;
  }

  public boolean getIsCommonApp() {
    return this.isCommonApp;
  }

  public boolean getIsTop() {
    return this.isTop;
  }

  public Integer getLinkType() {
    return this.linkType;
  }

  public Long getReferCompanyId() {
    return this.referCompanyId;
  }

  public Long getReferUid() {
    return this.referUid;
  }

  public Integer getShowOffline() {
    return this.showOffline;
  }

  public Long get_id() {
    return this._id;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setAppImAccount(String appImAccount) {
    this.appImAccount = appImAccount;
  }

  public void setAppLogo(String appLogo) {
    this.appLogo = appLogo;
  }

  public void setAppMessageLogo(String appMessageLogo) {
    this.appMessageLogo = appMessageLogo;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public void setAppType(Integer appType) {
    this.appType = appType;
  }

  public void setAppUrl(String appUrl) {
    this.appUrl = appUrl;
  }

  public void setCanDisturb(boolean canDisturb) {
    this.canDisturb = canDisturb;
  }

  /**
   * Setters store the value as given with no check, so null is accepted for every boxed field.
   */
  public void setId(Long id) {
    this.id = id;
  }

  public void setIsCommonApp(boolean isCommonApp) {
    this.isCommonApp = isCommonApp;
  }

  public void setIsTop(boolean isTop) {
    this.isTop = isTop;
  }

  public void setLinkType(Integer linkType) {
    this.linkType = linkType;
  }

  public void setReferCompanyId(Long referCompanyId) {
    this.referCompanyId = referCompanyId;
  }

  /**
   * referUid and referCompanyId are plain Long values; nothing in this class checks that the
   * contact or company they name exists.
   */
  public void setReferUid(Long referUid) {
    this.referUid = referUid;
  }

  public void setShowOffline(Integer showOffline) {
    this.showOffline = showOffline;
  }

  public void set_id(Long _id) {
    this._id = _id;
  }

  // endregion

  // region 构造函数

  public AppData() {
  }

  /**
   * The parameter order differs from the field order: _id comes first, ahead of id, and the rest
   * follow the declaration order. Positional callers must therefore pass the local id first.
   */
  public AppData(
          Long _id,
          Long id,
          Long referUid,
          Long referCompanyId,
          String appName,
          String appId,
          String appUrl,
          String appLogo,
          String appMessageLogo,
          Integer appType,
          Integer linkType,
          Integer showOffline,
          String appImAccount,
          boolean isCommonApp,
          boolean isTop,
          boolean canDisturb
  ) {
    // Each argument goes straight into its field; no defaults or validation are applied here.
    this._id = _id;
    this.id = id;
    this.referUid = referUid;
    this.referCompanyId = referCompanyId;
    this.appName = appName;
    this.appId = appId;
    this.appUrl = appUrl;
    this.appLogo = appLogo;
    this.appMessageLogo = appMessageLogo;
    this.appType = appType;
    this.linkType = linkType;
    this.showOffline = showOffline;
    this.appImAccount = appImAccount;
    this.isCommonApp = isCommonApp;
    this.isTop = isTop;
    this.canDisturb = canDisturb;
  }

  // endregion
}
