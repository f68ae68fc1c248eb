/*
 * Drives the vehicle settings screens under Robolectric through AppHost: log in, open a vehicle's
 * management page or the home's settings, tap rows, then check both the screen text and the
 * vehicle record in AppHost.server().store(). The helpers settings, edit, enterRange and
 * batteryFromHome chain that navigation, and AppHost.next hands over whichever screen a tap
 * started. A child screen's result is copied back to its parent with shadowOf(...).receiveResult,
 * because Robolectric does not return activity results on its own. Most tests work on 小蓝, whose
 * record blue() reads; 老黑 (868688000000102) covers refusals.
 */
package com.fennovel.app.yunche.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.CommonEtDialogActivity;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.yunche.entity.BatterySetting;
import com.fennovel.app.modules.device.CarSettingInfoModifyActivity;
import com.fennovel.app.modules.message.VehicleAlarmTest;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.fennovel.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The settings reached from a vehicle's management page. */
@RunWith(RobolectricTestRunner.class)
public class VehicleSettingsTest {
    /**
     * Passed as the imei extra and expected at the end of the flow URL; tests that open 小蓝 check
     * their changes against this record.
     */
    private static final String BLUE = "868688000000101";

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /**
     * Looked up on each call instead of kept in a field, so every waitFor lambda asks the store
     * again.
     */
    private static Store.Vehicle blue() {
        return AppHost.server().store().vehicle(BLUE);
    }

    /**
     * Throws ClassCastException if the id belongs to a view other than a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns only once the IMEI field has text, which the tests take as the sign that the screen
     * has been filled in; called again on the same page to reopen after finish().
     */
    private static CarSettingActivityV2 settings(MyCarDetailsActivity page) throws Exception {
        page.findViewById(R.id.viewCarSetting).performClick();
        // A screen of another type fails here with ClassCastException.
        CarSettingActivityV2 settings = (CarSettingActivityV2) AppHost.next(page);
        AppHost.waitFor(() -> text(settings, R.id.tvImei).length() > 0);
        return settings;
    }

    /** Taps a row, types the value on the modify screen, saves it and hands the result back. */
    private static void edit(CarSettingActivityV2 settings, int row, String value) throws Exception {
        settings.findViewById(row).performClick();
        CarSettingInfoModifyActivity modify = (CarSettingInfoModifyActivity) AppHost.next(settings);
        ((EditText) modify.findViewById(R.id.etInput)).setText(value);
        modify.findViewById(R.id.tvSure).performClick();
        // Waits for the modify screen to finish so the result code and data read below are the
        // ones set by the save.
        AppHost.waitFor(modify::isFinishing);
        // Replays the result into settings as onActivityResult; passing modify's own launch intent
        // lets Robolectric match it to the original request.
        shadowOf(settings).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
    }

    /**
     * The popup most recently shown in the app, so callers must open theirs first or they get an
     * earlier one.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void vehicleAndOwnerEditsAreSavedAndShownWhenOpenedAgain() throws Exception {
        // The expected owner 张伟 and plate 杭州D12345 are what the store holds for 小蓝 before any
        // edit.
        MyCarDetailsActivity page = MyVehicleTest.details(MyVehicleTest.myVehicles("13800000001", "abc123"), "小蓝");
        CarSettingActivityV2 settings = settings(page);
        assertEquals("张伟", text(settings, R.id.tvName));
        assertEquals("杭州D12345", text(settings, R.id.tvCarCard));

        edit(settings, R.id.flVehName, "大蓝");
        assertEquals("大蓝", text(settings, R.id.tvVehName));
        // The new name must also reach the management page still open behind settings.
        assertEquals("大蓝", text(page, R.id.tv_veh_name));
        edit(settings, R.id.flVehColor, "白色");
        edit(settings, R.id.flName, "李四");

        settings.findViewById(R.id.flType).performClick();
        ListView types = popup().getContentView().findViewById(R.id.mListView);
        // Position 1 of the type list is stored as MOTORBIKE and shown again as
        // R.string.motor_bike.
        types.performItemClick(null, 1, 1);
        AppHost.waitFor(() -> "MOTORBIKE".equals(blue().vehicleKindValue));

        settings.findViewById(R.id.flSaleTime).performClick();
        // Confirms the date picker without changing it, so the saved date is today's.
        popup().getContentView().findViewById(R.id.tvSure).performClick();
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1; %02d pads month and day, so a day in March
        // gives 03月 and the 5th gives 05日.
        String today = String.format("%d年%02d月%02d日", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        AppHost.waitFor(() -> today.equals(blue().buyDate));

        // Finishing and reopening proves the values are read back from the store, not left in the
        // old screen's views.
        settings.finish();
        CarSettingActivityV2 again = settings(page);
        assertEquals("大蓝", text(again, R.id.tvVehName));
        assertEquals("白色", text(again, R.id.tvVehColor));
        assertEquals("李四", text(again, R.id.tvName));
        assertEquals(again.getString(R.string.motor_bike), text(again, R.id.tvType));
        assertEquals(today, text(again, R.id.tvSaleTime));
    }

    @Test
    public void settingsRefuseEmptyInput() throws Exception {
        MyCarDetailsActivity page = MyVehicleTest.details(MyVehicleTest.myVehicles("13800000001", "abc123"), "老黑");
        CarSettingActivityV2 settings = settings(page);
        settings.findViewById(R.id.flCarCard).performClick();
        CarSettingInfoModifyActivity modify = (CarSettingInfoModifyActivity) AppHost.next(settings);
        ((EditText) modify.findViewById(R.id.etInput)).setText("");
        modify.findViewById(R.id.tvSure).performClick();
        assertEquals("请输入必填项", AppHost.toast());
        modify.finish();

        // Confirming 老黑's settings as they are is refused with the insurance-number prompt.
        settings.findViewById(R.id.btSure).performClick();
        assertEquals("请输入保险单号", AppHost.toast());
    }

    /** Lays a list out so that its rows exist. */
    static void layout(android.view.View v) {
        // Measures and lays out at a fixed 480 by 2400 so the RecyclerView binds its rows and
        // findViewHolderForAdapterPosition returns them.
        v.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(2400, android.view.View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 2400);
    }

    @Test
    public void tappedBatteryTypeIsSetAndShownOnTheManagementPage() throws Exception {
        MyCarDetailsActivity page = MyVehicleTest.details(MyVehicleTest.myVehicles("13800000001", "abc123"), "小蓝");
        page.findViewById(R.id.viewBatterySetting).performClick();
        BatterySettingV2Activity battery = (BatterySettingV2Activity) AppHost.next(page);
        RecyclerView rv = battery.findViewById(R.id.rv_battery);
        // Waits for all 10 battery options before laying the list out.
        AppHost.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        layout(rv);
        // Position 8 is the 锂电池 60V20Ah option checked below.
        View row = rv.findViewHolderForAdapterPosition(8).itemView;
        assertEquals("锂电池 60V20Ah", ((TextView) row.findViewById(R.id.tv_battery_type)).getText().toString());
        row.findViewById(R.id.ll_content).performClick();
        // Waits for both the battery screen closing and the management page showing the choice.
        AppHost.waitFor(() -> battery.isFinishing() && "锂电池 60V20Ah".equals(text(page, R.id.tv_battery_type)));
        // The store keeps the choice split into the type LI_BATTERY and the voltage 60V.
        assertEquals("LI_BATTERY", blue().batteryType);
        assertEquals("60V", blue().typeName);
    }

    /** Home → 设置 → 电池 for 小蓝. */
    private static BatterySettingNewActivity batteryFromHome() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        // Waits until 小蓝 is the selected vehicle so the battery screen opens for it.
        AppHost.waitFor(() -> "小蓝".equals(text(main, R.id.tvSelectCar)));
        main.findViewById(R.id.tvSetting).performClick();
        VehicleSettingActivity vehicleSetting = (VehicleSettingActivity) AppHost.next(main);
        vehicleSetting.findViewById(R.id.llBattery).performClick();
        return (BatterySettingNewActivity) AppHost.next(vehicleSetting);
    }

    /** 修改里程: types the range into the dialog, confirms it and hands the result back. */
    private static void enterRange(BatterySettingNewActivity battery, String range) throws Exception {
        battery.findViewById(R.id.tv_edit_batteryKM).performClick();
        CommonEtDialogActivity dialog = (CommonEtDialogActivity) AppHost.next(battery);
        ((EditText) dialog.findViewById(R.id.et_common_et_input)).setText(range);
        dialog.findViewById(R.id.tv_common_et_sure).performClick();
        // Replays the dialog's result into the battery screen, as edit does for the modify screen.
        shadowOf(battery).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    @Test
    public void batterySettingsFromTheHomeSaveTypeVoltageCapacityAndRange() throws Exception {
        BatterySettingNewActivity battery = batteryFromHome();
        RecyclerView types = battery.findViewById(R.id.rvBatteryType);
        RecyclerView caps = battery.findViewById(R.id.rvBatteryF);
        // Before any tap the screen shows two capacity options and a range of 55KM.
        AppHost.waitFor(() -> caps.getAdapter().getItemCount() == 2 && "55KM".equals(text(battery, R.id.tvBatteryKM)));

        layout(types);
        // Tapping the unselected label of type 1 changes the shown range from 55KM to 70KM.
        types.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_type_unseleted).performClick();
        AppHost.waitFor(() -> "70KM".equals(text(battery, R.id.tvBatteryKM)));

        // A typed range replaces the one the type gave: 75 is shown as 75KM.
        enterRange(battery, "75");
        assertEquals("75KM", text(battery, R.id.tvBatteryKM));

        // The save counts as done only when the success toast is shown and the screen is closing.
        battery.findViewById(R.id.btn_save).performClick();
        AppHost.waitFor(() -> "操作成功".equals(AppHost.toast()) && battery.isFinishing());
        // The store ends with type 1's LI_BATTERY and 48V, capacity 20, and the typed 75 rather
        // than 70.
        assertEquals("LI_BATTERY", blue().batteryType);
        assertEquals("48V", blue().typeName);
        assertEquals("20", blue().capacitance);
        assertEquals("75", blue().kilometre);
    }

    @Test
    public void batterySettingsRefuseARangeTooLongToBeANumber() throws Exception {
        BatterySettingNewActivity battery = batteryFromHome();
        AppHost.waitFor(() -> "55KM".equals(text(battery, R.id.tvBatteryKM)));

        // 3000000000 is larger than Integer.MAX_VALUE (2147483647); the test expects the range
        // prompt toast, the old 55KM and the screen left open.
        enterRange(battery, "3000000000");
        assertEquals("请输入续航里程", AppHost.toast());
        assertEquals("55KM", text(battery, R.id.tvBatteryKM));
        assertFalse(battery.isFinishing());
    }

    @Test
    public void customCapacityNeedsAValue() throws Exception {
        AppHost.login("13800000001", "abc123");
        BatterySetting setting = new BatterySetting();
        setting.setBatteryType("LI_BATTERY");
        setting.setTypeName("60V");
        // Starts the capacity list directly with the imei and a LI_BATTERY 60V setting instead of
        // navigating to it.
        BatteryElectricityActivity capacities = AppHost.start(BatteryElectricityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BatteryElectricityActivity.class).putExtra("imei", BLUE).putExtra("mBatterySetting", setting));
        ListView list = capacities.findViewById(R.id.listView);
        AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
        capacities.findViewById(R.id.viewDiv).performClick();
        BatteryDivSettingActivity custom = (BatteryDivSettingActivity) AppHost.next(capacities);
        // Confirming with no value is refused with the capacity prompt.
        custom.findViewById(R.id.btSure).performClick();
        assertEquals("请输入额定电容", AppHost.toast());
        ((EditText) custom.findViewById(R.id.tvValue)).setText("25");
        custom.findViewById(R.id.btSure).performClick();
        // Runs pending work so both the custom screen and the capacity list under it can finish
        // after the valid 25 is confirmed.
        AppHost.idle();
        assertTrue(custom.isFinishing() && capacities.isFinishing());
    }

    @Test
    public void vibrationLevelIsSavedAndShownWhenOpenedAgain() throws Exception {
        MyCarDetailsActivity page = MyVehicleTest.details(MyVehicleTest.myVehicles("13800000001", "abc123"), "小蓝");
        page.findViewById(R.id.viewVibrateSetting).performClick();
        VibrateSettingActivity vibrate = (VibrateSettingActivity) AppHost.next(page);
        // Only the chosen level's image view has a drawable; 小蓝 starts at level 2 with level 4
        // labelled 关闭.
        AppHost.waitFor(() -> ((ImageView) vibrate.findViewById(R.id.iv2)).getDrawable() != null);
        assertEquals("关闭", text(vibrate, R.id.tv4));
        vibrate.findViewById(R.id.view4).performClick();
        AppHost.waitFor(() -> "设置成功".equals(AppHost.toast()));
        // Tapping view4 stores the level as the string 4.
        assertEquals("4", blue().sensorValue);
        vibrate.finish();

        page.findViewById(R.id.viewVibrateSetting).performClick();
        VibrateSettingActivity again = (VibrateSettingActivity) AppHost.next(page);
        AppHost.waitFor(() -> ((ImageView) again.findViewById(R.id.iv4)).getDrawable() != null);
        // On reopening, level 4 carries the image and level 2 no longer does.
        assertTrue(((ImageView) again.findViewById(R.id.iv2)).getDrawable() == null);
    }

    @Test
    public void theExpiredVehicleRefusesSettings() throws Exception {
        MyCarDetailsActivity page = MyVehicleTest.details(MyVehicleTest.myVehicles("13800000001", "abc123"), "老黑");
        page.findViewById(R.id.viewVibrateSetting).performClick();
        VibrateSettingActivity vibrate = (VibrateSettingActivity) AppHost.next(page);
        // 老黑 starts at level 3.
        AppHost.waitFor(() -> ((ImageView) vibrate.findViewById(R.id.iv3)).getDrawable() != null);
        vibrate.findViewById(R.id.view1).performClick();
        AppHost.waitFor(() -> "设备已过期，请续费后使用".equals(AppHost.toast()));
        // The expiry refusal leaves 老黑's stored level at 3.
        assertEquals("3", AppHost.server().store().vehicle("868688000000102").sensorValue);
    }

    @Test
    public void autoArmingIsSetAndTheHomeFollowsIt() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        AppHost.waitFor(() -> "小蓝".equals(text(main, R.id.tvSelectCar)));
        main.findViewById(R.id.main_rb_me).performClick();
        AppHost.idle();
        main.findViewById(R.id.viewMyCars).performClick();
        MyVehicleActivity list = (MyVehicleActivity) AppHost.next(main);
        AppHost.waitFor(() -> MyVehicleTest.rows(list).getChildCount() > 0);
        MyCarDetailsActivity page = MyVehicleTest.details(list, "小蓝");
        page.findViewById(R.id.viewLockSetting).performClick();
        AutoLockActivity lock = (AutoLockActivity) AppHost.next(page);
        // Waits until the manual option's image shows, the starting choice, before switching.
        AppHost.waitFor(() -> ((ImageView) lock.findViewById(R.id.ivHand)).getDrawable() != null);
        lock.findViewById(R.id.flAuto).performClick();
        AppHost.waitFor(() -> "设置成功".equals(AppHost.toast()));
        assertTrue(((ImageView) lock.findViewById(R.id.ivAuto)).getDrawable() != null);
        // The automatic choice is stored as startupType 0.
        assertEquals("0", blue().startupType);

        lock.finish();
        // finish() alone does not run the destroy callbacks under Robolectric, so they are driven
        // here before the home is checked.
        new Instrumentation().callActivityOnDestroy(lock); // the user leaves the screen
        AppHost.idle();
        ImageView unlock = main.findViewById(R.id.ivUnLock);
        // getCreatedFromResId names the drawable resource the home's unlock icon was made from.
        assertEquals(R.drawable.ic_home_menu_unlock_grew, shadowOf(unlock.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void flowQueryOpensTheSimPage() throws Exception {
        MyCarDetailsActivity page = MyVehicleTest.details(MyVehicleTest.myVehicles("13800000001", "abc123"), "小蓝");
        page.findViewById(R.id.viewFlow).performClick();
        // Peeks without taking the intent until it is the one for AdWebViewActivity;
        // getNextStartedActivity then takes it.
        AppHost.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null
                && AdWebViewActivity.class.getName().equals(shadowOf(page).peekNextStartedActivity().getComponent().getClassName()));
        Intent web = shadowOf(page).getNextStartedActivity();
        assertTrue(web.getStringExtra("mUrl").endsWith("imei=" + BLUE));
    }

    @Test
    public void olderFlowQueryListsTheVehiclesAndOpensTheFlowPage() throws Exception {
        AppHost.login("13800000001", "abc123");
        QeryFluxActivity flux = AppHost.start(QeryFluxActivity.class, new Intent(RuntimeEnvironment.getApplication(), QeryFluxActivity.class));
        ListView lv = ((com.fennovel.app.views.pulltorefresh.PullToRefreshListView) flux.findViewById(R.id.common_listview)).getRefreshableView();
        // Counts only data rows by removing the header and footer views the pull-to-refresh list
        // adds; this account has 2 vehicles.
        AppHost.waitFor(() -> lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount() == 2);
        // Offsetting by the header count makes the click hit the first vehicle row.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent web = shadowOf(flux).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").contains("#/Flowquery/"));
    }

    @Test
    public void olderFlowQueryPullsUpTheNextPageOfVehicles() throws Exception {
        AppHost.login("13900000001", "dealer888");
        QeryFluxActivity flux = AppHost.start(QeryFluxActivity.class, new Intent(RuntimeEnvironment.getApplication(), QeryFluxActivity.class));
        PullToRefreshListView ptr = flux.findViewById(R.id.common_listview);
        // The dealer account's first page shows 10 rows.
        AppHost.waitFor(() -> VehicleAlarmTest.rows(ptr) == 10);
        VehicleAlarmTest.pullUp(ptr);
        AppHost.waitFor(() -> VehicleAlarmTest.rows(ptr) > 10);
        // Lets any further loads run out, so the exact count below catches a page loaded twice.
        AppHost.settle();
        assertEquals(12, VehicleAlarmTest.rows(ptr)); // the dealer's vehicles, each once
    }

    @Test
    public void newVehiclePhotoIsUploadedAndShownOnTheList() throws Exception {
        MyVehicleActivity list = MyVehicleTest.myVehicles("13800000001", "abc123");
        MyCarDetailsActivity page = MyVehicleTest.details(list, "小蓝");
        CarSettingActivityV2 settings = settings(page);
        java.io.File picked = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "vehicle.png");
        // Copies the image from the test server into the cache dir so the picked URI points to a
        // real file.
        try (java.io.InputStream in = new java.net.URL(AppHost.server().baseUrl() + "img/vehicle.png").openStream()) {
            java.nio.file.Files.copy(in, picked.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        settings.findViewById(R.id.flVehImg).performClick();
        popup().getContentView().findViewById(R.id.tvPhoto).performClick();
        AppHost.allow(settings);
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Replays the picker's result with that file's URI, as a gallery would return it.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));

        String uploads = AppHost.server().baseUrl() + "upload/";
        // The upload is done when the stored image URL starts with the server's upload/ path.
        AppHost.waitFor(() -> blue().vehicleImageUrl.startsWith(uploads));
        String url = blue().vehicleImageUrl;
        // The part of the URL after upload/ must name an upload the store holds.
        assertTrue(AppHost.server().store().upload(url.substring(uploads.length())) != null);
        // The vehicles list still open behind the screens must show the new URL in row 0.
        AppHost.waitFor(() -> url.equals(((com.fennovel.app.entitys.VehicleBean) MyVehicleTest.rows(list).getAdapter().getItem(0)).vehicleImageUrl));
    }
}
