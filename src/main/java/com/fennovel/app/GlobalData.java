/*
 * Holds the UI process's shared static state: the logged-in user, the phone's last location, push
 * flags, the verification-code countdown and the API host in Constant.API_HOST. Any class may read
 * or write these fields directly, so the last writer wins. logout() resets only the user-bound
 * fields. The device id, screen width, ROM type and countdown fields keep their values, so a
 * second login on the same run still sees them. The three host-switch methods overwrite
 * Constant.API_HOST directly, and later requests use whichever host was set last.
 */
package com.fennovel.app;

import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.utils.Constant;
import com.fennovel.map.MyLatLng;

/**
 * 进程内的全局状态（界面进程）。
 * 线上 API 地址取系统属性 fennovel.api.host（启动命令和测试把它指向服务端替身），未设置时取
 * Constant.API_HOST 的初始值；本类加载时和每次切回线上时读取它，测试/预发布环境的切换也改写 Constant.API_HOST。
 */
public final class GlobalData {

    /** 线上环境地址，toReleasApiHost() 切回它 */
    private static final String RELEASE_API_HOST = Constant.API_HOST;

    static {
        // Static initializers run in textual order, so RELEASE_API_HOST already holds the starting
        // host here. If this block moved above that field, the fallback passed to
        // System.getProperty would be null.
        toReleasApiHost();
    }

    /** 设备标识：IMEI，取不到时为安装标识 */
    public static String DEVICE_ID;
    public static boolean isNormalUser;
    /** 推送到达后置为 true，清除报警红点时复位 */
    public static boolean isPush;
    /** 屏幕宽度（px），MainApplication 启动时写入 */
    public static int mScreenWidth;
    /** 验证码倒计时开始的时间（ms） */
    public static long mstartime;
    /** 验证码倒计时剩余秒数，60 表示没有倒计时 */
    public static int mTime = 60;
    public static String PUSH_TOPIC_USER_ID;
    public static String PUSH_TOPIC_USER_TYPE;
    /** 手机 ROM："1" 华为，"2" 小米，"4" 其他 */
    public static String ROOM_TYPE;

    private static UserInfo mUser;
    private static MyLatLng mLatLng;

    private GlobalData() {
    }

    public static UserInfo getUser() {
        return mUser;
    }

    public static void setUser(UserInfo user) {
        mUser = user;
    }

    /** 手机当前位置，可能为 null */
    public static MyLatLng getLatLng() {
        return mLatLng;
    }

    public static void setLatLng(MyLatLng latLng) {
        mLatLng = latLng;
    }

    /** 是否持有已登录的用户 */
    public static boolean isLogin() {
        // A UserInfo whose id is null or empty counts as logged out, so a half-filled user object
        // does not pass.
        return mUser != null && mUser.id != null && !mUser.id.isEmpty();
    }

    /** 退出登录：丢弃内存中的用户状态 */
    public static void logout() {
        mUser = null;
        mLatLng = null;
        isNormalUser = false;
        isPush = false;
        PUSH_TOPIC_USER_ID = null;
        PUSH_TOPIC_USER_TYPE = null;
    }

    /** 切到测试环境 */
    public static void toTestApiHost() {
        Constant.API_HOST = Constant.TEST_HOST;
    }

    /** 切到预发布环境 */
    public static void toUatApiHost() {
        Constant.API_HOST = Constant.UAT_HOST;
    }

    /** 切回线上环境 */
    public static void toReleasApiHost() {
        Constant.API_HOST = System.getProperty("fennovel.api.host", RELEASE_API_HOST);
    }
}
