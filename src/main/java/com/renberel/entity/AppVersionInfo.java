/*
 * Holds a version string and its download URL. The version is text, so any comparison is left to
 * the caller.
 */
package com.renberel.entity;

/**
 * @des: APP版本 内部类
 */

public class AppVersionInfo {
    private String version;
    private String downloadUrl;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
