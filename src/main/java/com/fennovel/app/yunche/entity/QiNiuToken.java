/*
 * Read-only pair of an upload token and the bucket's base address, both strings.
 */
package com.fennovel.app.yunche.entity;

/**
 * 七牛上传凭证（GetQinNiuToken）：bucketnameUrl 为空间地址
 */
public class QiNiuToken {

    private String token;
    private String bucketnameUrl;

    public String getToken() {
        return token;
    }

    public String getBucketnameUrl() {
        return bucketnameUrl;
    }
}
