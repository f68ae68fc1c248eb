/*
 * Converts Huawei push broadcasts into bus events. A registration broadcast with a device_token
 * becomes the token event, and a receive broadcast with msg_data becomes the message event; both
 * byte payloads are decoded as UTF-8. Any other broadcast, or one missing its byte extra, posts
 * nothing.
 */
package com.fennovel.app.modules.message.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;

import de.greenrobot.event.EventBus;

import java.nio.charset.StandardCharsets;

/**
 * 厂商推送（华为）的广播：拿到 token 时交给 MainActivity 上报（push_haiwei），
 * 收到透传消息时交给 MainActivity（只记日志）。
 */
public class PushReceiver extends BroadcastReceiver {

    private static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    private static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBusModel<String> event = new EventBusModel<String>();
        // The action and the presence of the byte extra must both match before the payload is
        // read.
        if (ACTION_TOKEN.equals(intent.getAction()) && intent.getByteArrayExtra("device_token") != null) {
            event.flag = C.message.PUSH_FLAG_HUAWEI_GET_TOLEN;
            event.data = new String(intent.getByteArrayExtra("device_token"), StandardCharsets.UTF_8);
        } else if (ACTION_MESSAGE.equals(intent.getAction()) && intent.getByteArrayExtra("msg_data") != null) {
            event.flag = C.message.PUSH_FLAG_UMENG_GET_MSG;
            event.data = new String(intent.getByteArrayExtra("msg_data"), StandardCharsets.UTF_8);
        } else {
            return;
        }
        // caller mirrors flag, so subscribers that filter on caller also match.
        event.caller = event.flag;
        EventBus.getDefault().post(event);
    }
}
