/*
 * The user's service provider: its name and phone number as public strings.
 */
package com.fennovel.app.entitys;

/**
 * 我的服务商（GetMyServiceProvider）
 */
public class ServiceProvider {

    public String orgName;
    public String orgTel;
}
