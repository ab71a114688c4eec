/*
 * Summary of one market app built from a server JSON object; it is Serializable so that screens
 * can pass it, or its AppDetail subclass, in an Intent extra.
 */
package com.zalmelio.market.activity.bean;

import org.json.JSONObject;

import java.io.Serializable;

public class AppInfo implements Serializable {

    private String id, displayName, packageName, icon, publisherName, versionName, url, downloadUrl;
    private double ratingScore;
    private long apkSize;
    /** the view holder that shows this app */
    private transient Object object;

    /**
     * Every key is read with an opt method, so a missing string field becomes an empty string
     * instead of an exception, and a missing apkSize becomes 0.
     */
    public AppInfo(JSONObject json) {
        id = json.optString("id");
        displayName = json.optString("displayName");
        packageName = json.optString("packageName");
        icon = json.optString("icon");
        publisherName = json.optString("publisherName");
        versionName = json.optString("versionName");
        url = json.optString("url");
        downloadUrl = json.optString("downloadUrl");
        // A missing or non-numeric ratingScore falls back to 0.
        ratingScore = json.optDouble("ratingScore", 0);
        apkSize = json.optLong("apkSize");
    }

    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public String getPackageName() { return packageName; }
    public String getIcon() { return icon; }
    public String getPublisherName() { return publisherName; }
    public String getVersionName() { return versionName; }
    public String getUrl() { return url; }
    public String getDownloadUrl() { return downloadUrl; }
    /**
     * Lets a caller replace the download link after construction; the other server fields have no
     * setter.
     */
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public double getRatingScore() { return ratingScore; }
    public long getApkSize() { return apkSize; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }
}
