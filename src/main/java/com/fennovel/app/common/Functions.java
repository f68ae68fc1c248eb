/*
 * Stand-alone static helpers for account checks, keyboard hiding, recursive file copy and delete,
 * unit conversion, request signing, network type, fast-click filtering, store detection and time
 * text. isFastClick keeps one timestamp shared by every caller in the process. The account and
 * language lookups read SharedPre, and isRateApp needs MainApplication's onCreate to have run.
 */
package com.fennovel.app.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.utils.CalcUtils;
import com.fennovel.app.utils.CloseUtils;
import com.fennovel.httpcrypt.utils.HttpCrypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 公共工具方法
 */
public class Functions {

    /** 体验账号（未配置，与 AccountLoginFragment 的 EXPERIENCEACCOUNT 一致） */
    private static final String TASTE_ACCOUNT = null;
    /** 两次点击间隔小于它算快速重复点击 */
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Starts at 0, so the first isFastClick call is never treated as fast.
     */
    private static long sLastClickTime;

    /**
     * 账号格式：google 地图版本用邮箱，其余用 11 位手机号
     */
    public static boolean accountMatch(String mapType, String account) {
        if (account == null) {
            return false;
        }
        if ("google".equals(mapType)) {
            return account.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
        }
        // Any other map type, null included, needs 1 followed by exactly 10 digits, e.g.
        // 12345678901. Spaces or a +86 prefix make it fail.
        return account.matches("^1\\d{10}$");
    }

    /** 收起软键盘 */
    public static void closeIMM(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** 复制目录（含子目录） */
    public static void copyDir(String srcDir, String dstDir) {
        File src = new File(srcDir);
        // listFiles() returns null when srcDir is missing or is not a directory, so nothing is
        // created at the destination.
        File[] files = src.listFiles();
        if (files == null) {
            return;
        }
        new File(dstDir).mkdirs();
        for (File file : files) {
            File dst = new File(dstDir, file.getName());
            if (file.isDirectory()) {
                copyDir(file.getPath(), dst.getPath());
            } else {
                copyFile(file, dst);
            }
        }
    }

    private static void copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // Wrapping the exception means one failed file stops copyDir midway, and the files
            // copied before it stay in place.
            throw new RuntimeException("copy failed: " + src.getPath(), e);
        } finally {
            CloseUtils.closeIO(in, out);
        }
    }

    /** 删除文件或目录（含子目录） */
    public static void deleteDir(File dir) {
        // A plain file lists as null, so only the file itself is deleted. Directories are emptied
        // first because File.delete fails on a non-empty directory. Failed deletes are ignored.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        dir.delete();
    }

    public static int dip2px(Context context, float dpValue) {
        return CalcUtils.dp2px(context, dpValue);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest value, e.g. 75 px at density 2.0 gives
        // 37.5 + 0.5 = 38.
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        return CalcUtils.sp2px(context, spValue);
    }

    /** 找不到时返回 null */
    public static View findViewById(Activity activity, int id) {
        return activity == null ? null : activity.findViewById(id);
    }

    /** 找不到时返回 null */
    public static View findViewById(View view, int id) {
        return view == null ? null : view.findViewById(id);
    }

    /** 对 URL 参数签名（与其他签名链接同一算法） */
    public static String generateSign(Context context, Map<String, String> params) {
        return HttpCrypto.getInstance(context).signRequest(params, C.key.JIMIHTTPCRYPTO_SECRET, "md5");
    }

    /** 静止时长（毫秒文本）转成 "N天/小时/分钟" */
    public static String getIdelTiem(String idelTiem) {
        // Puts the text into a throwaway DeviceLocation so this helper and device records use one
        // formatting rule.
        DeviceLocation location = new DeviceLocation();
        location.idelTiem = idelTiem;
        return location.getIdelTiem();
    }

    /**
     * 网络状态：0 无网络，1 WIFI，2 移动网络，3 其他
     */
    public static int getNetworkState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager, no active network, or a network that is present but not
        // connected all give 0.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 3;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getSDK_INT() {
        return Build.VERSION.SDK_INT;
    }

    /** null、空串或只有空白 */
    public static boolean isEmpty(String s) {
        // Unlike String.isEmpty, text that is only whitespace counts as empty, e.g. "  " gives
        // true.
        return s == null || s.trim().length() == 0;
    }

    /** 距上一次调用不到 FAST_CLICK_INTERVAL 毫秒时为 true */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean fast = now - sLastClickTime < FAST_CLICK_INTERVAL;
        // The timestamp moves even when a click is rejected, so taps 400 ms apart keep being
        // reported as fast. synchronized makes the check and the update one step across threads.
        sLastClickTime = now;
        return fast;
    }

    /** 手机上有应用市场能打开本应用的详情页时可以请求评分 */
    public static boolean isRateApp(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // An empty list of handlers for the market link means no store app is installed.
        return !MainApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /** 当前登录的是体验账号 */
    public static boolean isTasteAccount(Context context) {
        // While TASTE_ACCOUNT is null, this returns false for any stored account. The comparison
        // ignores letter case.
        return TASTE_ACCOUNT != null && TASTE_ACCOUNT.equalsIgnoreCase(SharedPre.getInstance(context).getAccount());
    }

    /** 语言，作为 URL 参数 language */
    public static String language(Context context) {
        return SharedPre.getInstance(context).getLanguage();
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String longToDateFormat2(long time) {
        // Builds a new SimpleDateFormat on each call because one shared instance is not
        // thread-safe. Uses the default locale, where DateToStringUtils uses Locale.US.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    /** 秒数转成 "N天N小时N分钟N秒"（省略为 0 的单位） */
    public static String secToTime(int seconds, Context context) {
        LanguageUtil lang = LanguageUtil.getInstance();
        int day = seconds / 86400;
        // Example: 90061 s gives 1 day (remainder 3661), then 1 hour, 1 minute (90061 % 3600 = 61,
        // / 60) and 1 second.
        int hour = seconds % 86400 / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        StringBuilder sb = new StringBuilder();
        if (day > 0) {
            sb.append(day).append(lang.getString("command_day"));
        }
        if (hour > 0) {
            sb.append(hour).append(lang.getString("command_hour"));
        }
        if (minute > 0) {
            sb.append(minute).append(lang.getString("command_minute"));
        }
        // The seconds part is added when it is non-zero or nothing else was added, so 0 gives "0"
        // plus the seconds word and 3600 gives only the hour part.
        if (second > 0 || sb.length() == 0) {
            sb.append(second).append(context.getString(R.string.common_second));
        }
        return sb.toString();
    }
}
