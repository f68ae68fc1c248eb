package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.necer.calendar.MonthCalendar;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** TRK-01..06: live tracking, replay, trips, riding records and the monthly summary. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** Lets time pass on the main thread (in steps, so what each step posts runs too) until the condition holds. */
    static void passTimeUntil(java.util.function.BooleanSupplier condition) {
        AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The car marker of the live-tracking map. */
    static Marker car(DeviceTrackActivity track) {
        BaiduMap map = ((MapView) ((ViewGroup) track.findViewById(R.id.map)).getChildAt(0)).getMap();
        for (Marker m : MapTest.markers(map)) {
            if (m.getExtraInfo().getInt("marker") == 2) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void liveTrackingFollowsTheVehiclesNewFixes() throws Exception {
        DeviceLocationV3Fragment tab = MapTest.locationTab("13800000001", "abc123");
        MapTest.tapVehicle(tab, "868688000000101");
        tab.view.findViewById(R.id.tv_track_car).performClick();
        DeviceTrackActivity track = (DeviceTrackActivity) AppHost.next(tab.getActivity());
        AppHost.waitFor(() -> text(track, R.id.device_track_share_foot_addr).equals("杭州市西湖区文三路"));
        assertEquals("小蓝", text(track, R.id.device_track_share_foot_title));
        AppHost.server().store().report("868688000000101", 30.2600, 120.1312, 18);
        passTimeUntil(() -> Math.abs(car(track).getPosition().latitude - 30.2600) < 1e-6);
        assertEquals("18.0km/h", text(track, R.id.device_track_share_foot_device_speed));
    }

    /** Taps a day of the calendar (in the month it shows, or the month before) as a finger does. */
    static void tapDay(MonthCalendar calendar, LocalDate day) {
        float d = calendar.getResources().getDisplayMetrics().density;
        LocalDate shown = calendar.getCurrectSelectDateList().isEmpty() ? LocalDate.now() : calendar.getCurrectSelectDateList().get(0);
        if (!shown.withDayOfMonth(1).equals(day.withDayOfMonth(1))) {
            touch(calendar, 1, 20 * d);
        }
        LocalDate month = day.withDayOfMonth(1);
        int cell = Days.daysBetween(month.minusDays(month.getDayOfWeek() % 7), day).getDays();
        touch(calendar, (cell % 7 + 0.5f) * calendar.getWidth() / 7f, (40 + 28 + (cell / 7 + 0.5f) * 44) * d);
    }

    static void touch(android.view.View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Opens the replay from the location tab: the vehicle's track of today. */
    static DeviceTrackReplayActivity replay() throws Exception {
        DeviceLocationV3Fragment tab = MapTest.locationTab("13800000001", "abc123");
        MapTest.tapVehicle(tab, "868688000000101");
        tab.getView().findViewById(R.id.id_turn_track).performClick();
        return (DeviceTrackReplayActivity) AppHost.next(tab.getActivity());
    }

    /** Chooses another day in the replay's date popup, keeps the time range offered, and loads it. */
    static void chooseDay(DeviceTrackReplayActivity replay, LocalDate day) {
        replay.findViewById(R.id.tv_modify_time).performClick();
        AppHost.idle();
        tapDay((MonthCalendar) replay.view.findViewById(R.id.caleDate), day);
        replay.view.findViewById(R.id.tv_sure).performClick();
        AppHost.idle();
        replay.view.findViewById(R.id.tvChangeTime).performClick();
    }

    @Test
    public void replayPlaysYesterdaysTrack() throws Exception {
        DeviceTrackReplayActivity replay = replay();
        AppHost.waitFor(() -> AppHost.toast() != null);
        assertEquals(LanguageUtil.getInstance().getString("common_not_data"), AppHost.toast());
        chooseDay(replay, LocalDate.now().minusDays(1));
        CheckBox play = (CheckBox) replay.findViewById(R.id.cb_play);
        passTimeUntil(play::isEnabled);
        replay.findViewById(R.id.tv_replay_speed).performClick();
        replay.findViewById(R.id.tv_replay_speed).performClick();
        assertEquals("4X", text(replay, R.id.tv_replay_speed));
        play.performClick();
        passTimeUntil(() -> !play.isChecked());
        BaiduMap map = ((MapView) ((ViewGroup) replay.findViewById(R.id.map)).getChildAt(0)).getMap();
        List<Marker> markers = MapTest.markers(map);
        Marker end = markers.get(1), car = markers.get(2);
        assertEquals(end.getPosition().latitude, car.getPosition().latitude, 1e-9);
        assertEquals(LocalDate.now().minusDays(1) + " 00:00-23:59", text(replay, R.id.tv_track_date));
    }
}
