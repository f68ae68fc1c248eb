/*
 * Wraps one private SharedPreferences file as a singleton store for login details, user profile
 * fields, device alert switches, advertisement bookkeeping and API host flags. getInstance must
 * run first, because it opens the file into the static share field that every other method reads
 * or writes. Setters write one key each and commit synchronously, except saveLocalAccounts, which
 * uses apply. Getters return a fixed default when a key is absent, and that default differs by
 * key: "", false, true, 0 or -1.
 */
package com.fennovel.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Map;

public class SharedPre {

    /**
     * Created on the first getInstance call and returned unchanged on every later call; the
     * instance holds no fields of its own, so all data lives in share.
     */
    public static SharedPre mSharedPre = null;
    /**
     * Opened from the Context passed to the first getInstance call; contexts passed on later calls
     * are ignored, and all methods work on this one file.
     */
    private static SharedPreferences share = null;


    /**
     * Name of the preferences file on disk; changing it would leave previously stored values in
     * the old file, out of reach of these getters.
     */
    public static final String PET_SHERED_FILE = "police_shared_file";
    public static final String USER_ACCOUNT = "account";
    public static final String USER_TOKEN = "usertoken";
    public static final String USER_USERNAME = "username";
    public static final String GET_VERIFY_CODE = "code";
    public static final String USER_PSWD = "password";

    public static final String USER_COMPANY = "user_company";
    public static final String USER_TYPE = "user_type"; //用户类型
    public static final String USER_PARENTFLAG = "user_parentFlag";
    public static final String USER_ID = "userid";
    public static final String USER_TEL = "user_tel";
    public static final String SHOWPANORAMAING = "IsShowPanoramaing";
    public static final String SINGLESHOWPANORAMAING = "singleshowpanoramaing";
    public static final String LANGUAGE = "language";
    public static final String JUST_INSTALL = "justinstall";
    public static final String LOGIN_STATE = "login_state";
    /**
     * A different key from USER_ACCOUNT: getUserAccount reads "user_account", while saveAccount
     * and getAccount use "account".
     */
    public static final String SP_USER_ACCOUNT = "user_account";//用来记录用户帐号
    public static final String REMBER_PWD = "rember_pwd";//是否需要记住密码
    public static final String AUTOLOGIN = "autologin";//是否应用开启自动登录
    public static final String APP_STATUS = "appstatus";
    public static final String DEVICE_NOTICE = "notice";
    public static final String DEVICE_ALARM = "alarm";
    public static final String DEVICE_NOISE = "noise";
    public static final String DEVICE_VIBRATE = "vibrate";
    public static final String DEVICE_SHAKE = "shake";
    public static final String APP_RATE_TIME = "app_rate";
    public static final String ACCOUNT_LIST = "accountList";
    public static final String HOME_DIALOG_AD_SHOWTIME = "home_dialog_ad_showtime";
    public static final String LIST_AD_SHOWTIME = "list_ad_showtime";
    public static final String HOME_DIALOG_AD_URL = "home_dialog_ad_url";
    public static final String LIST_AD_URL = "list_ad_url";
    public static final String AD_USER_INFO = "ad_user_info";
    public static final String AD_USER_ORG_ID = "ad_user_org_id";
    public static final String USER_INFO_JSON = "USER_INFO_JSON";
    /**
     * Private, so this key is reached only through saveLoginUser and getLoginUser.
     */
    private static final String LOGIN_USER = "loginUser";
    public static final String IS_SHOW_WEB_MAP = "is_show_web_map";
    public static final String WEB_MAP_SHARED = "web_map_shared";
    /**
     * Private like LOGIN_USER; only saveMessageFlag and getMessageFlag touch it.
     */
    private static final String MESSAGE_FLAG = "messageFlag";
    public static final String QUICK_LOGIN_PHONE = "quick_login_phone";//一键登录手机号
    public static final String LOGIN_TYPE = "login_type";//登录方式
    public static final String API_HOST = "api_host";
    public static final String API_HOST_NEW = "api_host_new";

    private SharedPre() {

    }

    /**
     * Both null checks are needed: share may be set before mSharedPre, and each is filled in at
     * most once.
     */
    public static SharedPre getInstance(Context context) {

        if (share == null) {
            share = context.getSharedPreferences(
                    PET_SHERED_FILE, Context.MODE_PRIVATE);
        }
        if (mSharedPre == null) {
            mSharedPre = new SharedPre();
        }
        return mSharedPre;

    }

    public void putString(String key, String value) {
        // commit writes to disk before returning; its boolean success result is discarded here and
        // in every other setter that uses commit.
        share.edit().putString(key, value).commit();
    }

    public String getString(String key, String deaults) {
        return share.getString(key, deaults);
    }

    public void putBoolean(String key, boolean values) {
        share.edit().putBoolean(key, values).commit();
    }

    public boolean getBoolean(String key) {
        // Defaults to false, unlike several dedicated getters below that default to true, so
        // reading DEVICE_NOTICE through this method gives false before it is first saved, while
        // getNotice gives true.
        return share.getBoolean(key, false);
    }

    public void saveAccount(String account) {
        share.edit().putString(USER_ACCOUNT, account).commit();
    }

    public String getUserName() {
        return share.getString(USER_USERNAME, "");
    }

    public void saveToken(String account) {
        share.edit().putString(USER_TOKEN, account).commit();
    }

    public String getToken() {
        return share.getString(USER_TOKEN, "");
    }

    public void saveUserName(String account) {
        share.edit().putString(USER_USERNAME, account).commit();
    }

    public String getAccount() {
        return share.getString(USER_ACCOUNT, "");
    }

    /**
     * 一键登录手机号
     */
    public void saveQuickLoginPhone(String phone) {
        share.edit().putString(QUICK_LOGIN_PHONE, phone).commit();
    }

    public String getQuickLoginPhone() {
        return share.getString(QUICK_LOGIN_PHONE, "");
    }

    /**
     * 登录验证码
     */
    public void saveVerifyCode(String verifyCode) {
        share.edit().putString(GET_VERIFY_CODE, verifyCode).commit();
    }

    public String getVerifyCode() {
        return share.getString(GET_VERIFY_CODE, "");
    }

    public void saveUserPswd(String account) {
        share.edit().putString(USER_PSWD, account).commit();
    }

    public void saveUserCompany(String account) {
        share.edit().putString(USER_COMPANY, account).commit();
    }

    public String getUserCompany() {
        return share.getString(USER_COMPANY, "");
    }

    public void saveUserHeadImage(String account) {
        // The key is the literal "USER_HEAD_IMAGE", not a constant, so getUserHeadImage must use
        // the same spelling.
        share.edit().putString("USER_HEAD_IMAGE", account).commit();
    }

    public String getUserHeadImage() {
        return share.getString("USER_HEAD_IMAGE", "");
    }

    public void saveUserType(String account) {
        share.edit().putString(USER_TYPE, account).commit();
    }

    public String getUserType() {
        return share.getString(USER_TYPE, "");
    }

    public String getUserParentFlag() {
        return share.getString(USER_PARENTFLAG, "");
    }

    public void saveUserParentFlag(String parentFlag) {
        share.edit().putString(USER_PARENTFLAG, parentFlag).commit();
    }

    public String getUserPswd() {
        return share.getString(USER_PSWD, "");
    }

    public String getUserID() {
        return share.getString(USER_ID, "");
    }

    public void saveUserID(String account) {
        share.edit().putString(USER_ID, account).commit();
    }

    public String getUserAccount() {
        // Nothing in this class writes this key through a dedicated setter; it can only be filled
        // through putString(SP_USER_ACCOUNT, ...).
        return share.getString(SP_USER_ACCOUNT, "");
    }

    public void saveAutoLogin(boolean isAutologin) {
        share.edit().putBoolean(AUTOLOGIN, isAutologin).commit();
    }

    public boolean getAutoLogin() {
        return share.getBoolean(AUTOLOGIN, false);
    }

    public void saveAppstatus(boolean isAppstatus) {
        share.edit().putBoolean(APP_STATUS, isAppstatus).commit();

    }

    public boolean getAppstatus() {
        return share.getBoolean(APP_STATUS, false);
    }

    /**
     * 是否显示全景
     */
    public void setShowpanorama(boolean flag) {
        share.edit().putBoolean(SHOWPANORAMAING, flag).commit();
    }

    public boolean getShowpanorama() {
        // Defaults to true, so panoramas count as enabled until setShowpanorama(false) is saved.
        return share.getBoolean(SHOWPANORAMAING, true);
    }

    /**
     * 单个设备是否显示全景
     */
    public void setSingleShowpanorama(boolean flag) {
        share.edit().putBoolean(SINGLESHOWPANORAMAING, flag).commit();
    }

    public boolean getSingleShowpanorama() {
        return share.getBoolean(SINGLESHOWPANORAMAING, true);
    }

    /**
     * 切换语言
     */
    public void setLanguage(String language) {
        share.edit().putString(LANGUAGE, language).commit();

    }

    public String getLanguage() {
        // Returns "zh" until setLanguage stores another value.
        return share.getString(LANGUAGE, "zh");
    }

    public void saveJustInstall(boolean isJust) {
        share.edit().putBoolean(JUST_INSTALL, isJust).commit();
    }

    public boolean getJustInstall() {
        // Stays true until saveJustInstall(false) is written, so a fresh install reads true.
        return share.getBoolean(JUST_INSTALL, true);
    }

    /**
     * 消息提示
     */
    public void saveNotice(Boolean notice) {
        // The Boolean parameter is unboxed for putBoolean, so passing null throws
        // NullPointerException; the same holds for saveAlarm, saveNoise, saveVibrate and
        // saveShake.
        share.edit().putBoolean(DEVICE_NOTICE, notice).commit();
    }

    public boolean getNotice() {
        // This and the other device alert getters below default to true, so every alert is on
        // until the user turns it off.
        return share.getBoolean(DEVICE_NOTICE, true);
    }

    /**
     * 报警声音
     */
    public void saveAlarm(Boolean alarm) {
        share.edit().putBoolean(DEVICE_ALARM, alarm).commit();
    }

    public boolean getAlarm() {
        return share.getBoolean(DEVICE_ALARM, true);
    }

    /**
     * 声控报警
     */
    public void saveNoise(Boolean noise) {
        share.edit().putBoolean(DEVICE_NOISE, noise).commit();
    }

    public boolean getNoise() {
        return share.getBoolean(DEVICE_NOISE, true);
    }

    /**
     * 振动提示
     */
    public void saveVibrate(Boolean vibrate) {
        share.edit().putBoolean(DEVICE_VIBRATE, vibrate).commit();
    }

    public boolean getVibrate() {
        return share.getBoolean(DEVICE_VIBRATE, true);
    }

    /**
     * 摇一摇提示
     */
    public void saveShake(Boolean shake) {
        share.edit().putBoolean(DEVICE_SHAKE, shake).commit();
    }

    public boolean getShake() {
        return share.getBoolean(DEVICE_SHAKE, true);
    }

    /**
     * 上次应用评分提示时间
     */
    public void saveAppRateTime(long curTime) {
        share.edit().putLong(APP_RATE_TIME, curTime).commit();
    }

    public long getAppRateTime() {
        // Returns 0 until saveAppRateTime is first called, which is how a never-saved time is told
        // apart from a real one.
        return share.getLong(APP_RATE_TIME, 0);
    }

    /**
     * 获取本地登录过的用户帐号信息
     */
    public String getLocalAccounts() {
        // Returns the JSON object written by saveLocalAccounts, for example {"a":"1"} for a
        // one-entry map, or "" if it was never saved.
        return share.getString(ACCOUNT_LIST, "");
    }

    /**
     * 保存本地登录过的用户帐号信息
     */
    public void saveLocalAccounts(Map<String, String> map) {
        Gson gson = new Gson();
        String accountListJson = gson.toJson(map);
        // apply updates the in-memory values at once and writes to disk in the background, so
        // getLocalAccounts called right after still sees the new JSON.
        share.edit().putString(ACCOUNT_LIST, accountListJson).apply();
    }

    /**
     * 保存广告信息
     */
    public void saveAdJson(String adName, String json) {
        // The key is built from the name, so adName "home" is stored under "homeAdJson"; getAdJson
        // must receive the same name to read it back.
        share.edit().putString(adName + "AdJson", json).commit();
    }

    /**
     * 获取广告信息
     */
    public String getAdJson(String adName) {
        return share.getString(adName + "AdJson", "");
    }

    /**
     * 主页弹框广告 上次展示时间
     */
    public String getHomeDialogAdShowtime() {
        // Stored as a String in whatever format the caller passes; no parsing is done here.
        return share.getString(HOME_DIALOG_AD_SHOWTIME, "");
    }

    public void saveHomeDialogAdShowtime(String showtime) {
        share.edit().putString(HOME_DIALOG_AD_SHOWTIME, showtime).commit();
    }

    /**
     * 主页弹框广告 上次展示的广告地址
     */
    public String getHomeDialogAdUrl() {
        return share.getString(HOME_DIALOG_AD_URL, "");
    }

    public void saveHomeDialogAdUrl(String link) {
        share.edit().putString(HOME_DIALOG_AD_URL, link).commit();
    }

    /**
     * 列表广告 上次展示时间
     */
    public String getListAdShowtime() {
        return share.getString(LIST_AD_SHOWTIME, "");
    }

    public void saveListAdShowtime(String showtime) {
        share.edit().putString(LIST_AD_SHOWTIME, showtime).commit();
    }

    /**
     * 列表广告 上次展示的广告地址
     */
    public String getListAdUrl() {
        return share.getString(LIST_AD_URL, "");
    }

    public void saveListAdUrl(String link) {
        share.edit().putString(LIST_AD_URL, link).commit();
    }

    public void saveCurrentAdIndex(int type,int index) {
        // One key per type: type 2 is stored under "adIndex2", so indexes for different types do
        // not overwrite each other.
        share.edit().putInt("adIndex"+type,index).commit();
    }

    public int getLastAdIndex(int type) {
        // Returns -1 when no index has been saved for this type.
        return share.getInt("adIndex"+type,-1);
    }
    public void saveCurrentAdVersion(int type,long index) {
        // Uses the same per-type scheme as the index, e.g. "adVersion2", and stores a long.
        share.edit().putLong("adVersion"+type,index).commit();
    }

    public long getAdVersion(int type) {
        // Returns -1 when no version has been saved for this type.
        return share.getLong("adVersion"+type,-1);
    }
    /**
     * 保存用户信息
     */
    public void saveUserInfo(String info) {
        share.edit().putString(AD_USER_INFO, info).commit();
    }

    public String getUserInfo() {
        return share.getString(AD_USER_INFO, "");
    }

    /**
     * 用户注册手机号
     */
    public void saveUserTel(String tel) {
        share.edit().putString(USER_TEL, tel).commit();
    }

    public String getUserTel() {
        return share.getString(USER_TEL, "");
    }

    /**
     * 消息通知标记
     */
    public void saveMessageFlag(int flag) {
        share.edit().putInt(MESSAGE_FLAG, flag).commit();
    }

    public int getMessageFlag() {
        return share.getInt(MESSAGE_FLAG, 0);
    }

    /**
     * 测试环境
     */
    public void saveTestApiHost(boolean isTest) {
        // A boolean under "api_host", separate from the int stored by saveApiHost under
        // "api_host_new"; the two are read independently.
        share.edit().putBoolean(API_HOST, isTest).commit();
    }

    public void saveApiHost(int type){
        share.edit().putInt(API_HOST_NEW,type).commit();
    }
    public int isApiHost(){
        // Returns 0 until saveApiHost stores another value.
        return  share.getInt(API_HOST_NEW,0);
    }

    public boolean isTestApiHost() {
        return share.getBoolean(API_HOST, false);
    }

    /**
     * 用户组织Id
     */
    public void saveUserOrgId(String orgId) {
        share.edit().putString(AD_USER_ORG_ID, orgId).commit();
    }

    public String getUserOrgId() {
        return share.getString(AD_USER_ORG_ID, "");
    }

    public void saveUserInfoJson(String value) {
        // TextUtils.isEmpty is true for both null and "", so a null argument is stored as ""
        // instead.
        if (TextUtils.isEmpty(value))
            value = "";
        share.edit().putString(USER_INFO_JSON, value).commit();
    }

    public String getUserInfoJson() {
        return share.getString(USER_INFO_JSON, "");
    }

    public void saveLoginUser(String loginUser){
        share.edit().putString(LOGIN_USER, loginUser).commit();
    }

    public String getLoginUser(){
        return share.getString(LOGIN_USER, "");
    }

    /**
     * 用于标记离开百度导航页时，禁止重复调用百度导航onDestroy
     */
    public boolean getNaviOnDestroy() {
        // Returns 0 if setNaviOnDestroy was never called, so the elapsed time is large and the
        // stored flag is used.
        long existTime = share.getLong("BAIDU_NAVI_ONDESTROY_TIME", 0);
        // Within 3000 ms of the last setNaviOnDestroy, this returns false whatever flag was saved:
        // set at 10000, a call at 12000 gives 2000 < 3000 and returns false, while a call at 14000
        // returns the stored flag.
        if((System.currentTimeMillis() - existTime) < 3 * 1000) {
            return false;
        }else{
            // Defaults to true when no flag has been stored.
            return share.getBoolean("BAIDU_NAVI_ONDESTROY", true);
        }
    }
    public void setNaviOnDestroy(boolean value) {
        // The flag and the timestamp are committed separately; each call resets the timestamp,
        // which starts the 3-second window in getNaviOnDestroy again.
        share.edit().putBoolean("BAIDU_NAVI_ONDESTROY", value).commit();
        share.edit().putLong("BAIDU_NAVI_ONDESTROY_TIME", System.currentTimeMillis()).commit();
    }
}
