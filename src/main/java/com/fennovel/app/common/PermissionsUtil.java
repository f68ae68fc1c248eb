/*
 * Requests storage write permission only while it is not yet granted. The answer arrives later
 * through the activity's permission callback.
 */
package com.fennovel.app.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限（Android 6.0 起）
 */
public class PermissionsUtil {

    /** 请求码 11：外部存储，结果由 MainActivity.onRequestPermissionsResult 处理 */
    private static final int REQUEST_CODE_EXTERNAL_STORAGE = 11;

    /** 没有存储权限时申请 */
    public static void checkAndRequestPermissions(Activity activity) {
        // Once the permission is granted this check passes and nothing is shown, so repeated calls
        // prompt only while it is missing.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_EXTERNAL_STORAGE);
        }
    }
}
