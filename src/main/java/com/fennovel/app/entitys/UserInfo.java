/*
 * The logged-in user's profile as public fields, with a setter only for userTel.
 */
package com.fennovel.app.entitys;

/**
 * 登录用户（登录返回 data.userInfo）：userType 为 "app"（车主）或 "platform"（经销商），
 * orgId 未知时为 "0"，loginToken 由客户端从 SharedPre 填写
 */
public class UserInfo {

    public String id;
    public String loginUser;
    public String userName;
    public String name;
    public String headImage;
    public String companyName;
    public String userType;
    public String parentFlag;
    public String orgId;
    public String userTel;
    public String email;
    /**
     * messageFlag is a boxed Integer, so it may be null and must be checked before unboxing.
     */
    public Integer messageFlag;
    public String loginToken;

    public void setUserTel(String userTel) {
        this.userTel = userTel;
    }
}
