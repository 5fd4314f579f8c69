/*
 * Describes one downloaded file: its URL, size, file name, an identifier for the download and a
 * download time. The three-argument constructor fills only the URL, size and file name, so the id,
 * downloadId and downloadTime fields start out null and are set later through setters.
 */
package com.calvimex.cochat.db.entity;

public class VersionDownloadRecord {
    public Long id;
    public String downloadUrl;
    /**
     * Size, like every numeric field here, is a boxed Long and may be null, so unboxing it to a
     * long needs a null check first.
     */
    public Long size;
    public Long downloadId;
    public String fileName;
    public Long downloadTime;

    public Long getDownloadId() {
        return downloadId;
    }

    public Long getDownloadTime() {
        return downloadTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public Long getId() {
        return id;
    }

    public Long getSize() {
        return size;
    }

    public void setDownloadId(Long downloadId) {
        this.downloadId = downloadId;
    }

    public void setDownloadTime(Long downloadTime) {
        this.downloadTime = downloadTime;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public VersionDownloadRecord(Long id, String downloadUrl, Long size, Long downloadId, String fileName, Long downloadTime) {
        this.id = id;
        this.downloadUrl = downloadUrl;
        this.size = size;
        this.downloadId = downloadId;
        this.fileName = fileName;
        this.downloadTime = downloadTime;
    }

    /**
     * Sets only downloadUrl, size and fileName; id, downloadId and downloadTime stay null until
     * their setters are called.
     */
    public VersionDownloadRecord(String downloadUrl, Long size, String fileName) {
        this.downloadUrl = downloadUrl;
        this.size = size;
        this.fileName = fileName;
    }

    /**
     * All six fields stay null after this constructor.
     */
    public VersionDownloadRecord() {
    }
}
