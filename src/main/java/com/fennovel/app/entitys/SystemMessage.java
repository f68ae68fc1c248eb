/*
 * One system message; every field is private with a getter only, and createdDate stays a string as
 * the server sends it.
 */
package com.fennovel.app.entitys;

/**
 * 系统消息（SystemMessageList）：type 决定图标
 */
public class SystemMessage {

    private int type;
    private String createdDate;
    private String content;

    public int getType() {
        return type;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getContent() {
        return content;
    }
}
