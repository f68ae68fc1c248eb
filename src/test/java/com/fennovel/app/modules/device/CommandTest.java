/*
 * Drives the vehicle command screen end to end under Robolectric. Each test resets the app host,
 * logs the first owner in, opens 小蓝's management page and the command list from it, taps a command
 * row and waits for its toast. It then checks the server store and the command log screen. The log
 * is opened from a copy of the started intent, written to a Parcel and read back, and its rows are
 * measured and laid out by hand so that getChildAt returns views. The offline test also reads the
 * store's private instruction list by reflection.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.R;
import com.fennovel.app.yunche.activity.MyCarDetailsActivity;
import com.fennovel.app.yunche.activity.MyVehicleTest;
import com.fennovel.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Commands from a vehicle's management page, the command log, cancelling a waiting command. */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {
    /**
     * 小蓝's details page is opened in every test, and its store entry is looked up by this id. The
     * command detail screen must show exactly this string as the IMEI.
     */
    private static final String BLUE = "868688000000101";

    @Before
    public void setUp() throws Exception {
        // Tests change the server store directly (lock state, online status), so the host is reset
        // before every test.
        AppHost.reset();
    }

    /**
     * Logs in as the first owner and opens 小蓝's page from his vehicle list. Tapping the instruct
     * entry opens the command screen, which is returned only once its list holds five rows, so the
     * positions 0 and 1 that the tests tap already exist.
     */
    private static CommandActivity commands() throws Exception {
        MyCarDetailsActivity page = MyVehicleTest.details(MyVehicleTest.myVehicles("13800000001", "abc123"), "小蓝");
        page.findViewById(R.id.llInstruct).performClick();
        CommandActivity commands = (CommandActivity) AppHost.next(page);
        ListView list = commands.findViewById(R.id.lv_command);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 5);
        return commands;
    }

    private static void send(CommandActivity commands, int position, String toast) {
        ListView list = commands.findViewById(R.id.lv_command);
        // No row view is passed; the position and the id are both the row index.
        list.performItemClick(null, position, position);
        // The wait ends only when the latest toast equals the expected text, so a different
        // outcome never satisfies it.
        AppHost.waitFor(() -> toast.equals(AppHost.toast()));
    }

    /** The command log, opened from the navigation bar, laid out with its rows. */
    private static ListView log(CommandActivity commands, CommandSearchResultActivity[] opened) throws Exception {
        commands.findViewById(R.id.views_nav_right_btn).performClick();
        Parcel parcel = Parcel.obtain(); // the system hands the log over as a copy
        // getNextStartedActivity takes the intent the command screen recorded. Writing it into the
        // parcel and rewinding with setDataPosition(0) lets Intent.CREATOR rebuild it from the
        // first byte.
        shadowOf(commands).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        opened[0] = AppHost.start(CommandSearchResultActivity.class, Intent.CREATOR.createFromParcel(parcel));
        ListView rows = opened[0].findViewById(R.id.lv_command_log);
        // Without a measure and layout pass the ListView has no child views, and getChildAt(0)
        // would return null.
        layout(rows);
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aCommandReachesTheVehicleAndIsLogged() throws Exception {
        CommandActivity commands = commands();
        // Row 0 is the unlock command, as the log row named 解锁 below confirms; its result is then
        // read straight from the server store.
        send(commands, 0, "解锁成功");
        assertEquals("3", AppHost.server().store().vehicle(BLUE).lockState);

        // The one-element array lets log() hand back the log screen besides the ListView it
        // returns, so the test can open a row's details from it.
        CommandSearchResultActivity[] opened = new CommandSearchResultActivity[1];
        View row = log(commands, opened).getChildAt(0);
        assertEquals("解锁", text(row, R.id.tv_command_name));
        assertEquals("在线发送", text(row, R.id.tv_command_status));
        row.performClick();
        CommandDetailActivity detail = (CommandDetailActivity) AppHost.next(opened[0]);
        assertEquals(BLUE, ((TextView) detail.findViewById(R.id.tv_detail_command_imei)).getText().toString());
        assertEquals("成功", ((TextView) detail.findViewById(R.id.tv_detail_command_result)).getText().toString());
    }

    @Test
    public void aCommandWaitingForAnOfflineVehicleCanBeCancelled() throws Exception {
        // Marks 小蓝 offline in the store before the command screen loads, so the lock command gets
        // the cached-until-online answer.
        AppHost.server().store().vehicle(BLUE).status = "0";
        CommandActivity commands = commands();
        // Counting before sending lets the next assertion require exactly one new toast for the
        // offline command.
        int toasts = ShadowToast.shownToastCount();
        send(commands, 1, "设备离线，上锁指令已缓存，设备上线后执行");
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // the home tab underneath says nothing

        CommandSearchResultActivity[] opened = new CommandSearchResultActivity[1];
        ListView rows = log(commands, opened);
        assertEquals("待发送", text(rows.getChildAt(0), R.id.tv_command_status));
        // Tapping cancel on the waiting row raises a confirmation AlertDialog; its positive button
        // confirms the cancel.
        rows.getChildAt(0).findViewById(R.id.tv_command_cancle).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The list changes after the cancel request returns, so each check lays the rows out again
        // before reading the first row's cancel label.
        AppHost.waitFor(() -> {
            layout(rows);
            return "已撤销".equals(text(rows.getChildAt(0), R.id.tv_command_cancle));
        });
        // Checks the server side as well as the label: the store's last instruction must carry the
        // cancelled execute value.
        assertEquals("4", lastInstruction().isExecute);

        // The log screen is finished and destroyed, and a fresh one is then opened. This shows the
        // 已撤销 label comes back from the server rather than from the old screen's adapter.
        opened[0].finish();
        new Instrumentation().callActivityOnDestroy(opened[0]);
        assertEquals("已撤销", text(log(commands, opened).getChildAt(0), R.id.tv_command_cancle));
    }

    private static void layout(ListView rows) {
        // An exact 480 by 1600 pixel box gives the list room to create its first rows; only child
        // 0 is read.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
    }

    private static Store.Ins lastInstruction() {
        try {
            // Store keeps its instructions in a private field named instructions, so the field is
            // made accessible and the list's last element returned. An empty list would throw
            // IndexOutOfBoundsException, which is not caught here.
            java.lang.reflect.Field f = Store.class.getDeclaredField("instructions");
            f.setAccessible(true);
            java.util.List<?> l = (java.util.List<?>) f.get(AppHost.server().store());
            return (Store.Ins) l.get(l.size() - 1);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field turns into a test failure instead of a checked exception
            // every caller would have to declare.
            throw new AssertionError(e);
        }
    }
}
