/*
 * Tests for adding a vehicle to an account and for editing its further information, all checked
 * against the server store. Binding runs through an owner form reached either from the add-device
 * screen or from the My Vehicles scanner. The tests check what the screens show and what ends up
 * in the store's vehicle records. Each test starts from AppHost.reset(), because the tests change
 * owners and driver fields in the store.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.yunche.activity.MipcaActivityCapture;
import com.fennovel.app.yunche.activity.MoreInfoActivity;
import com.fennovel.app.yunche.activity.MyVehicleActivity;
import com.fennovel.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding (binding) a vehicle and giving its further information. */
@RunWith(RobolectricTestRunner.class)
public class VehicleBindTest {

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static Store store() {
        return AppHost.server().store();
    }

    /**
     * Sets the EditText's text directly, with no keyboard input.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void anOwnerWithoutVehiclesIsSentToAddOneAndLandsOnItsHome() throws Exception {
        // With the owners of both vehicles cleared, the account has no vehicles, so login ends on
        // DeviceAddActivity.
        store().vehicle("868688000000101").owner = null;
        store().vehicle("868688000000102").owner = null;
        MainActivity main = AppHost.login("13800000001", "abc123");
        DeviceAddActivity add = AppHost.follow(main, DeviceAddActivity.class);
        type(add, R.id.et_device_imei, "868688000000104");
        add.findViewById(R.id.btn_device_add_next).performClick();
        VehicleBindOwnerActivity bind = (VehicleBindOwnerActivity) AppHost.next(add);
        // The IMEI is shown in groups of four digits.
        assertEquals("8686 8800 0000 104", text(bind, R.id.tv_cur_imei));
        // The phone field is filled with the logged-in number.
        assertEquals("13800000001", text(bind, R.id.et_owner_phone));
        type(bind, R.id.et_owner_name, "张伟");
        bind.findViewById(R.id.btn_bind_veh).performClick();

        // After binding, the app returns to the home screen, which now shows the new vehicle.
        MainActivity home = AppHost.follow(bind, MainActivity.class);
        assertEquals("操作成功", AppHost.toast());
        AppHost.waitFor(() -> "ET500-0104".equals(text(home, R.id.tvSelectCar)));
        // The store records owner "1001" and the typed driver name.
        assertEquals("1001", store().vehicle("868688000000104").owner);
        assertEquals("张伟", store().vehicle("868688000000104").driverName);
    }

    @Test
    public void aScannedVehicleJoinsMyVehicleList() throws Exception {
        MainActivity main = AppHost.login("13800000001", "abc123");
        // Opens the "me" tab. Idling lets it show before viewMyCars is looked up.
        main.findViewById(R.id.main_rb_me).performClick();
        AppHost.idle();
        main.findViewById(R.id.viewMyCars).performClick();
        MyVehicleActivity list = (MyVehicleActivity) AppHost.next(main);
        list.findViewById(R.id.viewRight).performClick();
        MipcaActivityCapture scan = (MipcaActivityCapture) AppHost.next(list);
        // The code is typed into the capture screen's field instead of being read by the camera.
        type(scan, R.id.et_capture_code, "868688000000105");
        scan.findViewById(R.id.bt_capture_sure).performClick();
        VehicleBindOwnerActivity bind = (VehicleBindOwnerActivity) AppHost.next(scan);
        type(bind, R.id.et_owner_name, "张伟");
        AppHost.settle(); // 我的车辆 and this screen have their lists before 绑定 is tapped, as a user sees them
        bind.findViewById(R.id.btn_bind_veh).performClick();
        AppHost.waitFor(() -> bind.isFinishing());
        // The list reloads to 3 entries: the account's two seeded vehicles plus the new one.
        AppHost.waitFor(() -> ((android.widget.ListView) list.findViewById(R.id.mListView)).getAdapter() != null
                && ((android.widget.ListView) list.findViewById(R.id.mListView)).getAdapter().getCount() == 3);
    }

    @Test
    public void bindChecksTheOwnerInputAndTheImei() throws Exception {
        AppHost.login("13800000001", "abc123");
        // Starts the bind form for 868688000000103, which the store gives to owner "1002".
        VehicleBindOwnerActivity bind = AppHost.start(VehicleBindOwnerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VehicleBindOwnerActivity.class).putExtra("imei", "868688000000103"));
        type(bind, R.id.et_owner_phone, "1380000");
        // Checks run in order: a seven-digit phone is refused first, then an empty driver name,
        // and only then does the request go out.
        bind.findViewById(R.id.btn_bind_veh).performClick();
        assertEquals(bind.getString(R.string.input_right_phone), AppHost.toast());
        type(bind, R.id.et_owner_phone, "13800000001");
        bind.findViewById(R.id.btn_bind_veh).performClick();
        assertEquals(bind.getString(R.string.drvier_name_cant_empty), AppHost.toast());
        type(bind, R.id.et_owner_name, "张伟");
        bind.findViewById(R.id.btn_bind_veh).performClick();
        AppHost.waitFor(() -> "imei已绑定".equals(AppHost.toast()));
        // The refused bind leaves the store's owner of the vehicle unchanged.
        assertEquals("1002", store().vehicle("868688000000103").owner);
    }

    @Test
    public void moreInformationIsSavedInTheFieldsTyped() throws Exception {
        AppHost.login("13800000001", "abc123");
        MoreInfoActivity more = AppHost.start(MoreInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreInfoActivity.class).putExtra("imei", "868688000000101").putExtra("hadOtherVehicle", true));
        fill(more, R.id.flName, "李四");
        fill(more, R.id.flPhone, "13912345678");
        fill(more, R.id.flIdentityCard, "330106199001011234");
        fill(more, R.id.flCarCard, "杭州D99999");
        fill(more, R.id.flSafeNumber, "PICC2025");
        more.findViewById(R.id.btSure).performClick();
        // Saving shows "保存成功" and closes the page.
        AppHost.waitFor(() -> "保存成功".equals(AppHost.toast()) && more.isFinishing());
        Store.Vehicle v = store().vehicle("868688000000101");
        assertEquals("李四", v.driverName);
        assertEquals("13912345678", v.driverPhone);
        assertEquals("330106199001011234", v.driverIdCard);
        assertEquals("杭州D99999", v.plateNum);
        assertEquals("PICC2025", v.insuranceNum);
    }

    /** Taps a row of the more-information page, types the value on the modify screen and returns it. */
    private static void fill(MoreInfoActivity more, int row, String value) throws Exception {
        more.findViewById(row).performClick();
        // Each row opens MoreInfoModifyActivity for that one field.
        MoreInfoModifyActivity modify = (MoreInfoModifyActivity) AppHost.next(more);
        type(modify, R.id.etInput, value);
        modify.findViewById(R.id.tvSure).performClick();
        // Robolectric delivers the modify screen's result to the page only through receiveResult,
        // which passes its result code and intent back to the waiting activity.
        shadowOf(more).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
    }
}
