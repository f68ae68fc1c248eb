/*
 * Collects the app's shared constants in nested holder classes: intent and bundle keys, request
 * codes, broadcast and event flags, HTTP cache headers, storage paths, device and alarm codes.
 * Most members are compile-time constants, but several arrays are built while the class
 * initializes, using LanguageUtil for localized labels. getUserControlItems rewrites two shared
 * static arrays as a matched pair of labels and icons, and callers must run it before reading
 * them. The flag helpers in message join a caller name to a fixed suffix so success and failure
 * broadcasts can be told apart per caller.
 */
package com.fennovel.app.common;

import android.os.Environment;

import com.fennovel.app.R;

import java.io.File;

public final class C {

    /**
     * 用户类型
     * app：普通用户
     * platform: 平台用户
     */
    public static class UserType {
        /**
         * These two fields are public static but not final, so any code can reassign them at
         * runtime and change the value every later reader sees.
         */
        public static String NORMAL_USER = "app";
        public static String PLATFORM = "platform";
    }

    public final static class invariant {
        public final static int APP_TYPE = 0;
        public final static int PAGESIZEALL = 100000;
        public final static int PAGESIZE = 10;
        public final static int REQUEST_CODE_1 = 1;
        public final static int REQUEST_CODE_2 = 2;
        public final static int REFRESH_DELAYED = 15;
        /**
         * 5 * 1000 is folded to the int 5000 at compile time; MOVE_DELAYED likewise evaluates to
         * 30000.
         */
        public final static int TRACK_DELAYED = 5 * 1000;
        public final static int PLAY_TRACK_POINT_DELAYED = 500;
        public final static int PLAY_TRACK_DELAYED = 80;
        public final static int MOVE_DELAYED = 30 * 1000;
        public final static int GET_ADDRESS_DELAYED = 10000;
        /**
         * Declared long rather than int, unlike the neighbouring delays, so arithmetic with it is
         * done in long.
         */
        public final static long TRACE_TIME = 10000;
        public final static int PHONE_RESOLUTION_720 = 720;
        public final static int DEVICE_CONDITION = 2;
    }

    public final static class key {

        public static final String TOP_TITLE = "top_title";

        /**
         * Several keys in this class share a string value: IMEI_KEY and ACTION_IMEI are both
         * "imei", DEVICE_KEY and ACTION_DEVICE are both "device", and TRIPFLAG_KEY and
         * ACTION_TRIPFLAG are both "tripflag". A value stored under one name is therefore read
         * back under the other.
         */
        public static final String IMEI_KEY = "imei";
        public static final String DEVICENAME_KEY = "devicename";
        public static final String DEVICE_KEY = "device";
        public static final String ICON_KEY = "icon";
        public static final String DEVICESTATUS_KEY = "devicestatus";
        // 是否是关爱版
        public static final String ISPHOTOFLAG_KEY = "isphoto";
        // 是否拍照
        public static final String PHOTOFLAG_KEY = "photoFlag";
        public static final String VIDEOFLAG_KEY = "videoFlag";
        // 是否轨迹
        public static final String TRIPFLAG_KEY = "tripflag";
        public static final String CANSWITCHCAMERA = "canSwitchCamera";

        /**
         * These labels are fixed Chinese strings, not lookups through LanguageUtil, so they do not
         * follow the app language. Some repeat: KNAPSACK_PAY and KNAPSACK_TRACK_FLOW_RECHARGE are
         * equal, as are KNAPSACK_WEILAN and HOU_SHI_JING_WEILAN, so an equals test cannot tell
         * either pair apart.
         */
        public final static String KNAPSACK_FAMILY_NUMBER = "SOS";// 家庭号码
        public final static String KNAPSACK_REAL_TIME = "实时视频";
        public final static String KNAPSACK_TRAJECTORY = "轨迹";
        public final static String KNAPSACK_ZHILIN = "指令";
        public final static String KNAPSACK_WEILAN = "围栏";
        public final static String KNAPSACK_LUYING = "录音";
        public final static String KNAPSACK_LOVE = "关爱提醒";
        public final static String KNAPSACK_KONGZHITAI = "控制台";
        public final static String KNAPSACK_NETWORK_SETTING = "网络设置";
        public final static String KNAPSACK_SHARE = "分享";
        public final static String KNAPSACK_NAVIGATION = "导航";
        public final static String KNAPSACK_NAVIGATION_BY_CAR = "导航寻车";
        public final static String KNAPSACK_NAVIGATION_TRACKING = "导航寻人";
        public final static String KNAPSACK_VIDEO_CAMERA = "拍照/视频";
        public final static String KNAPSACK_MEDIA_LOCAL = "媒体库";
        public final static String KNAPSACK_SKIN = "主题皮肤";
        public final static String KNAPSACK_TRACK = "追踪";
        public final static String KNAPSACK_MEDIA_SYNC = "媒体同步";
        public final static String KNAPSACK_RENEW_PLATFORM = "平台续费";
        public final static String KNAPSACK_PAY = "充值";
        public final static String KNAPSACK_ADDRESS_SHARE = "分享位置";
        public final static String KNAPSACK_TRACK_FLOW_RECHARGE = "充值";
        public final static String KNAPSACK_MENU_CAMERA = "拍照";
        public final static String KNAPSACK_MENU_VIDEO = "视频";
        public final static String KNAPSACK_MORE = "更多";
        public final static String HOU_SHI_JING_NAVIGATION_BY_CAR = "一键寻车";
        public final static String HOU_SHI_JING_WEILAN = "围栏";

        /**
         * Not final, unlike the keys around it, so it is not a compile-time constant and can be
         * reassigned.
         */
        public static String FROM_FENCE_EDIT = "form_edit_fence";

        /**
         * LNG_KEY and ACTION_LNG share the value "lng", and SEGMENT_KEY and ACTION_SEGMENT share
         * "segment"; LAG_KEY uses "lag", which differs from ACTION_LAT's "lat".
         */
        public static final String LNG_KEY = "lng";
        public static final String LAG_KEY = "lag";
        public static final String SEGMENT_KEY = "segment";
        public static final String CAMERAFLAG_KEY = "cameraFlag";
        public static final String NO_SHOW_RIGHT_BUTTON = "noshowrightbutton";
        public static final String USERNAME_KEY = "username";
        public static final String IMEI_UUID = "uuid";
        /**
         * The int request codes in this class are all distinct, as are REQUEST_CODE_1 and
         * REQUEST_CODE_2 in invariant, so a result handler can dispatch on them without overlap.
         * Any new code must avoid the numbers already taken here.
         */
        public static final int TUQIANG_DETAIL_PHONE_REQUEST_CODE = 49;
        public static final String PICKTYPE = "pickType";
        public static final int ELDERLY_TERMINAL_REQUEST_CODE = 32;
        public static final int FINSH_KNAPSACKMAINACTIVITY_REQUEST_CODE = 34;
        public static final int FINSH_MIRRORACTIVITY_REQUEST_CODE = 35;
        public static final int ELDERLY_MORE_REQUEST_CODE = 22;
        public static final int KNAPSACK_MODIFY_TERMINAL_NUM_REQUEST_CODE = 33;
        public static final int ELDERLY_BIRTHDAY_REQUEST_CODE = 21;
        public static final int KNAPSACK_MODIFY_DEVICE_NAME_REQUEST_CODE = 23;
        public static final int MIRROR_MODIFY_DEVICE_NAME_REQUEST_CODE = 24;
        public static final int MIRROR_VIDEO_TIME_PICK_REQUEST_CODE = 25;
        public static final int TYPE_PHOTOGRAPH = 36;
        public static final int TYPE_VIDEOTAPE = 37;
        public static final String MIRROR_CAMERA_TYPE = "camera_type";
        public static final String MIRROR_VIDEO_TIME = "video_time";
        public static final int TUQIANG_MODIFY_DEVICERNAME_REQUEST_CODE = 38;
        public static final int TUQIANG_MODIFY_DEVICENUMBER_REQUEST_CODE = 39;
        public static final int TUQIANG_MODIFY_SELECT_ICON_REQUEST_CODE = 40;
        public static final int TYPE_EDIT_FENCE = 41;
        public static final int TYPE_ADD_FENCE = 48;
        public static final String ACTION_HAS_VEHICLE = "hadOtherVehicle";

        public final static String JIMIHTTPCRYPTO_APPKEY = "YOUR_APP_KEY";
        public final static String JIMIHTTPCRYPTO_SECRET = "YOUR_APP_SECRET";

        public final static String ACTION_DEVICE = "device";
        public final static String ACTION_URL = "mUrl";
        public final static String ACTION_LATLNG = "latlng";
        public final static String ACTION_GEOBEAN = "geobean";
        public final static String ACTION_IMEI = "imei";
        public final static String ACTION_LAT = "lat";
        public final static String ACTION_LNG = "lng";
        public final static String ACTION_STATUS = "Status";
        public final static String ACTION_TRIPFLAG = "tripflag";
        public final static String ACTION_ACTIVATIONFLAG = "ActivationFlag";
        public final static String ACTION_EXPIREFLAG = "ExpireFlag";
        public final static String ACTION_SPEEDTYPE = "speedType";
        public static final String ACTION_DEVICENAME = "devicename";
        public static final String ACTION_NICKNAME = "nickname";
        public static final String ACTION_ICON = "icon";
        public static final String ACTION_SCORE = "score";
        public static final String ACTION_ALARM = "alarm";
        public static final String ACTION_ISOBD = "isobd";
        public static final String ACTION_VEHICLE_NAME = "veh_name";
        // 上一界面是否为添加设备操作
        public static final String ACTION_IS_ADD_DEVICE = "action_is_add_device";
        public final static String ACTION_SHOW_CHANGE_TRACK_TIME = "show_track_time";
        public final static String ACTION_DEALER_VEHICLE = "dealer_vehicle";
        public final static String ACTION_CANCLE_IMEIS = "cancle_imeis";

        public final static String CAMER_FLAG = "camer_flag";
        public final static String ACTION_MAC = "action_mac";

        public static final String ACTION_SEGMENT = "segment";
        public final static String ACTION_IMEIS = "imeis";
        public final static String ACTION_USERID = "userid";
        public static final String ACTION_ARRAYLIST = "arraylist";
    }

    public final static class startupType {
        /**
         * The three modes are the consecutive ints 0, 1 and 2.
         */
        public final static int responsive_model = 0;//响应模式
        public final static int manual_mode = 1;//手动模式
        public final static int auto_mode = 2;//自动模式
    }

    public final static class dir {
        /**
         * Both paths start with a separator and carry no root, so they only form a location when
         * appended to a base directory.
         */
        public final static String HOME = "/jimi/tuqing";
        public final static String LANGUNAGE = "/language";
    }

    public final static class message {

        /**
         * These flags are fully qualified class-name strings used as identifiers; they must match
         * exactly between the code that sends a flag and the code that checks it.
         */
        public static final String PUSH_FLAG = "com.fennovel.app.modules.message.push.PushReceiver";
        public static final String JUPSH_FLAG = "com.fennovel.app.modules.message.jpush.JPushReceiver";
        // 华为推送获取Token
        public static final String PUSH_FLAG_HUAWEI_GET_TOLEN = "com.fennovel.app.modules.message.push.huaiwei.get.token";
        // 友盟推送获取消息
        public static final String PUSH_FLAG_UMENG_GET_MSG = "com.fennovel.app.modules.message.push.get.msg";

        public static final String CHANAGE_DEVICE = "chanage_device";
        public static final String RELOGIN_ERRO = "relogin_erro";
        public static final String TURN_ALARM = "turn_alarm_msg";//报警类型
        public static final String ADD_VEHICLE_SUCCESS = "add_device_success";//添加成功
        public static final String REMOVE_VEHICLE_SUCCESS = "remove_vehicle_success";
        public static final String MODIFY_VEHICLE_NAME = "modify_vehicle_name";
        public static final String MODIFY_VEHICLE_IMG = "modify_vehicle_img";
        public final static String ENVENT_BUS_FLAG_WEI_CHART_PAY = "envent_bus_flag_wei_chart_pay";
        public static final String NETWORK_RECIVER = "com.fennovel.app.reciver.Networkreciver";

        /**
         * 60 * 60 * 24 = 86400 seconds, one day, which makes CACHE_CONTROL_CACHE the HTTP header
         * value "only-if-cached, max-stale=86400". That asks for a cached response up to a day
         * old, without going to the network.
         */
        public static final long CACHE_STALE_SEC = 60 * 60 * 24;
        public static final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + CACHE_STALE_SEC;
        /**
         * The HTTP directive max-age=0 treats any cached copy as stale at once, so the response
         * must be revalidated over the network.
         */
        public static final String CACHE_CONTROL_NETWORK = "max-age=0";

        public final static String SERVICEAPI_PACKGENAME = "com.fennovel.app.protocol.ServiceApi";
        public final static String SERVICEPROX_CONTACT_METHOD = "onBind";
        public final static String SERVICEPROX_METHOD_FLG_CONNECT = "connect";
        public final static String SERVICEPROX_METHOD_FLG_REG = "reg";
        public final static String SERVICEPROX_METHOD_FLG_FIEL = "fiel";
        public final static String SERVICEPROX_METHOD_FLG_GET = "GET";
        public final static String SERVICEPROX_METHOD_FLG_DYNAMICURL = "DynamicUrl";
        /**
         * Both endpoint constants below are the same "/api" path.
         */
        public final static String CONNECTSERVICE_PACKGENAME = "com.fennovel.app.protocol.ConnectServiceImpl";
        public final static String CONNECTSETVICEIMPL_CONNECT = "/api";
        public final static String CONNECTSETVICEIMPL_REG = "/api";
        /**
         * ASSISTPROCESSSERVICE_PACKGENAME and ROCESS_ASSISTSERVICE_NAME below hold the same
         * service class name.
         */
        public final static String ASSISTPROCESSSERVICE_PACKGENAME = "com.fennovel.app.service.AssistProcessService";
        public static final int SETVICELIST_MAXNUM = 100;//最大数量
        public static final String ROCESS_ASSISTSERVICE_NAME = "com.fennovel.app.service.AssistProcessService";
        public static final String ROCESS_AUXILIARYSERVICE_NAME = "com.fennovel.app.service.AuxiliaryProcessService";
        //通信组件类型
        public static final String ASSISTPROCESS_BINDCODE = "assistprocess_bindcode";
        public static final int ASSISTPROCESS_NET = 0;
        public static final int ASSISTPROCESS_BACKUP = 1;

        /**
         * Both flags share the AssistProcessService prefix and differ only in the final segment.
         * getSuccessFlag and getFailureFlag append them to a caller name.
         */
        public static final String API_SUCCESS = "com.fennovel.app.service.AssistProcessService.API_SUCCESS";
        public static final String API_FAILURE = "com.fennovel.app.service.AssistProcessService.API_FAILURE";

        /**
         * For a caller "login" this returns
         * "login_com.fennovel.app.service.AssistProcessService.API_SUCCESS". The success and failure
         * flags for one caller differ only in the suffix. A null caller gives the prefix "null_".
         */
        public static String getSuccessFlag(String apiCaller) {
            return apiCaller + "_" + C.message.API_SUCCESS;
        }

        /**
         * Mirrors getSuccessFlag with the failure suffix, so a caller that registers for both
         * flags of one name receives only that caller's results.
         */
        public static String getFailureFlag(String apiCaller) {
            return apiCaller + "_" + C.message.API_FAILURE;
        }
    }

    public final static class ExtraName {
        public final static String CURRENT_DEVICE = "cur_device";
        public final static String SET_DEFENCE = "setDefence";
        public final static String CANCLE_DEFENCE = "cancelDefence";
        public final static String FIND_CAR = "findCar";
        public final static String ALL_DEVICE = "all_device";
        public final static String ALL_DEALER_DEVICE = "all_dealer_device";
        /**
         * This key and RE_POWER name the two opposite power actions, interrupt and recovery.
         */
        public final static String INTER_POWER = "interruptOilAndElect";
        public final static String RE_POWER = "recoveryOilAndElect";
        public final static String DEVICE_LOCATION = "DeviceLocation";

        public final static String API_GET_POWER_VALUE = "powerValue";
        public final static String API_FAILURE_RSP = "api_failure_rsp";
        public final static String API_FAILURE_STATUSCODE = "api_failure_statusCode";//statusCode
        public final static String API_CALLER = "api_caller";//标识
        public final static String API_FLAG = "api_flag";//API接口标识
        public final static String API_DATA = "api_data";//API返回数据标识
    }

    // 默认菜单Icon
    public final static int[] MenuIcon = {
            R.drawable.common_commond,
            R.drawable.common_navigation,
            R.drawable.common_fence,
            R.drawable.common_alarm,
            R.drawable.common_info,
            R.drawable.common_redio,
            R.drawable.common_controller,
            R.drawable.common_share,
            R.drawable.common_vehicle_condition,
            R.drawable.common_remote_control,
    };


    /**
     * Evaluated once when C is initialized. It joins the external storage root with tuqiang/media
     * and ends with a separator, so a file name can be appended directly.
     */
    public final static String MEDIA_PATH = Environment.getExternalStorageDirectory() + File.separator + "tuqiang"
            + File.separator + "media" + File.separator;
    /**
     * Unlike MEDIA_PATH, these three paths have no storage root; they start and end with a
     * separator and need a base directory in front.
     */
    public final static String FILE_PATH = File.separator + "tuqiang"
            + File.separator + "voice" + File.separator;
    public final static String CACHE_PATH = File.separator + "tuqiang"
            + File.separator + "image" + File.separator;
    public final static String ADS_PATH = File.separator + "tuqiang"
            + File.separator + "ads" + File.separator;

    /**
     * Six share icons, in the same order as the six labels from getSharePlatform, so index i of
     * one matches index i of the other.
     */
    public static int[] image = new int[]{
            R.drawable.share_wechat,
            R.drawable.share_friend,
            R.drawable.share_qq,
            R.drawable.share_qzone,
            R.drawable.share_weibo,
            R.drawable.share_copy,
    };

    // 必须在 MenuName 之前初始化
    private static LanguageUtil mLanguageUtil = LanguageUtil.getInstance();

    /**
     * Static initializers run in the order they are written, so if mLanguageUtil came after this
     * array it would still be null here and the lookups would throw. The labels are resolved once
     * at class initialization and do not change when the language changes later.
     */
    public static String[] MenuName = {
            mLanguageUtil.getString("common_commond"),
            mLanguageUtil.getString("common_navagation"),
            mLanguageUtil.getString("common_fence"),
            mLanguageUtil.getString("common_alarm"),
            mLanguageUtil.getString("common_info"),
            mLanguageUtil.getString("common_redio"),
            mLanguageUtil.getString("common_controller"),
            mLanguageUtil.getString("common_share"),
            mLanguageUtil.getString("common_vehicle_condition")
    };

    /**
     * Builds a new array on every call, so the labels reflect the language active at call time,
     * unlike MenuName. The third entry is the literal "QQ" and is never localized.
     */
    public static String[] getSharePlatform() {
        return new String[]{
                LanguageUtil.getInstance().getString("wechat"),
                LanguageUtil.getInstance().getString("friend"),
                "QQ",
                LanguageUtil.getInstance().getString("qzone"),
                LanguageUtil.getInstance().getString("weibo"),
                LanguageUtil.getInstance().getString("copy")
        };
    }

    // 产品车型
    public final static class device {
        /**
         * Model names compared as plain strings, so the case and spelling must match exactly.
         */
        public static final String TL310 = "TL310";
        public static final String ET200 = "ET200";
        public static final String ET500 = "ET500";
        public static final String ET25 = "ET25";
        public static final String EV25 = "EV25";
    }

    // 车辆类型
    public final static class vehicleType {
        /**
         * Stored values are upper-case enum-style names, while the Java field names are lower
         * case.
         */
        public static final String electric_bike = "ELECTRIC_BIKE"; // 电动车
        public static final String motorbike = "MOTORBIKE";// 摩托车
    }

    // 报警类型
    public class AlarmType {
        /**
         * Alarm codes are kept as strings, including the negative "-2" and "-1" and the words "in"
         * and "out", so they must be compared with equals rather than parsed. This is an inner
         * (non-static) class, which still allows static members because each one is a compile-time
         * constant.
         */
        public static final String DYINGGASP_ALARM = "2";//低电报警
        public static final String PULSATOR_ALARM = "3";//震动报警
        public static final String OVERSPEED_ALARAM = "6";//超速报警
        public static final String DISPLACEMENT_ALARM = "9";//位移报警类型
        public static final String COLLISION_ALARAM = "44";//碰撞报警
        public static final String INSIDE_BATTERY_LOW_ALARM = "25";
        public static final String WHEEL_ALARM = "60";//轮报警
        public static final String BATTERY_LOW_ALARM = "90";
        public static final String ACC_ON = "-2";
        public static final String ACC_OFF = "-1";
        public static final String FENCE_IN = "in";
        public static final String FENCE_OUT = "out";
        public static final String ILLEGAL_MOBILE_ALARM = "192";
    }

    // 车辆状态
    public class VehiclStatus {
        /**
         * Fixed Chinese status text that does not go through LanguageUtil.
         */
        public static final String STATIC = "静止中";
        public static final String MONE = "行驶中";
        public static final String OFFLINE = "已离线";
    }

    public class CLICK {
        /**
         * Four tab-click flags, one for each of the tab positions zero to three.
         */
        public final static String MAIN_TAB_ZERO_CLICK = "main_tab_zero_click";
        public final static String MAIN_TAB_FIRST_CLICK = "main_tab_first_click";
        public final static String MAIN_TAB_SECOND_CLICK = "main_tab_second_click";
        public final static String MAIN_TAB_THIRD_CLICK = "main_tab_third_click";
    }

    public class LoginType {
        public static final String userPwdLogin = "user_pwd_login";
        public static final String phoneCodeLogin = "phone_code_login";
    }

    public static class Event {
        public static final String SHARE_SUCCESS = "share_success";
        public static final String UNSHARE_SUCCESS = "unshare_success";
        public static final String ALARM_CHANGE = "alarm_change";
        public static final String BLE_MODEL_CHANGE = "ble_model_change";
    }

    /**
     * Both arrays are null until getUserControlItems first runs. After that they always have equal
     * length, 5 or 4, and entries at the same index belong together.
     */
    public static int [] mItemImgs;
    public static String [] mItemTexts;


    /**
     * Despite its name, this returns nothing; it replaces both shared arrays on each call, and
     * labels are resolved in the current language. Passing true gives five items with fence
     * second. Passing false gives four: fence's label and its item_2 drawable are both dropped, so
     * the order becomes item_5, item_3, item_4, item_1 against command, trace, track and alarm.
     */
    public static void getUserControlItems(boolean isSubAccout) {
        if (isSubAccout) {
            // 1 指令、2 围栏，3轨迹，4追踪，5报警（例）
            mItemTexts = new String[]{
                    LanguageUtil.getInstance().getString("main_list_commond"),
                    LanguageUtil.getInstance().getString("common_fence"),
                    LanguageUtil.getInstance().getString("common_trace"),
                    LanguageUtil.getInstance().getString("common_track"),
                    LanguageUtil.getInstance().getString("common_alarm")
            };
            // Drawables are listed item_5, item_2, item_3, item_4, item_1 to line up with the five
            // labels above, not in numeric order.
            mItemImgs = new int[]{
                    R.drawable.device_circlemenu_bg_item_5_bg,
                    R.drawable.device_circlemenu_bg_item_2_bg,
                    R.drawable.device_circlemenu_bg_item_3_bg,
                    R.drawable.device_circlemenu_bg_item_4_bg,
                    R.drawable.device_circlemenu_bg_item_1_bg};
        } else {
            // 指令，轨迹，追踪，报警（无围栏）
            mItemTexts = new String[]{
                    LanguageUtil.getInstance().getString("main_list_commond"),
                    LanguageUtil.getInstance().getString("common_trace"),
                    LanguageUtil.getInstance().getString("common_track"),
                    LanguageUtil.getInstance().getString("common_alarm")
            };
            // The same drawables as the five-item branch minus item_2, keeping each remaining icon
            // aligned with its label.
            mItemImgs = new int[]{
                    R.drawable.device_circlemenu_bg_item_5_bg,
                    R.drawable.device_circlemenu_bg_item_3_bg,
                    R.drawable.device_circlemenu_bg_item_4_bg,
                    R.drawable.device_circlemenu_bg_item_1_bg};

        }
    }

}
