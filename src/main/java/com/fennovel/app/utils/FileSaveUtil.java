/*
 * Reads the stored user id and maps an empty id to null, so callers can test it with a null check.
 */
package com.fennovel.app.utils;

import android.content.Context;

import com.fennovel.app.common.SharedPre;

/**
 * 读取登录时保存的对象
 */
public class FileSaveUtil {

    /** 登录时保存的用户 id；没有登录（或已退出）时为 null */
    public static Object getObject(Context context) {
        String id = SharedPre.getInstance(context).getUserID();
        return id.isEmpty() ? null : id;
    }
}
