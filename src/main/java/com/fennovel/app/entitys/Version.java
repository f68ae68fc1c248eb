/*
 * One version-introduction entry holding an id and a version name, both read-only through getters.
 */
package com.fennovel.app.entitys;

/**
 * 版本介绍条目（QueryVersionList）
 */
public class Version {

    private String versionIntroduceId;
    private String versionName;

    public String getVersionIntroduceId() {
        return versionIntroduceId;
    }

    public String getVersionName() {
        return versionName;
    }
}
