/*
 * Carries the login user value as a single string.
 */
package com.fennovel.app.entitys;

public class LoginUser {
    public String loginUser;
}
