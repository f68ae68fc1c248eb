/*
 * Exercises the home tab's vehicle card and command controls against the host's server store. Each
 * test logs an owner in and waits until the card names the expected vehicle and shows a battery
 * percentage. It then either edits the store and advances the main looper to the next status poll,
 * switches vehicle with the arrow or the drop-down, or taps a command and waits for its toast
 * before reading the store. Command grid pages live in a ViewPager and are measured and laid out
 * by hand so their children exist and can be clicked.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.tailing.cloud.PhysicalExaminationActivity;
import com.fennovel.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The owner's home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * IMEIs of 小蓝 and 老黑; the expired-vehicle test reads 老黑's lock state from the store through
     * BLACK.
     */
    private static final String BLUE = "868688000000101";
    private static final String BLACK = "868688000000102";

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Logs in and waits until the card shows the status of the named vehicle. */
    private static MainActivity home(String account, String password, String name) throws Exception {
        MainActivity main = AppHost.login(account, password);
        // The card counts as ready only when it names the vehicle and the battery text ends in %,
        // for example "78%" for 小蓝.
        AppHost.waitFor(() -> name.equals(text(main, R.id.tvSelectCar)) && text(main, R.id.tvBattery).endsWith("%"));
        return main;
    }

    private static Store.Vehicle vehicle(String imei) {
        return AppHost.server().store().vehicle(imei);
    }

    /** Waits for the next status poll, 15 s later. */
    private static void nextPoll(MainActivity main, String battery) {
        // Robolectric's paused main looper runs delayed tasks only when its clock moves, so
        // idleFor moves it 15 s. The wait then covers the server reply reaching the card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        AppHost.waitFor(() -> battery.equals(text(main, R.id.tvBattery)));
    }

    /** The first page of the home tab's command grid. */
    private static GridView grid(MainActivity main) {
        return grid(main, 0);
    }

    /** A page of the command grid, swiped to as a user does. */
    private static GridView grid(MainActivity main, int page) {
        ViewPager pager = main.findViewById(R.id.homeViewpPager);
        // The pager has no size in a test, so it is measured and laid out at 480×200 before it
        // creates page views.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 200);
        pager.setCurrentItem(page, false);
        // The pager child at the page index is taken as that page's grid; the grid is laid out too
        // so performItemClick finds its child views.
        GridView grid = (GridView) pager.getChildAt(page);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 200);
        return grid;
    }

    /** The lock badge's picture. */
    private static int badge(MainActivity main) {
        // Reads the drawable resource the badge background was created from, so it can be compared
        // with R.drawable ids.
        return shadowOf(main.findViewById(R.id.tvLockStatus).getBackground()).getCreatedFromResId();
    }

    private static String gridItem(GridView grid, int position) {
        // Builds a fresh item view from the adapter instead of reading laid-out children, so the
        // label reflects the adapter's current data.
        return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(R.id.main_home_foot_item_text)).getText().toString();
    }

    @Test
    public void cardShowsTheCurrentVehicleAndFollowsItsStateOnTheTimer() throws Exception {
        MainActivity main = home("13800000001", "abc123", "小蓝");
        assertEquals("78%", text(main, R.id.tvBattery));
        assertEquals("42km", text(main, R.id.tvTotalKm));
        assertEquals("设备静止", text(main, R.id.btvDeviceStatus));

        // Changes go straight into the store; the card shows them only after the next poll fetches
        // them.
        vehicle(BLUE).electricity = "50";
        vehicle(BLUE).status = "2";
        nextPoll(main, "50%");
        assertEquals("设备运动", text(main, R.id.btvDeviceStatus));

        vehicle(BLUE).electricity = "40";
        vehicle(BLUE).status = "0";
        nextPoll(main, "40%");
        assertEquals("设备离线", text(main, R.id.btvDeviceStatus));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btvDeviceStatus).getVisibility());
    }

    @Test
    public void arrowsAndTheDropDownSwitchTheCurrentVehicle() throws Exception {
        MainActivity main = home("13800000001", "abc123", "小蓝");
        main.findViewById(R.id.ivHomeRight).performClick();
        // 12% is 老黑's battery, so the wait ends once the switch has reached the card.
        AppHost.waitFor(() -> "12%".equals(text(main, R.id.tvBattery)));
        assertEquals("老黑", text(main, R.id.tvSelectCar));
        assertEquals("设备离线", text(main, R.id.btvDeviceStatus));

        main.findViewById(R.id.rlTopSelect).performClick();
        // The drop-down is a PopupWindow, found through the application shadow as the latest one
        // shown.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = pop.getContentView().findViewById(R.id.mListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("小蓝", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textName)).getText().toString());
        assertEquals("老黑", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textName)).getText().toString());
        // Row 0 is 小蓝, whose battery reads 78%.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.waitFor(() -> "78%".equals(text(main, R.id.tvBattery)));
        assertEquals("小蓝", text(main, R.id.tvSelectCar));
    }

    @Test
    public void lockAndUnlockChangeTheVehicleAndItsBadge() throws Exception {
        MainActivity main = home("13800000001", "abc123", "小蓝");
        main.findViewById(R.id.ivUnLock).performClick();
        AppHost.waitFor(() -> "解锁成功".equals(AppHost.toast()));
        assertEquals("3", vehicle(BLUE).lockState);
        // The badge drawable follows the lock state: unlocked picture here, locked picture after
        // the grid's 上锁.
        assertEquals(R.drawable.home_device_un_lock, badge(main));

        GridView grid = grid(main);
        // Grid item 1 reads 上锁 while the vehicle is unlocked.
        assertEquals("上锁", gridItem(grid, 1));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        AppHost.waitFor(() -> "上锁成功".equals(AppHost.toast()));
        assertEquals("2", vehicle(BLUE).lockState);
        assertEquals(R.drawable.home_device_lock, badge(main));
    }

    @Test
    public void startFindAndMuteReachTheVehicle() throws Exception {
        MainActivity main = home("13800000001", "abc123", "小蓝");
        main.findViewById(R.id.ivStart).performClick();
        AppHost.waitFor(() -> "启动成功".equals(AppHost.toast()));
        assertEquals("1", vehicle(BLUE).lockState);
        main.findViewById(R.id.ivFindCar).performClick();
        AppHost.waitFor(() -> "寻车成功".equals(AppHost.toast()));
        main.findViewById(R.id.ivMute).performClick();
        AppHost.waitFor(() -> "静音成功".equals(AppHost.toast()));
    }

    @Test
    public void theTl310GridOpensTheSeat() throws Exception {
        // The second owner's card starts at 小蓝; one right-arrow tap reaches 小红, whose grid has a
        // second page.
        MainActivity main = home("13800000002", "qwe456", "小蓝");
        main.findViewById(R.id.ivHomeRight).performClick();
        AppHost.waitFor(() -> "小红".equals(text(main, R.id.tvSelectCar)));
        GridView second = grid(main, 1);
        assertEquals("座桶", gridItem(second, 0));
        second.performItemClick(second.getChildAt(0), 0, 0);
        AppHost.waitFor(() -> "打开成功".equals(AppHost.toast()));
    }

    @Test
    public void theExpiredVehicleRefusesCommands() throws Exception {
        MainActivity main = home("13800000001", "abc123", "小蓝");
        main.findViewById(R.id.ivHomeRight).performClick();
        AppHost.waitFor(() -> "老黑".equals(text(main, R.id.tvSelectCar)));
        main.findViewById(R.id.ivUnLock).performClick();
        AppHost.waitFor(() -> "解锁失败".equals(AppHost.toast()));
        assertEquals("2", vehicle(BLACK).lockState);
    }

    @Test
    public void theGridSwitchesTheStartMode() throws Exception {
        // Assigns vehicle ...107 to owner "1001" before login, so that two right-arrow taps from
        // 小蓝 reach it.
        vehicle("868688000000107").owner = "1001";
        MainActivity main = home("13800000001", "abc123", "小蓝");
        main.findViewById(R.id.ivHomeRight).performClick();
        main.findViewById(R.id.ivHomeRight).performClick();
        AppHost.waitFor(() -> "ET210-0107".equals(text(main, R.id.tvSelectCar)));
        GridView grid = grid(main);
        assertEquals("手动", gridItem(grid, 1));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The grid is fetched again inside the wait, so the label is read from the pager's current
        // child after the mode change.
        AppHost.waitFor(() -> "2".equals(vehicle("868688000000107").startupType) && "自动".equals(gridItem(grid(main), 1)));
    }

    @Test
    public void healthCheckFindsTheFaultsAndListsThem() throws Exception {
        MainActivity main = home("13800000002", "qwe456", "小蓝");
        main.findViewById(R.id.ivHomeRight).performClick();
        AppHost.waitFor(() -> "小红".equals(text(main, R.id.tvSelectCar)));
        // The health check opens from the home tab and is expected to report one fault for 小红.
        main.findViewById(R.id.llTiJianTaiLing).performClick();
        PhysicalExaminationActivity exam = (PhysicalExaminationActivity) AppHost.next(main);
        AppHost.waitFor(() -> "发现1项故障".equals(((TextView) exam.findViewById(R.id.tv_exam_result)).getText().toString()));

        exam.findViewById(R.id.view_exam_faults).performClick();
        DeviceMalfunctionActivity faults = (DeviceMalfunctionActivity) AppHost.next(exam);
        AppHost.waitFor(() -> "1".equals(((TextView) faults.findViewById(R.id.tvErroNum)).getText().toString()));
        // The fault list sits inside a pull-to-refresh wrapper. Its adapter positions include
        // header views, so the first fault is at the header count.
        ListView list = ((com.fennovel.app.views.pulltorefresh.PullToRefreshListView) faults.findViewById(R.id.common_listview)).getRefreshableView();
        assertTrue(((com.fennovel.app.entitys.FailureList) list.getAdapter().getItem(list.getHeaderViewsCount())).failureName.equals("转把故障"));
    }
}
