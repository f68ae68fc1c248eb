/*
 * Robolectric tests of push tags, the push receivers, notification taps and a cancelled share,
 * with the test playing the push service. deliver passes the server store's new pushes, in order,
 * to the app as JPush message broadcasts, but only while push is not stopped and the phone holds
 * the push's tag. tap fires a notification's content intent and returns the activity intent it
 * started; tests then hand that intent to onNewIntent or AppHost.start themselves. otherPhone and
 * call use the server's form API directly, acting as a second device.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ZipUtils;
import com.fennovel.md5.MD5Utils;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.modules.device.CancelShareNotifyActivity;
import com.fennovel.app.modules.message.VehicleAlarmFragment;
import com.fennovel.app.modules.message.VehicleAlarmTest;
import com.fennovel.app.modules.user.LoginNewActivity;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.app.yunche.activity.MyVehicleActivity;
import com.fennovel.server.Store;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Push registration, the push receivers, opening a tapped notification, a cancelled share. The
 * test plays the push service: it hands the server's pushes to this phone when the phone
 * registered the tag they are sent to.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Index of the next push in the store's list that deliver has not looked at yet. JUnit makes a
     * new instance for each test, so it starts at 0 every time.
     */
    private int delivered;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private void deliver() {
        Application app = RuntimeEnvironment.getApplication();
        List<Store.Push> pushes = AppHost.server().store().pushes();
        // Pushes that are skipped, because of a wrong tag or stopped push, still move the counter
        // on, so a later deliver never sends them.
        for (; delivered < pushes.size(); delivered++) {
            Store.Push p = pushes.get(delivered);
            if (!JPushInterface.isPushStopped(app) && JPushInterface.getTags().contains(p.tag)) {
                // Both the category and the package are set to the app's own package, so only this
                // app's receivers get the broadcast.
                app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                        .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_TITLE, p.title)
                        .putExtra(JPushInterface.EXTRA_MESSAGE, p.message).putExtra(JPushInterface.EXTRA_EXTRA, p.extras));
            }
        }
        // The receivers' work runs on the main looper; idle runs it before the caller asserts.
        AppHost.idle();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Taps the notification: the intent it starts (the system hands a SINGLE_TOP one to the main screen in front). */
    private static Intent tap(Notification n) throws Exception {
        // Sending the PendingIntent only queues the activity start. idle runs it, and the started
        // intent is then read from the application's shadow.
        n.contentIntent.send();
        AppHost.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Another phone's owner calls one api over the wire, after logging in there. */
    private static void otherPhone(String account, String password, String method, String... args) throws Exception {
        // Logs in as the app does, with the MD5 of the password, and takes the access token from
        // the reply. Any non-zero code from the following call fails the test.
        String token = call("", "reg_login", account, MD5Utils.encryption(password), "")
                .getAsJsonObject("data").get("accessToken").getAsString();
        assertEquals(0, call(token, method, args).get("code").getAsInt());
    }

    private static JsonObject call(String token, String method, String... args) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("method", method).add("accessToken", token);
        // Arguments are sent as p0, p1 and so on, in the order given.
        for (int i = 0; i < args.length; i++) form.add("p" + i, args[i]);
        Request request = new Request.Builder().url(AppHost.server().baseUrl() + "api").post(form.build()).build();
        // The request is posted to the api path under the server's base URL.
        String body = new OkHttpClient().newCall(request).execute().body().string();
        // The reply body is compressed; ZipUtils.uncompress gives the JSON text.
        return new JsonParser().parse(ZipUtils.uncompress(body)).getAsJsonObject();
    }

    @Test
    public void loginTagsThisPhoneAndLogoutUntagsIt() throws Exception {
        AppHost.login("13800000001", "abc123");
        AppHost.idle();
        // After login the phone holds exactly these two tags and push is running.
        assertEquals(new HashSet<>(Arrays.asList("1001_13800000001", "userType_app")), JPushInterface.getTags());
        assertFalse(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));

        MainActivity main = MainActivity.instance;
        main.findViewById(R.id.main_rb_me).performClick();
        // The Me page's view is created after the tab is clicked, so the test waits for it.
        AppHost.waitFor(() -> main.findViewById(R.id.viewMineInfo) != null);
        main.findViewById(R.id.viewMineInfo).performClick();
        Activity info = AppHost.next(main);
        info.findViewById(R.id.mine_exit_bt).performClick();
        // Confirming the exit dialog leads back to login. After that the tags must be empty and
        // push stopped, so deliver would drop every push.
        ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok).performClick();
        AppHost.follow(info, LoginNewActivity.class);
        assertTrue(JPushInterface.getTags().isEmpty());
        assertTrue(JPushInterface.isPushStopped(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aPushedAlarmIsNotifiedAndItsTapShowsTheAlarmListReloaded() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        PullToRefreshListView alarms = VehicleAlarmTest.alarmTab(main);
        // Alarms are raised for two vehicles, but only the first carries this phone's tag, so
        // exactly one notification is expected.
        AppHost.server().store().raiseAlarm("868688000000101", "3");
        AppHost.server().store().raiseAlarm("868688000000103", "3"); // 李娜's vehicle: not this phone's
        deliver();

        assertEquals(1, notifications().size());
        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("震动报警", n.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).startsWith("小蓝（868688000000101）震动报警"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivRedPoint).getVisibility()); // on the home screen's message icon

        ((TabLayout) main.findViewById(R.id.tl_alarm)).getTabAt(0).select(); // reading the system messages
        Intent opened = tap(n);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The test hands the tapped intent to the running main screen, as the system would do for
        // a single-top intent.
        main.onNewIntent(opened);
        // Waiting for 5 rows shows that the tap reloaded the alarm list from the server.
        AppHost.waitFor(() -> VehicleAlarmTest.rows(alarms) == 5);
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_content)).getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.main_rb_alarm)).isChecked());
        // Opening the tap also clears the notification.
        assertEquals(0, notifications().size());
    }

    @Test
    public void aTapAfterTheAppWasLeftGoesThroughTheStartToTheAlarmTab() throws Exception {
        // Logs in by hand so that the save-password box can be ticked; this lets the later restart
        // through the splash screen reach the main screen.
        Activity login = AppHost.follow(AppHost.launch(), LoginNewActivity.class);
        ((EditText) login.findViewById(R.id.user_login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.user_personal_phone)).setText("abc123");
        ((CheckBox) login.findViewById(R.id.password_save_mark)).setChecked(true);
        login.findViewById(R.id.user_button_login).performClick();
        MainActivity main = AppHost.follow(login, MainActivity.class);
        // Two back presses leave the app. The notification tap then targets the splash screen
        // instead of the main one.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppHost.server().store().raiseAlarm("868688000000102", "2");
        deliver();

        Intent opened = tap(notifications().getAllNotifications().get(0));
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // Starts the tapped intent as the system would, then follows splash through to main.
        MainActivity again = AppHost.follow(AppHost.start(SplashActivity.class, opened), MainActivity.class);
        assertTrue(((RadioButton) again.findViewById(R.id.main_rb_alarm)).isChecked());
        // The alarm page is created later, so the test waits for it before counting its 5 rows.
        AppHost.waitFor(() -> VehicleAlarmTest.page(again, VehicleAlarmFragment.class) != null);
        assertEquals(5, VehicleAlarmTest.rows(VehicleAlarmTest.list(VehicleAlarmTest.page(again, VehicleAlarmFragment.class).getView())));
    }

    @Test
    public void aTapAfterTheSystemEndedTheAppGoesThroughTheStart() throws Exception {
        AppHost.login("13800000001", "abc123");
        AppHost.server().store().raiseAlarm("868688000000101", "3");
        deliver();
        Intent opened = tap(notifications().getAllNotifications().get(0));
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Clearing the in-memory user stands for the process ending. The main screen must then
        // hand over to login.
        GlobalData.setUser(null); // the process ended: the user in memory is gone
        AppHost.follow(AppHost.start(MainActivity.class, opened), LoginNewActivity.class);
    }

    @Test
    public void aCancelledShareIsNoticedAndItsTapOpensMyVehicles() throws Exception {
        MainActivity main = AppHost.login("13800000002", "qwe456");
        // The owner on the other phone cancels this user's share of the vehicle over the wire. The
        // server then queues a push for this phone.
        otherPhone("13800000001", "abc123", "CancelShareVehicle", "868688000000101", "13800000002", "小蓝");
        deliver();

        // The receiver starts the notice screen itself; the test starts that intent and reads the
        // message shown.
        Intent notice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        CancelShareNotifyActivity shown = AppHost.start(CancelShareNotifyActivity.class, notice);
        assertEquals("张伟 已取消车辆 小蓝 对您的授权。", ((TextView) shown.findViewById(R.id.tv_content)).getText().toString());
        // The notice's button closes the notice screen.
        shown.findViewById(R.id.btn_share).performClick();
        assertTrue(shown.isFinishing());

        Notification n = notifications().getAllNotifications().get(0);
        assertEquals("取消授权通知", n.extras.getString(Notification.EXTRA_TITLE));
        // The notification tap sent to main must open MyVehicleActivity with that vehicle's imei.
        main.onNewIntent(tap(n));
        Intent vehicles = shadowOf(main).getNextStartedActivity();
        assertEquals(MyVehicleActivity.class.getName(), vehicles.getComponent().getClassName());
        assertEquals("868688000000101", vehicles.getStringExtra("imei"));
    }

    @Test
    public void aTappedAdOpensTheAdPage() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        // Waits until the login reply's user info is saved before the ad push arrives.
        AppHost.waitFor(() -> !SharedPre.getInstance(main).getUserInfo().isEmpty());
        Application app = RuntimeEnvironment.getApplication();
        String url = AppHost.server().baseUrl() + "static/public/cloudCar/index.html";
        // This push is broadcast directly rather than through deliver; its extra is JSON with type
        // "ad" and the page as clickUrl.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_TITLE, "云车").putExtra(JPushInterface.EXTRA_MESSAGE, "新车上市")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"ad\",\"clickUrl\":\"" + url + "\"}"));
        AppHost.idle();
        main.onNewIntent(tap(notifications().getAllNotifications().get(0)));
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertEquals(AdWebViewActivity.class.getName(), ad.getComponent().getClassName());
        // The ad page opens with the pushed URL.
        assertEquals(url, ad.getStringExtra("mUrl"));
    }

    @Test
    public void aVendorPushTokenIsReportedForTheUser() throws Exception {
        AppHost.login("13800000001", "abc123");
        // A vendor registration broadcast carries the token as UTF-8 bytes. waitFor passes once
        // the server has stored that token for the user.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("device_token", "hw-token-1".getBytes(StandardCharsets.UTF_8)));
        AppHost.waitFor(() -> "hw-token-1".equals(AppHost.server().store().user("13800000001").pushToken));
    }
}
