/*
 * Holds a single page address in the public url field.
 */
package com.fennovel.app.entitys;

/**
 * 网页地址（GetSimInfoPage）
 */
public class WebBean {

    public String url;
}
