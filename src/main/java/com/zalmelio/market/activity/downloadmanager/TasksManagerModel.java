/*
 * Mutable task record shared by DownLoadManager, its worker threads and DataKeeper, which stores
 * only the id, names, URLs, path, version and status.
 */
package com.zalmelio.market.activity.downloadmanager;

/** A download task. status: 0 waiting, 1 paused, 2 downloading, 3 failed. */
public class TasksManagerModel {

    private int id;
    private String appId, displayName, packageName, url, downloadUrl, path, versionName, icon, apkSize, changeLog;
    /**
     * Volatile because the main thread and the download threads both read and write it, not always
     * while holding the model's lock; DownLoadManager checks the status under that lock before
     * writing each chunk.
     */
    private volatile int status;
    private int isOnDownloading;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    /**
     * appId, icon, apkSize, changeLog and isOnDownloading have setters only and are not saved by
     * DataKeeper, so they are lost when a task is reloaded from the database.
     */
    public void setAppId(String appId) { this.appId = appId; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public void setIcon(String icon) { this.icon = icon; }
    public void setApkSize(String apkSize) { this.apkSize = apkSize; }
    public void setChangeLog(String changeLog) { this.changeLog = changeLog; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public void setIsOnDownloading(int isOnDownloading) { this.isOnDownloading = isOnDownloading; }
}
