/*
 * Holds an app's installed version together with the result of an update check, in one mutable
 * object. The constructor fills only the installed version code, the version name and the mainland
 * flag. The fields for a newer release keep their Java defaults until something stores an update
 * result: isExistNewVersion reads false, newVersionCode reads 0, and the download URL, new version
 * name and update content read null.
 */
package com.velnorio.model;

public class App {
    private String downloadURL;
    private boolean existNewVersion;
    private boolean forcedUpdate;
    private boolean mainlandVersion;              // Check mainland version or not
    /**
     * Paired with versionCode, but both are plain ints: nothing here compares them or derives
     * existNewVersion from them.
     */
    private int newVersionCode;
    private String newVersionName;
    private String updateContent;
    private int versionCode;
    private String versionName;

    public App(int versionCode, String versionName, boolean mainlandVersion) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.mainlandVersion = mainlandVersion;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public int getNewVersionCode() {
        return newVersionCode;
    }

    public String getNewVersionName() {
        return newVersionName;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isExistNewVersion() {
        return existNewVersion;
    }

    public boolean isForcedUpdate() {
        return forcedUpdate;
    }

    public boolean isMainlandVersion() {
        return mainlandVersion;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    public void setExistNewVersion(boolean existNewVersion) {
        this.existNewVersion = existNewVersion;
    }

    public void setForcedUpdate(boolean forcedUpdate) {
        this.forcedUpdate = forcedUpdate;
    }

    public void setMainlandVersion(boolean mainlandVersion) {
        this.mainlandVersion = mainlandVersion;
    }

    public void setNewVersionCode(int newVersionCode) {
        this.newVersionCode = newVersionCode;
    }

    public void setNewVersionName(String newVersionName) {
        this.newVersionName = newVersionName;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    /**
     * Lets the installed version be replaced after construction; nothing keeps it in step with
     * newVersionCode or versionName.
     */
    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
