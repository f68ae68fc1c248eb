/*
 * Thin wrappers over android.util.Log. The one-argument forms use a fixed tag.
 */
package com.fennovel.app.common;

import android.util.Log;

/**
 * 日志工具（android.util.Log）
 */
public class LogUtil {

    private static final String TAG = "fennovel";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into "null", because Log throws on a null message.
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
