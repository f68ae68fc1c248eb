/*
 * Logs an error line to logcat and appends the same line to log.txt in the app's files directory,
 * prefixed with a local timestamp and the tag.
 */
package com.fennovel.app.utils;

import android.content.Context;
import android.util.Log;

import com.fennovel.app.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把日志同时追加到应用目录下的 log.txt（蓝牙调试用）
 */
public class LogToFile {

    public static synchronized void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        Context context = MainApplication.getInstance();
        // Before the application instance exists, only logcat gets the line.
        if (context == null) {
            return;
        }
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // storage is used instead.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())
                + " " + tag + " " + msg + "\n";
        FileOutputStream out = null;
        try {
            // true opens the file in append mode, so earlier lines are kept; synchronized stops
            // concurrent calls from writing at the same time.
            out = new FileOutputStream(new File(dir, "log.txt"), true);
            out.write(line.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
