/*
 * Records one file upload's progress: local path, name and suffix, server link, md5, bytes written
 * out of the total size, a state code, a finish flag and a finish time. Fields are public, with
 * matching getters and setters. The all-argument constructor sets them in declaration order.
 */
package com.calvimex.cochat.db.entity;

public class BreakpointUpload {
  /** id */
  public Long id;

  /** 文件后缀 */
  public String fileSuffix;

  /** 文件名 */
  public String fileName;

  /** 文件路径 */
  public String filePath;

  /** 完成时间 */
  public Long finishTime;

  /** 上传链接 */
  public String serverUrl;

  /** 是否上传完成 */
  public Boolean uploadFinish;

  /** 文件md5 */
  public String fileMd5;

  /** 已写入大小 */
  public Long hadWrite;

  /** 文件状态 */
  public Integer state;

  /** 文件总大小 */
  public Long fileSize;

  // region get/set方法

  public String getFileMd5() {
    return this.fileMd5;
  }

  public String getFileName() {
    return this.fileName;
  }

  public String getFilePath() {
    return this.filePath;
  }

  /**
   * fileSize and hadWrite are boxed Longs that read null until set, so code comparing written
   * bytes with the total must check both for null first.
   */
  public Long getFileSize() {
    return this.fileSize;
  }

  public String getFileSuffix() {
    return this.fileSuffix;
  }

  public Long getFinishTime() {
    return this.finishTime;
  }

  public Long getHadWrite() {
    return this.hadWrite;
  }

  public Long getId() {
    return this.id;
  }

  public String getServerUrl() {
    return this.serverUrl;
  }

  /**
   * state is a boxed Integer, null until set; its code values are not defined in this class.
   */
  public Integer getState() {
    return this.state;
  }

  /**
   * uploadFinish is a Boolean, so it has three values: null until set, then true or false. Using
   * it directly in an if throws on null.
   */
  public Boolean getUploadFinish() {
    return this.uploadFinish;
  }

  public void setFileMd5(String fileMd5) {
    this.fileMd5 = fileMd5;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public void setFileSize(Long fileSize) {
    this.fileSize = fileSize;
  }

  public void setFileSuffix(String fileSuffix) {
    this.fileSuffix = fileSuffix;
  }

  public void setFinishTime(Long finishTime) {
    this.finishTime = finishTime;
  }

  public void setHadWrite(Long hadWrite) {
    this.hadWrite = hadWrite;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setServerUrl(String serverUrl) {
    this.serverUrl = serverUrl;
  }

  public void setState(Integer state) {
    this.state = state;
  }

  public void setUploadFinish(Boolean uploadFinish) {
    this.uploadFinish = uploadFinish;
  }

  // endregion

  // region 构造函数

  public BreakpointUpload() {
  }

  public BreakpointUpload(
          Long id,
          String fileSuffix,
          String fileName,
          String filePath,
          Long finishTime,
          String serverUrl,
          Boolean uploadFinish,
          String fileMd5,
          Long hadWrite,
          Integer state,
          Long fileSize
  ) {
    // Arguments are assigned as given. Nothing here relates hadWrite to fileSize or sets
    // finishTime from uploadFinish.
    this.id = id;
    this.fileSuffix = fileSuffix;
    this.fileName = fileName;
    this.filePath = filePath;
    this.finishTime = finishTime;
    this.serverUrl = serverUrl;
    this.uploadFinish = uploadFinish;
    this.fileMd5 = fileMd5;
    this.hadWrite = hadWrite;
    this.state = state;
    this.fileSize = fileSize;
  }

  // endregion
}
