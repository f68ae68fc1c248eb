/*
 * Reads the platform status_bar_height dimension in pixels, and returns 0 when no such resource id
 * is found.
 */
package com.fennovel.app.utils;

import android.content.Context;

/**
 * 界面尺寸工具（与 common.Functions 不同的类）
 */
public class Functions {

    /** 状态栏高度（px） */
    public static int getstatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
