/*
 * Robolectric tests that drive the tracking screens: live tracking, replay with its date and time
 * popups, track details, riding records and the monthly summary. Each test reaches a screen by
 * clicking through the app from a logged-in location tab or single-vehicle panel, and AppHost.next
 * hands over the activity each click starts. Results are read from views and map markers once
 * AppHost.waitFor or passTimeUntil sees the awaited state. Some tests add fixes to the server
 * store with report(...) before opening a screen, and expected numbers are worked out from the
 * seeded rides.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.necer.calendar.MonthCalendar;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Live tracking, replay, track details and mileage, riding records, the monthly summary, a trip replayed. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {

    /**
     * Every test starts from AppHost.reset(), because some tests add fixes to the store and others
     * count on the seeded rides and on today having no track.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /** Lets time pass on the main thread (in steps, so what each step posts runs too) until the condition holds. */
    static void passTimeUntil(BooleanSupplier condition) {
        AppHost.waitFor(() -> {
            // Each step moves the main looper clock on by one second, so timers that fire during
            // that second and work they post run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.getAsBoolean();
        });
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The car marker of the live-tracking map. */
    static Marker car(DeviceTrackActivity track) {
        // The MapView is the first child of the R.id.map container, and the BaiduMap is taken from
        // it.
        BaiduMap map = ((MapView) ((ViewGroup) track.findViewById(R.id.map)).getChildAt(0)).getMap();
        for (Marker m : MapTest.markers(map)) {
            // The car is the marker whose extra info has "marker" set to 2. Returns null when no
            // marker carries that value.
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
        // The seeded address in the foot bar shows that the first fix has been loaded.
        AppHost.waitFor(() -> text(track, R.id.device_track_share_foot_addr).equals("杭州市西湖区文三路"));
        assertEquals("小蓝", text(track, R.id.device_track_share_foot_title));
        BaiduMap map = ((MapView) ((ViewGroup) track.findViewById(R.id.map)).getChildAt(0)).getMap();
        // Camera target before any new fix, kept to check that a nearby fix does not move it.
        LatLng camera = map.getMapStatus().target;
        // a new fix close by: the car drives there on screen, the camera stays
        AppHost.server().store().report("868688000000101", 30.2595, 120.1307, 18);
        // The car counts as arrived once its marker is within 1e-6 degrees of the reported
        // latitude.
        passTimeUntil(() -> Math.abs(car(track).getPosition().latitude - 30.2595) < 1e-6);
        // The speed reported with the fix, 18, is shown as "18.0km/h".
        assertEquals("18.0km/h", text(track, R.id.device_track_share_foot_device_speed));
        assertEquals(camera.latitude, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(camera.longitude, map.getMapStatus().target.longitude, 1e-9);
        // a fix far north: the camera follows the car once it leaves the screen
        AppHost.server().store().report("868688000000101", 30.2700, 120.1305, 25);
        // 30.2700 is about 0.0105 degrees, or roughly 1.2 km, north of the first fix, so the
        // camera has to move.
        passTimeUntil(() -> Math.abs(car(track).getPosition().latitude - 30.2700) < 1e-6);
        assertTrue(map.getMapStatus().target.latitude > 30.265);
        Point onScreen = map.getProjection().toScreenLocation(car(track).getPosition());
        View mapView = ((ViewGroup) track.findViewById(R.id.map)).getChildAt(0);
        // The car's projected y must lie inside the map view's height, so it is back on screen.
        assertTrue(onScreen.y >= 0 && onScreen.y <= mapView.getHeight());
    }

    @Test
    public void liveTrackingMovesToTheOwnersNextVehicle() throws Exception {
        DeviceLocationV3Fragment tab = MapTest.locationTab("13800000001", "abc123");
        MapTest.tapVehicle(tab, "868688000000101");
        // This test starts tracking from the foot bar's button, not from the marker popup's
        // tv_track_car.
        View button = tab.getView().findViewById(R.id.view_main_home_foot_track);
        button.performClick();
        DeviceTrackActivity track = (DeviceTrackActivity) AppHost.next(tab.getActivity());
        AppHost.waitFor(() -> text(track, R.id.device_track_share_foot_addr).equals("杭州市西湖区文三路"));
        track.findViewById(R.id.device_track_share_foot_before_next).performClick();
        // The next-vehicle button switches the screen to the owner's other vehicle, titled "老黑".
        AppHost.waitFor(() -> "老黑".equals(text(track, R.id.device_track_share_foot_title)));
        assertEquals(View.VISIBLE, track.findViewById(R.id.tv_device_track_share_foot_before_car).getVisibility());
    }

    @Test
    public void trackingFromTheMarkersPopupOffersNoNextVehicle() throws Exception {
        DeviceLocationV3Fragment tab = MapTest.locationTab("13800000001", "abc123");
        MapTest.tapVehicle(tab, "868688000000101");
        tab.view.findViewById(R.id.tv_track_car).performClick();
        DeviceTrackActivity track = (DeviceTrackActivity) AppHost.next(tab.getActivity());
        AppHost.waitFor(() -> text(track, R.id.device_track_share_foot_addr).equals("杭州市西湖区文三路"));
        // Expected to be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, track.findViewById(R.id.tv_device_track_share_foot_before_next).getVisibility());
    }

    /** Taps a day of the calendar (in the month it shows, or the month before) as a finger does. */
    static void tapDay(MonthCalendar calendar, LocalDate day) {
        // Density turns the dp offsets below into pixels.
        float d = calendar.getResources().getDisplayMetrics().density;
        // The month on show is taken from the first selected date, or from today when nothing is
        // selected.
        LocalDate shown = calendar.getCurrectSelectDateList().isEmpty() ? LocalDate.now() : calendar.getCurrectSelectDateList().get(0);
        if (!shown.withDayOfMonth(1).equals(day.withDayOfMonth(1))) {
            // A tap at the far left of the header, 20dp down, moves back one month, so only a day
            // in the shown month or the month before can be reached.
            touch(calendar, 1, 20 * d);
        }
        LocalDate month = day.withDayOfMonth(1);
        // The grid begins on the Sunday of the week holding the 1st: Joda numbers Monday 1 to
        // Sunday 7, and % 7 makes Sunday 0. For a month starting on a Wednesday (3), day 10 lands
        // in cell 3 + 9 = 12.
        int cell = Days.daysBetween(month.minusDays(month.getDayOfWeek() % 7), day).getDays();
        // x is the centre of column cell % 7. y skips 40 + 28 dp of header and adds the centre of
        // row cell / 7, with rows 44dp tall. Cell 12 gives x = 5.5 × width / 7 and y = (68 + 1.5 ×
        // 44) dp = 134dp.
        touch(calendar, (cell % 7 + 0.5f) * calendar.getWidth() / 7f, (40 + 28 + (cell / 7 + 0.5f) * 44) * d);
    }

    static void touch(View view, float x, float y) {
        // A DOWN and an UP at the same point are sent straight to the view, so it handles a tap
        // without Android's input pipeline.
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

    /** Chooses another day in the replay's date popup; its time popup follows (replay.view). */
    static void openDay(DeviceTrackReplayActivity replay, LocalDate day) {
        // Opens the date popup. Its view is held in replay.view, and the time popup shown after
        // tv_sure is held there too.
        replay.findViewById(R.id.tv_modify_time).performClick();
        AppHost.idle();
        tapDay((MonthCalendar) replay.view.findViewById(R.id.caleDate), day);
        replay.view.findViewById(R.id.tv_sure).performClick();
        AppHost.idle();
    }

    /** Chooses another day, keeps the time range offered, and loads it. */
    static void chooseDay(DeviceTrackReplayActivity replay, LocalDate day) {
        openDay(replay, day);
        // Confirms the time range the popup offers, which loads the track.
        replay.view.findViewById(R.id.tvChangeTime).performClick();
    }

    @Test
    public void replayPlaysYesterdaysTrack() throws Exception {
        DeviceTrackReplayActivity replay = replay();
        // Today has no seeded track, so the replay first shows the no-data toast.
        AppHost.waitFor(() -> LanguageUtil.getInstance().getString("common_not_data").equals(AppHost.toast()));
        chooseDay(replay, LocalDate.now().minusDays(1));
        CheckBox play = (CheckBox) replay.findViewById(R.id.cb_play);
        // The play box is enabled only once a track has loaded.
        passTimeUntil(play::isEnabled);
        replay.findViewById(R.id.tv_replay_speed).performClick();
        replay.findViewById(R.id.tv_replay_speed).performClick();
        // Two taps go from the starting speed through 2X to 4X.
        assertEquals("4X", text(replay, R.id.tv_replay_speed));
        play.performClick();
        // Playback unchecks the box when it reaches the end.
        passTimeUntil(() -> !play.isChecked());
        BaiduMap map = ((MapView) ((ViewGroup) replay.findViewById(R.id.map)).getChildAt(0)).getMap();
        List<Marker> markers = MapTest.markers(map);
        // Markers are in the order start, end, car, so a finished replay leaves the car on the end
        // marker.
        Marker end = markers.get(1), car = markers.get(2);
        assertEquals(end.getPosition().latitude, car.getPosition().latitude, 1e-9);
        assertEquals(LocalDate.now().minusDays(1) + " 00:00-23:59", text(replay, R.id.tv_track_date));
    }

    /** The riding records of the vehicle in use, from the older location panel's "轨迹". */
    static DeviceHistoricalTrackActvitiy records() throws Exception {
        DeviceSingleActivity single = MapTest.singleVehicle();
        // The older panel's "轨迹" button opens the riding records of the vehicle in use.
        single.findViewById(R.id.view_main_home_foot_orbit).performClick();
        DeviceHistoricalTrackActvitiy records = (DeviceHistoricalTrackActvitiy) AppHost.next(single);
        // The summary line is empty until the first day's records arrive.
        AppHost.waitFor(() -> text(records, R.id.tv_segment_des).length() > 0);
        return records;
    }

    @Test
    public void ridingRecordsShowTheChosenDaysRides() throws Exception {
        DeviceHistoricalTrackActvitiy records = records();
        assertEquals(LocalDate.now().toString(), text(records, R.id.tv_time));
        // Today has no seeded rides.
        assertEquals("无骑行记录", text(records, R.id.tv_segment_des));
        tapDay((MonthCalendar) records.findViewById(R.id.caleDate), LocalDate.now().minusDays(1));
        AppHost.waitFor(() -> text(records, R.id.tv_segment_des).startsWith("共2段骑行"));
        // Yesterday's two seeded rides last 38 minutes in all.
        assertTrue(text(records, R.id.tv_segment_des).endsWith("用时38分0秒"));
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.segment_listview)).getRefreshableView();
        // Header and footer rows are left out of the count, leaving only the ride rows.
        assertEquals(2, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void tappingTheDaysSummaryOpensNoTrip() throws Exception {
        DeviceHistoricalTrackActvitiy records = records();
        tapDay((MonthCalendar) records.findViewById(R.id.caleDate), LocalDate.now().minusDays(1));
        AppHost.waitFor(() -> text(records, R.id.tv_segment_des).startsWith("共2段骑行"));
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.segment_listview)).getRefreshableView();
        // the head row above the rides (calendar and the day's summary): a tap on the summary line
        list.performItemClick(records.findViewById(R.id.tv_segment_des), list.getHeaderViewsCount() - 1, 0);
        AppHost.idle();
        // No activity was started and the records screen stayed open.
        assertNull(shadowOf(records).peekNextStartedActivity());
        assertFalse(records.isFinishing());
    }

    @Test
    public void aTripOfTheRecordsIsReplayedPointByPoint() throws Exception {
        DeviceHistoricalTrackActvitiy records = records();
        tapDay((MonthCalendar) records.findViewById(R.id.caleDate), LocalDate.now().minusDays(1));
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.segment_listview)).getRefreshableView();
        AppHost.waitFor(() -> list.getCount() > 3);
        // Position getHeaderViewsCount() is the first ride row, that morning's ride. No view is
        // passed for it.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        DeviceTrackReplayActivity replay = (DeviceTrackReplayActivity) AppHost.next(records);
        CheckBox play = (CheckBox) replay.findViewById(R.id.cb_play);
        passTimeUntil(play::isEnabled);
        BaiduMap map = ((MapView) ((ViewGroup) replay.findViewById(R.id.map)).getChildAt(0)).getMap();
        List<Marker> markers = MapTest.markers(map);
        // the morning ride: from 30.2592,120.1305 to 30.2768,120.1598 (seed)
        assertEquals(30.2592, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(30.2768, markers.get(1).getPosition().latitude, 1e-6);
    }

    @Test
    public void theMonthlySummaryAddsUpTheMonthsRides() throws Exception {
        DeviceHistoricalTrackActvitiy records = records();
        records.findViewById(R.id.tv_month_confluence).performClick();
        RidingRecordMonConfluenceActivity month = (RidingRecordMonConfluenceActivity) AppHost.next(records);
        AppHost.waitFor(() -> text(month, R.id.tv_month_confluence).length() > 0);
        // the seeded rides of 868688000000101: {days ago, rides, minutes}
        LocalDate today = LocalDate.now();
        int rides = 0, minutes = 0;
        // Only rides whose date falls in the current month count. On the 3rd of a month the ride
        // from 4 days ago belongs to the month before, so the expected totals are 3 rides and 63
        // minutes.
        for (int[] r : new int[][]{{1, 2, 38}, {2, 1, 25}, {4, 1, 12}}) {
            if (today.minusDays(r[0]).getMonthOfYear() == today.getMonthOfYear()) {
                rides += r[1];
                minutes += r[2];
            }
        }
        // Durations of 60 minutes or more become hours, adding minutes only when some are left
        // over: 63 gives "1小时3分" and 60 gives "1小时". From 1 to 59 minutes the form is "N分0秒", and
        // 0 gives "0秒".
        String time = minutes >= 60 ? minutes / 60 + "小时" + (minutes % 60 == 0 ? "" : minutes % 60 + "分") : minutes > 0 ? minutes + "分0秒" : "0秒";
        String summary = text(month, R.id.tv_month_confluence);
        // The month is written with two digits ("MM"), and the whole summary is passed as the
        // message of the assertion.
        assertTrue(summary, summary.startsWith(today.toString("MM") + "月共骑行" + rides + "次"));
        assertTrue(summary, summary.endsWith("总用时" + time));
    }

    /** Length in metres of a seeded ride's path (haversine, as a tracker's points add up). */
    static double pathLength(double[][] path) {
        // Returns 0 for a path of fewer than two points.
        double d = 0;
        for (int i = 1; i < path.length; i++) {
            double dLat = Math.toRadians(path[i][0] - path[i - 1][0]), dLng = Math.toRadians(path[i][1] - path[i - 1][1]);
            // Haversine term for each leg. For the first leg, 30.2592,120.1305 to
            // 30.2655,120.1362, it gives about 889 m.
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(path[i - 1][0])) * Math.cos(Math.toRadians(path[i][0])) * Math.pow(Math.sin(dLng / 2), 2);
            // The central angle times the earth radius of 6,371,000 m gives the leg's length in
            // metres.
            d += 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        }
        return d;
    }

    @Test
    public void trackDetailsListThePointsAndTheTotalMileage() throws Exception {
        DeviceTrackReplayActivity replay = replay();
        chooseDay(replay, LocalDate.now().minusDays(1));
        passTimeUntil(((CheckBox) replay.findViewById(R.id.cb_play))::isEnabled);
        // The nav bar's right button opens the details of the loaded track.
        replay.findViewById(R.id.views_nav_right_btn).performClick();
        DeviceTrackDetailsActivity details = (DeviceTrackDetailsActivity) AppHost.next(replay);
        ListView list = ((PullToRefreshListView) details.findViewById(R.id.common_listview)).getRefreshableView();
        // Waits for both the mileage and at least one data row.
        AppHost.waitFor(() -> text(details, R.id.tv_mileage).length() > 0 && list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // yesterday's two seeded rides (morning out, evening back)
        double km = (pathLength(new double[][]{{30.2592, 120.1305}, {30.2655, 120.1362}, {30.2741, 120.1480}, {30.2768, 120.1598}})
                + pathLength(new double[][]{{30.2768, 120.1598}, {30.2700, 120.1500}, {30.2640, 120.1390}, {30.2592, 120.1305}})) / 1000;
        String mileage = text(details, R.id.tv_mileage);
        assertTrue(mileage, mileage.startsWith("总骑行里程：") && mileage.endsWith("km"));
        // The prefix "总骑行里程：" is 6 characters, counting its full-width colon, and "km" is 2. The
        // shown number must be within 0.011 km of the summed haversine length.
        assertEquals(km, Double.parseDouble(mileage.substring(6, mileage.length() - 2)), 0.011);
        assertEquals(LocalDate.now().minusDays(1).toString(), text(details, R.id.tv_date));
    }

    @Test
    public void replayRefusesASinglePointAndAReversedPeriod() throws Exception {
        // A single fix today gives today's track only one point.
        AppHost.server().store().report("868688000000101", 30.2600, 120.1312, 0);
        DeviceTrackReplayActivity replay = replay();
        // With one point the replay shows the too-few-points toast instead of playing.
        AppHost.waitFor(() -> LanguageUtil.getInstance().getString("device_trace_less_two_points").equals(AppHost.toast()));
        openDay(replay, LocalDate.now().minusDays(1));
        ((TimePicker) replay.view.findViewById(R.id.timePickerStart)).setHour(10);
        ((TimePicker) replay.view.findViewById(R.id.timePickerEnd)).setHour(9);
        replay.view.findViewById(R.id.tvChangeTime).performClick();
        // The toast is checked straight after the click with no idling, so the check runs
        // synchronously on the click.
        assertEquals("请选择起始时间小于结束时间的时间段", AppHost.toast());
    }

    /** Where the replay's car is after the next tick of playback at the speed shown. */
    static double nextTick(DeviceTrackReplayActivity replay, CheckBox play) {
        // Starting, idling once and stopping again moves the car by one tick of playback.
        play.performClick();
        AppHost.idle();
        play.performClick();
        BaiduMap map = ((MapView) ((ViewGroup) replay.findViewById(R.id.map)).getChildAt(0)).getMap();
        // Marker 2 is the car.
        return MapTest.markers(map).get(2).getPosition().latitude;
    }

    @Test
    public void replayStepsOneFourOrNinePointsATick() throws Exception {
        // a ride of today, due north: the replay puts a point every 0.0001° between its two fixes
        AppHost.server().store().report("868688000000101", 30.2600, 120.1312, 0);
        // The two fixes are 0.01005 degrees apart, and the assertions expect it split into steps
        // of 0.0001005 degrees.
        AppHost.server().store().report("868688000000101", 30.27005, 120.1312, 20);
        DeviceTrackReplayActivity replay = replay();
        CheckBox play = (CheckBox) replay.findViewById(R.id.cb_play);
        passTimeUntil(play::isEnabled);
        View speed = replay.findViewById(R.id.tv_replay_speed);
        speed.performClick();
        speed.performClick();
        // At 4X the first tick moves the car 9 steps.
        assertEquals(30.2600 + 9 * 0.0001005, nextTick(replay, play), 1e-9);
        speed.performClick();
        assertEquals("1X", text(replay, R.id.tv_replay_speed));
        // The car resumes from step 9 and at 1X moves 1 step, to step 10.
        assertEquals(30.2600 + 10 * 0.0001005, nextTick(replay, play), 1e-9);
        speed.performClick();
        assertEquals("2X", text(replay, R.id.tv_replay_speed));
        // At 2X one tick moves 4 steps, from 10 to 14.
        assertEquals(30.2600 + 14 * 0.0001005, nextTick(replay, play), 1e-9);
    }
}
