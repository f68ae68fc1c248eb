/*
 * Serializable user profile with a getter for each of its six fields. Only birthDay and headImage
 * have setters, so those are the two values that can be changed on an existing instance before it
 * is passed on.
 */
package com.fennovel.app.yunche.entity;

import java.io.Serializable;

/**
 * 个人信息（GetSystemUserInfo / EditSystemUserInfo）：sex "0" 未知、"1" 男、"2" 女
 */
public class MineInfo implements Serializable {

    private String userName;
    private String sex;
    private String birthDay;
    private String headImage;
    private String userTel;
    private String orgName;

    public String getUserName() {
        return userName;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getUserTel() {
        return userTel;
    }

    public String getOrgName() {
        return orgName;
    }
}
