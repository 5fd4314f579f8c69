/*
 * Carries the seal-use fields of one approval detail, on top of BaseApproveDetailBean. Gson reads
 * the JSON keys named in each @SerializedName (useSealFileName, fileCount, useSealDate, sealName,
 * reason, readmeFiles) into the public fields. The paired getters and setters read and write those
 * same fields.
 */
package com.calvimex.cochat.bean.approve;

import com.calvimex.cochat.bean.UploadAttachmentBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.collections.EmptyList;

/**
 * 用章审批详情bean
 */
public final class YongZhangDetailBean extends BaseApproveDetailBean {
  // region 属性

  // 文件名称
  @SerializedName("useSealFileName")
  public String fileName = "";

  // 文件数量
  @SerializedName("fileCount")
  public Integer fileNumber = 0;

  // 用章时间
  @SerializedName("useSealDate")
  public String yongzhangTime = "";

  // 印章类型
  @SerializedName("sealName")
  public String yongzhangType = "";

  // 申请原因
  @SerializedName("reason")
  public String reason = "";

  // 附件列表
  @SerializedName("readmeFiles")
  public List<UploadAttachmentBean> readmeFiles = EmptyList.INSTANCE;

  // endregion

  // region get/set方法

  public final String getFileName() {
    // The defaults "" and 0 hold only until a setter runs. The setters store null as given, so any
    // getter here can still return null.
    return this.fileName;
  }

  public final Integer getFileNumber() {
    return this.fileNumber;
  }

  /**
   * The default is Kotlin's shared read-only EmptyList, so adding to the list returned here before
   * a real list is set throws UnsupportedOperationException.
   */
  public final List<UploadAttachmentBean> getReadmeFiles() {
    return this.readmeFiles;
  }

  public final String getReason() {
    return this.reason;
  }

  public final String getYongzhangTime() {
    return this.yongzhangTime;
  }

  public final String getYongzhangType() {
    return this.yongzhangType;
  }

  public final void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public final void setFileNumber(Integer fileNumber) {
    this.fileNumber = fileNumber;
  }

  public final void setReadmeFiles(List<UploadAttachmentBean> readmeFiles) {
    this.readmeFiles = readmeFiles;
  }

  public final void setReason(String reason) {
    this.reason = reason;
  }

  public final void setYongzhangTime(String yongzhangTime) {
    this.yongzhangTime = yongzhangTime;
  }

  public final void setYongzhangType(String yongzhangType) {
    this.yongzhangType = yongzhangType;
  }

  // endregion
}
