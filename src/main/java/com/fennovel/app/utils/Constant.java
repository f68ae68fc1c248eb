/*
 * Central configuration of service base URLs, app identifiers and feature flags. Fields marked
 * final are compile-time constants that Java inlines into every class that reads them, so changing
 * one means recompiling those callers. Fields without final are ordinary mutable statics: any code
 * may reassign them while the app runs, and readers see the last value assigned.
 */
package com.fennovel.app.utils;

public class Constant {
    public static final String AGREEMENT_PATH="http://app.vendor-a.example/api/share?ver=2&method=traceAgreement";
    /**
     * As a final false constant, code guarded by this flag can be dropped by the compiler.
     */
    public static final boolean SHOW_ADVERTISEMENT=false;
    public  static final String DEFAUL_LANGUAGE ="zh_ALL";
    public  static final String VER ="1";
    public  static final String APP_TYPE ="1";
    public static final String APP_TYPE_YUNCHE="YUNCHE";
    public  static final String APP_NAME ="tuqiang";
    public  static final String AD_APPNAME ="tuqiang";//广告名称
    public static  String API_HOST = "http://ebikeapp.vendor-b.example/";
    public static  String UAT_HOST = "http://ebikeappuat.vendor-b.example/";
    public static  String TEST_HOST = "http://203.0.113.20:9991/";
    public static  String IMG_HOST = "http://statics.vendor-a.example/";
    public static  String ADVERTISEMENT_PATH = "http://ads.vendor-a.example/ad/";
    /**
     * Unlike ADVERTISEMENT_PATH, this test path is final and cannot be reassigned at run time.
     */
    public static final String ADVERTISEMENT_PATH_TEST = "http://172.16.0.116:9777/ad/";
    public static  String ICON_HOST = "http://icons.vendor-d.example/";//云图标路径（七牛）

    public static  String SHARE_TEST_HOST = "http://fkcsat.vendor-b.example/";//分享测试

    public static String IMG_HOST_TEST="http://images.vendor-d.example/";//云图片路径（七牛）
    public static  String SHARE_API_HOST = "http://fk.vendor-c.example/";//分享1
    public static  String SHARE_TRACK_URL = "http://share.vendor-a.example";//分享2
    public static  String SHARE_URL = "https://www.pgyer.com/+9";//分享3
    public static final String WEIXIN_PAY_APPID = "YOUR_WEIXIN_PAY_APP_ID";  //微信支付appid
    public static  String UPDATE_PATH = "http://down.vendor-b.example/";
    /**
     * Holds the same value as UPDATE_PATH but is final, so reassigning UPDATE_PATH leaves this one
     * unchanged.
     */
    public static final String LANGUAGE_PATH = "http://down.vendor-b.example/";
    public static  String GOODS_LIST_PATH = "https://shop.vendor-b.example";//商品路径
    public static final String LANGUAGE_PATH_TEST="http://download.vendor-b.example/";
    public static final String UPDATE_PATH_TEST="http://downloadsat.vendor-b.example/";
    public static final String GOODS_LIST_PATH_TEST="http://mallsat.vendor-b.example";//商品路径
    public static final String SYSTEM_NOTICE_RLEASE = "http://203.0.113.10:9080/download/notice?action=GET";
    public static final String SYSTEM_NOTICE_TEST = "http://172.16.0.116:8691/download/notice?action=GET";

    public static final String EDITION_TYPE="2";

    /**
     * Mutable, so code reading it gets whatever value was last assigned, not necessarily the
     * literal here.
     */
    public static String MAP_TYPE ="baidu";//MAP_TYPE是那种地图
    public static String MEATHD_NAME ="trackDevice";
    public static final String BAI_DU_TTS_APP_ID="YOUR_BAIDU_TTS_APP_ID";//百度语音合成相关

}
