/*
 * Checks how server replies and failures travel over the default EventBus to the screens. A Bus
 * registered by listen records every SubscriberExceptionEvent and counts GetAlarmType success
 * events, which lets a test show that no handler threw and that a reply arrived. The tests cover
 * three cases: parsing a reply whose data field does not fit its declared type, a login while the
 * server is stopped, and a GetAlarmType reply that arrives from elsewhere while the filter screen
 * holds unsaved choices.
 */
package com.fennovel.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.FiltrateActivity;
import com.fennovel.app.modules.user.LoginNewActivity;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

/** How the network layer's replies and failures reach the screens' EventBus handlers. */
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** What the bus carried: exceptions thrown in handlers (EventBus logs and swallows them), GetAlarmType replies. */
    public static class Bus {
        public final List<Throwable> crashes = new ArrayList<>();
        int alarmTypes;

        public void onEvent(SubscriberExceptionEvent event) {
            // Tests pass this list as the assertion message, so a failure prints each throwable
            // that a handler raised.
            crashes.add(event.throwable);
        }

        public void onEventMainThread(EventBusModel event) {
            // Counts only events whose flag equals the success flag that C.message gives for
            // GetAlarmType; every other event on the bus is ignored.
            if (C.message.getSuccessFlag("GetAlarmType").equals(event.flag)) alarmTypes++;
        }
    }

    @Test
    public void aReplyWhoseDataDoesNotFitItsTypeStillGivesItsCodeAndMessage() {
        EventBusModel model = new EventBusModel();
        model.json = "{\"code\":5,\"msg\":\"设备不存在\",\"data\":\"\"}";
        // The data field is an empty string where the type expects a DeviceDetail. The asserts
        // show that code 5 and the message still come through getData.
        model.cls = new TypeToken<PackageModel<DeviceDetail>>() {}.getType();
        PackageModel data = model.getData();
        assertEquals(5, data.code);
        assertEquals("设备不存在", data.msg);
    }

    public static Bus listen() {
        Bus bus = new Bus();
        // Registers on the default bus that the app's handlers share, so it also receives the
        // exception events their failures produce.
        EventBus.getDefault().register(bus);
        return bus;
    }

    @Test
    public void loginWithTheServerUnreachableShowsTheLoginScreensFailureMessage() throws Exception {
        LoginNewActivity login = AppHost.follow(AppHost.launch(), LoginNewActivity.class);
        Bus bus = listen();
        // The server is stopped only after the login screen is up and the listener is registered,
        // so only the login request meets an unreachable server.
        AppHost.server().stop();
        ((EditText) login.findViewById(R.id.user_login_account)).setText("13800000001");
        ((EditText) login.findViewById(R.id.user_personal_phone)).setText("abc123");
        login.findViewById(R.id.user_button_login).performClick();
        AppHost.waitFor(() -> "登录失败，请重试".equals(AppHost.toast()));
        // Lets the remaining queued work run after the toast, so any handler exception reaches the
        // bus before crashes is checked.
        AppHost.idle();
        assertTrue(bus.crashes.toString(), bus.crashes.isEmpty());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // its "logging in" wait has closed
        assertFalse(login.isFinishing());
    }

    /** A GetAlarmType call made from here, as another screen would make it. */
    private static void otherScreenLoadsAlarmTypes() throws Exception {
        ServiceProcessProxy.getInstance().Method("GetAlarmType");
    }

    @Test
    public void theFilterScreenTakesOnlyTheAlarmTypesItAskedFor() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        AppHost.waitFor(() -> main.findViewById(R.id.ivMessage1) != null);
        main.findViewById(R.id.ivMessage1).performClick();
        Activity alarms = AppHost.next(main);
        ((BaseActivity) alarms).getNavigation().getRightButton().performClick();
        FiltrateActivity filter = (FiltrateActivity) AppHost.next(alarms);
        TextView confirm = (TextView) filter.findViewById(R.id.fill_confirm);
        AppHost.waitFor(() -> "确定(8)".equals(confirm.getText().toString())); // its own reply: 8 types, all chosen
        ListView types = ((PullToRefreshListView) filter.findViewById(R.id.common_listview)).getRefreshableView();
        // Position 1 is the first type row after the header; unticking it lowers the count from 8
        // to 7.
        types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1); // the first type off
        assertEquals("确定(7)", confirm.getText().toString());
        Bus bus = listen();
        otherScreenLoadsAlarmTypes();
        // Waits until the bus has seen exactly one GetAlarmType success, the one raised from here,
        // before checking that the filter screen kept its choice.
        AppHost.waitFor(() -> bus.alarmTypes == 1);
        assertEquals("确定(7)", confirm.getText().toString()); // the unsaved choice is kept
        assertTrue(bus.crashes.isEmpty());
    }
}
