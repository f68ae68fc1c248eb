package com.fennovel.md5;

/**
 * 注册短信验证码请求的校验串
 */
public class DataUtils {

    private static DataUtils mInstance;

    private DataUtils() {
    }

    public static synchronized DataUtils getInstance() {
        if (mInstance == null) {
            mInstance = new DataUtils();
        }
        return mInstance;
    }

    /**
     * psw of the SMS request: MD5 (lower-case hex) of graphic code + uuid + mobile, in that order.
     */
    public String encode(String graphicCode, String uuid, String mobile) {
        return MD5Utils.encryption(graphicCode + uuid + mobile);
    }
}
