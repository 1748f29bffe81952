/*
 * Mutable record for one download, used as the entity that the task DAO inserts, loads, updates
 * and deletes. When the manager creates a record, it puts the FileDownloader id in both id and
 * intId and the chosen file path in path. It also sets status, soFar, total and flags to zero,
 * createdAt to the current time and finishedAt to null. Every field is a boxed type, so the
 * no-argument constructor leaves all of them null.
 */
package com.sellevio.data;

public class DownloadTaskInfo {
    /**
     * Database key; the manager loads and deletes rows with this value and matches it against int
     * download ids.
     */
    private Long id;
    private Integer intId;
    private String name;
    private String url;
    private String path;
    private String mimeType;
    /**
     * Written through updateStatus and compared with FileDownloadStatus.error when the manager
     * looks for tasks to resume.
     */
    private Integer status;
    private Long soFar;
    /**
     * Starts at 0 and is written through updateTotal once the size is known.
     */
    private Long total;
    private java.util.Date createdAt;
    private java.util.Date finishedAt;
    private Integer flags;
    private String message;

    public DownloadTaskInfo(Long id, Integer intId, String name, String url, String path, String mimeType, Integer status, Long soFar, Long total, java.util.Date createdAt, java.util.Date finishedAt, Integer flags, String message) {
        this.id = id;
        this.intId = intId;
        this.name = name;
        this.url = url;
        this.path = path;
        this.mimeType = mimeType;
        this.status = status;
        this.soFar = soFar;
        this.total = total;
        this.createdAt = createdAt;
        this.finishedAt = finishedAt;
        this.flags = flags;
        this.message = message;
    }

    public DownloadTaskInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getIntId() {
        return this.intId;
    }

    public void setIntId(Integer intId) {
        this.intId = intId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Long getSoFar() {
        return this.soFar;
    }

    public void setSoFar(Long soFar) {
        this.soFar = soFar;
    }

    public Long getTotal() {
        return this.total;
    }

    public void setTotal(Long total) {
        this.total = total;
    }

    public java.util.Date getCreatedAt() {
        return this.createdAt;
    }

    public void setCreatedAt(java.util.Date createdAt) {
        this.createdAt = createdAt;
    }

    public java.util.Date getFinishedAt() {
        return this.finishedAt;
    }

    public void setFinishedAt(java.util.Date finishedAt) {
        this.finishedAt = finishedAt;
    }

    public Integer getFlags() {
        return this.flags;
    }

    public void setFlags(Integer flags) {
        this.flags = flags;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
