/*
 * Read-only holder for the version check: all seven fields are private strings with getters only,
 * and no code in this class sets them.
 */
package com.fennovel.app.entitys;

/**
 * App 版本信息（GetAppVersionInfo）：updateFlag "1" 强制更新，"0" 提醒更新；downloadAppkey 为安装包文件名
 */
public class AppVersionInfo {

    private String appVersion;
    private String desc;
    private String downloadAppkey;
    private String downloadUrl;
    /**
     * fileSize is text too, with no unit or format fixed here.
     */
    private String fileSize;
    private String updateFlag;
    private String updateTime;

    public String getAppVersion() {
        return appVersion;
    }

    public String getDesc() {
        return desc;
    }

    public String getDownloadAppkey() {
        return downloadAppkey;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    /**
     * updateFlag is text, so compare it with "1" or "0" as strings, not as numbers.
     */
    public String getUpdateFlag() {
        return updateFlag;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
