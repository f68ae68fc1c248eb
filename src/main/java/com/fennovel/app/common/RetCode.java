package com.fennovel.app.common;

import android.content.Context;

/**
 * 接口返回码 → 提示文字
 */
public class RetCode {

    /**
     * 0 is success, -1 a reply that is not JSON (EventBusModel.getCode); any other code is a
     * failed request and its text carries the code.
     */
    public static String getCodeMsg(Context context, int code) {
        LanguageUtil languageUtil = LanguageUtil.getInstance();
        switch (code) {
            case 0:
                return languageUtil.getString("common_success");
            case -1:
                return languageUtil.getString("protocol_data_error");
            default:
                return languageUtil.getString("protocol_send_failure_and_error_code") + "(" + code + ")";
        }
    }
}
