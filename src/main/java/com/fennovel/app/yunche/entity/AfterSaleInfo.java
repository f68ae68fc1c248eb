/*
 * Read-only holder for after-sales contact data: a name, an email, an address and two phone
 * numbers, all strings. With no setters, the fields can be filled only from inside the class or by
 * reflection.
 */
package com.fennovel.app.yunche.entity;

/**
 * 售后信息（QuerySaleAfterInfo）：adree 为地址
 */
public class AfterSaleInfo {

    private String contactName;
    private String email;
    private String adree;
    private String phone1;
    private String phone2;

    public String getContactName() {
        return contactName;
    }

    public String getEmail() {
        return email;
    }

    public String getAdree() {
        return adree;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }
}
