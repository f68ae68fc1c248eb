/*
 * Turns each custom push message into a system notification and, depending on its type, into an
 * in-app action. onReceive ignores other actions, parses the extra JSON into a NotifiPushModel and
 * reads whether the app is running. It then calls showNotification, which picks a sound or silent
 * channel, builds the intent for MainActivity or SplashActivity and posts the notification under a
 * fresh number. After that, a cancel-share type may open a screen, an ad type does nothing more,
 * and every other type sets GlobalData.isPush and posts a bus event.
 */
package com.fennovel.app.modules.message.jpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.modules.device.CancelShareNotifyActivity;
import com.google.gson.Gson;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/**
 * 极光推送的自定义消息：附加字段（EXTRA_EXTRA）是 NotifiPushModel 的 JSON。
 * 每条消息发一条通知栏通知，声音、振动按用户设置；点通知时应用在运行就回到 MainActivity，
 * 否则从 SplashActivity 进入，都带上 msg_model 和通知号 nid。
 * 报警消息还让首页显示红点；取消授权消息在应用运行时弹出 CancelShareNotifyActivity。
 */
public class JPushReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "push";
    /**
     * A process-wide counter: each message takes the next value and uses it as both the
     * notification id and the PendingIntent request code.
     */
    private static int sNid;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        // Gson returns null for a null extra, and the next check drops that the same way as a
        // message without a type.
        NotifiPushModel model = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA), NotifiPushModel.class);
        if (model == null || model.type == null) {
            return;
        }
        String message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
        // Read once and used both for the notification target and for the cancel-share screen.
        boolean running = SharedPre.getInstance(context).getAppstatus();
        showNotification(context, intent.getStringExtra(JPushInterface.EXTRA_TITLE), message, model, running);

        // Type matching ignores case, and any type other than these two is handled as an alarm.
        if (model.type.equalsIgnoreCase("cancleVehicleShare")) {
            if (running) {
                Intent notice = new Intent(context, CancelShareNotifyActivity.class);
                notice.putExtra("content", message);
                // NEW_TASK is required to start an activity from a receiver's context.
                notice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(notice);
            }
        } else if (!model.type.equalsIgnoreCase("ad")) {
            // 报警：首页消息图标的红点
            GlobalData.isPush = true;
            // Flag and caller both carry JUPSH_FLAG, so subscribers that filter on either field
            // receive it.
            EventBusModel event = new EventBusModel(3);
            event.flag = C.message.JUPSH_FLAG;
            event.caller = C.message.JUPSH_FLAG;
            EventBus.getDefault().post(event);
        }
    }

    private void showNotification(Context context, String title, String message, NotifiPushModel model, boolean running) {
        // Pre-increment gives the first notification 1 and the next 2, so each new notification
        // appears separately instead of replacing the previous one.
        int nid = ++sNid;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean noise = SharedPre.getInstance(context).getNoise();
        // From API 26 the sound belongs to the channel and cannot be changed after the channel is
        // created. Silent mode therefore uses its own channel id, "push_silent".
        String channelId = noise ? CHANNEL_ID : CHANNEL_ID + "_silent";
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            if (!noise) {
                channel.setSound(null, null);
            }
            // Creating a channel that already exists keeps its user-visible settings, so calling
            // this for every message is harmless.
            manager.createNotificationChannel(channel);
        }
        Intent open = new Intent(context, running ? MainActivity.class : SplashActivity.class);
        open.putExtra("msg_click", true);
        open.putExtra("msg_model", model);
        open.putExtra("nid", nid);
        // CLEAR_TOP together with SINGLE_TOP lets an existing MainActivity on top receive the
        // extras through onNewIntent instead of being stacked again.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // These defaults control sound and vibration before API 26. Lights are always included,
        // sound follows the noise setting and vibration follows the vibrate setting.
        int defaults = Notification.DEFAULT_LIGHTS;
        if (SharedPre.getInstance(context).getNoise()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (SharedPre.getInstance(context).getVibrate()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        // Using nid as the request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite an older notification's extras.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.icon_msg_bell)
                .setContentTitle(title == null || title.isEmpty() ? context.getString(R.string.app_name) : title)
                .setContentText(message)
                .setDefaults(defaults)
                .setContentIntent(PendingIntent.getActivity(context, nid, open, PendingIntent.FLAG_UPDATE_CURRENT));
        // Posted under the same nid that the click intent carries as "nid".
        manager.notify(nid, builder.build());
    }
}
