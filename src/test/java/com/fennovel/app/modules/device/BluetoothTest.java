/*
 * Tests the app's Bluetooth features against Robolectric's shadow adapter, devices and GATT links:
 * pairing an E520 key from a vehicle's detail page, the home tab's timed link and address check
 * with the vehicle in use, LE scanning, and the phone and device Bluetooth switches on the
 * auto-lock screen. Helpers such as myVehicles, carDetails, pairScreen, home and autoLock walk the
 * screens a user would and return the activity reached, while found, broadcast and reply feed
 * system broadcasts and device frames into the app and then idle it. Timed behaviour is stepped
 * with after(), which advances the main looper's clock, so each assertion sees the state at a
 * known number of seconds after login.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.yunche.activity.AutoLockActivity;
import com.fennovel.app.yunche.activity.MipcaActivityCapture;
import com.fennovel.app.yunche.activity.MyCarDetailsActivity;
import com.fennovel.app.yunche.activity.MyVehicleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.csy.bl.ble.common.utils.TypeConvert;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Pairing an E520 key, the home tab's link to the vehicle, switching Bluetooth on and off. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /** The E520 key of 周敏's vehicle 868688000000113 (mac A4C138000113). */
    private static final String KEY = "A4:C1:38:00:01:13";

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    /**
     * The shadow adapter is off until a test calls enable(); ownerPairsTheE520KeyOfHerVehicle
     * relies on that to reach the screen's turn-on prompt.
     */
    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** The system's broadcast about a Bluetooth device. */
    private static void broadcast(Intent intent, BluetoothDevice device) {
        // The device rides along as EXTRA_DEVICE, and idling afterwards lets the app's receivers
        // run before the helper returns.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        AppHost.idle();
    }

    /** A device in range that the phone's scan finds. */
    private static BluetoothDevice found(String address, String name) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        // The name is set so the app can tell an E520 key from other devices; setCreatedBond(true)
        // lets the app's createBond call report success.
        shadowOf(device).setName(name);
        shadowOf(device).setCreatedBond(true);
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND), device);
        return device;
    }

    /** The phone's input-device (HID host) service: connecting a key makes the system report it connected. */
    public static class HidHost implements BluetoothProfile {
        /**
         * connect is not a public BluetoothProfile method; this one broadcasts the input-profile
         * connection-state action with STATE_CONNECTED and the device, then returns true.
         */
        public boolean connect(BluetoothDevice device) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED")
                    .putExtra("android.bluetooth.profile.extra.STATE", BluetoothProfile.STATE_CONNECTED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            return true;
        }

        @Override
        public List<BluetoothDevice> getConnectedDevices() {
            return Collections.emptyList();
        }

        @Override
        public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
            return Collections.emptyList();
        }

        @Override
        public int getConnectionState(BluetoothDevice device) {
            return STATE_DISCONNECTED;
        }

        @Override
        public void onServiceConnected(IBinder service) {
        }

        @Override
        public void onServiceDisconnected() {
        }

        @Override
        public BluetoothAdapter getAdapter() {
            return adapter();
        }
    }

    /** Mine tab → 我的车辆, from the start, once the list is filled. */
    private static MyVehicleActivity myVehicles(String account, String password) throws Exception {
        MainActivity main = AppHost.login(account, password);
        main.findViewById(R.id.main_rb_me).performClick();
        // The mine page is added after the click, so the test waits for viewMyCars to exist before
        // clicking it.
        AppHost.waitFor(() -> main.findViewById(R.id.viewMyCars) != null);
        main.findViewById(R.id.viewMyCars).performClick();
        MyVehicleActivity vehicles = AppHost.follow(main, MyVehicleActivity.class);
        // The list counts as filled once it has an adapter; the row views below are built from
        // that adapter.
        AppHost.waitFor(() -> ((ListView) vehicles.findViewById(R.id.mListView)).getAdapter() != null);
        return vehicles;
    }

    /** 我的车辆 → the vehicle's details. */
    private static MyCarDetailsActivity carDetails(String account, String password, int row) throws Exception {
        MyVehicleActivity vehicles = myVehicles(account, password);
        ListView list = vehicles.findViewById(R.id.mListView);
        // Row views are built from the adapter, so the row index counts list items from 0, the
        // first vehicle.
        list.getAdapter().getView(row, null, list).findViewById(R.id.tv_veh_detail).performClick();
        return (MyCarDetailsActivity) AppHost.next(vehicles);
    }

    /** The pairing screen of the vehicle, with the phone's Bluetooth on. */
    private static BluetoothPairE520V2Activity pairScreen(String account, String password, int row) throws Exception {
        // Turning the adapter on first means the pairing screen opens ready to search instead of
        // asking to enable Bluetooth.
        adapter().enable();
        MyCarDetailsActivity details = carDetails(account, password, row);
        details.findViewById(R.id.llBluePair).performClick();
        return (BluetoothPairE520V2Activity) AppHost.next(details);
    }

    /** Taps the listed device at position; the phone bonds with it once the server has answered. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void tap(Activity pair, int position, BluetoothDevice device) {
        RecyclerView rv = pair.findViewById(R.id.rv_bluetooth);
        RecyclerView.Adapter adapter = rv.getAdapter();
        // A view holder of type 0 is created and bound at the position directly, so the click does
        // not depend on the RecyclerView having laid out its children.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.ll_content).performClick();
        // The app either bonds with the key once the server has answered or shows a refusal toast,
        // so the wait ends on whichever happens first.
        AppHost.waitFor(() -> device.getBondState() == BluetoothDevice.BOND_BONDED || AppHost.toast() != null);
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            // The bond-state broadcast is sent only after a successful bond, so the app's receiver
            // reacts to the new state as it would on a phone.
            broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED), device);
        }
    }

    @Test
    public void ownerPairsTheE520KeyOfHerVehicle() throws Exception {
        // The HidHost proxy is registered before the screens open so the app gets it when it asks
        // the adapter for the HID_HOST profile.
        shadowOf(adapter()).setProfileProxy(BluetoothProfile.HID_HOST, new HidHost());
        MyCarDetailsActivity details = carDetails("13800000003", "e520key", 0);
        assertEquals(View.VISIBLE, details.findViewById(R.id.llBluePair).getVisibility());
        details.findViewById(R.id.llBluePair).performClick();
        BluetoothPairE520V2Activity pair = (BluetoothPairE520V2Activity) AppHost.next(details);

        // Bluetooth is off: the screen asks the system to turn it on
        assertEquals(View.VISIBLE, pair.findViewById(R.id.ll_open_bluetooth).getVisibility());
        pair.findViewById(R.id.tv_open_bluetooth).performClick();
        // The enable request is only recorded; the test then enables the adapter itself and
        // returns RESULT_OK as if the user agreed.
        Intent ask = shadowOf(pair).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        adapter().enable();
        shadowOf(pair).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, pair.findViewById(R.id.ll_search_ble).getVisibility());

        found("11:22:33:44:55:66", "Phone");
        BluetoothDevice key = found(KEY, "E520-0113");
        RecyclerView rv = pair.findViewById(R.id.rv_bluetooth);
        // Two devices were found, but only the E520 key is listed; the device named Phone is left
        // out.
        assertEquals(1, rv.getAdapter().getItemCount());

        tap(pair, 0, key);
        assertEquals("配对成功", AppHost.toast());
        assertTrue(pair.isFinishing());
    }

    @Test
    public void aKeyOtherThanTheVehiclesIsRefused() throws Exception {
        BluetoothPairE520V2Activity pair = pairScreen("13800000003", "e520key", 0);
        // The key's address differs from the vehicle's key, KEY, so the server refuses the
        // pairing.
        tap(pair, 0, found("A4:C1:38:00:09:99", "E520-0999"));
        assertEquals("配对失败,蓝牙设备不匹配", AppHost.toast());
    }

    @Test
    public void anExpiredVehicleCannotEnterPairing() throws Exception {
        // The second vehicle of account 13800000001 is expired, and the refusal comes before
        // bonding, which is why the bond state stays BOND_NONE.
        BluetoothPairE520V2Activity pair = pairScreen("13800000001", "abc123", 1);
        BluetoothDevice key = found("A4:C1:38:00:01:02", "E520-0102");
        tap(pair, 0, key);
        assertEquals("设备已过期，请续费后使用", AppHost.toast());
        assertEquals(BluetoothDevice.BOND_NONE, key.getBondState());
    }

    @Test
    public void afterBindingAnE520ThePairingScreenIsLeftOnlyBySkip() throws Exception {
        // Clearing the owner lets account 13800000001 bind vehicle 868688000000113 through the
        // scan screen.
        AppHost.server().store().vehicle("868688000000113").owner = null;
        MyVehicleActivity vehicles = myVehicles("13800000001", "abc123");
        vehicles.findViewById(R.id.viewRight).performClick();
        MipcaActivityCapture scan = (MipcaActivityCapture) AppHost.next(vehicles);
        ((EditText) scan.findViewById(R.id.et_capture_code)).setText("868688000000113");
        scan.findViewById(R.id.bt_capture_sure).performClick();
        VehicleBindOwnerActivity bind = (VehicleBindOwnerActivity) AppHost.next(scan);
        ((EditText) bind.findViewById(R.id.et_owner_name)).setText("张伟");
        bind.findViewById(R.id.btn_bind_veh).performClick();
        BluetoothPairE520V2Activity pair = AppHost.follow(bind, BluetoothPairE520V2Activity.class);
        // After binding, the back arrow is hidden and the back key is ignored; only tv_skip
        // finishes the screen and starts MainActivity.
        assertEquals(View.GONE, pair.findViewById(R.id.iv_back).getVisibility());
        pair.onBackPressed();
        assertFalse(pair.isFinishing());
        pair.findViewById(R.id.tv_skip).performClick();
        assertTrue(pair.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(pair).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderPairScreenAsksTheServerToOpenPairing() throws Exception {
        AppHost.login("13800000003", "e520key");
        BluetoothPairE520Activity pair = AppHost.start(BluetoothPairE520Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), BluetoothPairE520Activity.class).putExtra("imei", "868688000000113"));
        // On opening, the older screen asks the system to enable Bluetooth, and its pair button
        // then asks the server to open pairing.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(pair).getNextStartedActivityForResult().intent.getAction());
        pair.findViewById(R.id.btn_bluetooth_pair).performClick();
        AppHost.waitFor(() -> "蓝牙配对已开启".equals(AppHost.toast()));
    }

    private static void after(int seconds) {
        // idleFor moves the main looper's clock forward and runs the tasks due by then; after(3)
        // followed by after(2) runs everything due up to 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String badge(MainActivity main) {
        return ((TextView) main.findViewById(R.id.btvDeviceBluetooth)).getText().toString();
    }

    /** The home tab of the owner, once it shows the vehicle in use. */
    private static MainActivity home(String account, String password) throws Exception {
        MainActivity main = AppHost.login(account, password);
        // The battery text ends with % once the home tab shows the vehicle in use, which is the
        // point the timed tests count from.
        AppHost.waitFor(() -> ((TextView) main.findViewById(R.id.tvBattery)).getText().toString().endsWith("%"));
        return main;
    }

    /** The vehicle's Bluetooth device in range: it accepts a connection and offers one write/notify characteristic. */
    private static BluetoothDevice vehicleInRange(String address) {
        // The service ffe0 with one write-and-notify characteristic ffe1 is what the app's link
        // looks for; reply() relies on it being the only one.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothDevice device = adapter().getRemoteDevice(address);
        // The interceptor runs each time the app connects to this device: it offers the service
        // and reports the connection for this address.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).notifyConnection(address);
        });
        return device;
    }

    private static BluetoothGatt lastLink(BluetoothDevice device) {
        List<BluetoothGatt> links = shadowOf(device).getBluetoothGatts();
        // Every reconnect adds a new link, so the last element is the link in use.
        return links.get(links.size() - 1);
    }

    /** The device sends the hex frame to the phone. */
    private static void reply(BluetoothGatt gatt, String hex) {
        BluetoothGattCharacteristic c = gatt.getServices().get(0).getCharacteristics().get(0);
        c.setValue(TypeConvert.hexStringToBytes(hex));
        // The app's own GATT callback is called directly, as if the device had notified the
        // characteristic.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        AppHost.idle();
    }

    @Test
    public void homeTabKeepsThePhoneConnectedToTheVehicleInUse() throws Exception {
        adapter().enable();
        BluetoothDevice blue = vehicleInRange("A4:C1:38:00:01:01");
        MainActivity main = home("13800000001", "abc123");
        assertEquals("未连接", badge(main));

        // The link is made by 3 s and the address check is written by 5 s, so the written frame is
        // read after the second step.
        after(3);
        BluetoothGatt link = lastLink(blue);
        after(2);
        // address check: the vehicle's address backwards between the frame's head and tail
        assertEquals("2324060001010038C1A40D0A", TypeConvert.bytesToHexString(shadowOf(link).getLatestWrittenBytes()));
        // With the answer frame received, the badge reads 已连接 by 10 s and there is still a single
        // link, so no reconnect took place.
        reply(link, "23240200010D0A");
        after(5);
        assertEquals("已连接", badge(main));
        assertEquals(1, shadowOf(blue).getBluetoothGatts().size());
    }

    @Test
    public void linkIsMadeAgainWhenTheAddressCheckIsNotAnswered() throws Exception {
        adapter().enable();
        BluetoothDevice blue = vehicleInRange("A4:C1:38:00:01:01");
        home("13800000001", "abc123");
        // linked at 3 s, address check sent at 5 s; no answer by 10 s: the link is made again 3 s later
        after(13);
        // Two links after 13 s means one reconnect, and the first link must have been closed
        // before the second was made.
        assertEquals(2, shadowOf(blue).getBluetoothGatts().size());
        assertTrue(shadowOf(shadowOf(blue).getBluetoothGatts().get(0)).isClosed());
    }

    @Test
    public void switchingTheVehicleMovesTheLinkToItsDevice() throws Exception {
        adapter().enable();
        BluetoothDevice blue = vehicleInRange("A4:C1:38:00:01:01");
        BluetoothDevice black = vehicleInRange("A4:C1:38:00:01:02");
        MainActivity main = home("13800000001", "abc123");
        after(3);
        // ivHomeRight switches to the other vehicle: the old device's link is closed at once and
        // the new device is linked within 3 s.
        main.findViewById(R.id.ivHomeRight).performClick();
        assertTrue(shadowOf(lastLink(blue)).isClosed());
        after(3);
        assertEquals(1, shadowOf(black).getBluetoothGatts().size());
    }

    private static int scans() {
        // Counts the LE scans currently running on the shadow adapter's scanner.
        return shadowOf(adapter().getBluetoothLeScanner()).getActiveScans().size();
    }

    @Test
    public void untilLinkedThePhoneScansEveryTenSecondsFromTheTwentieth() throws Exception {
        adapter().enable();
        home("13800000001", "abc123");
        // A scan is running at login, none by 15 s, one again at 20 s, and still one at 30 s.
        assertEquals(1, scans());
        after(15);
        assertEquals(0, scans());
        after(5);
        assertEquals(1, scans());
        after(10);
        assertEquals(1, scans());
    }

    @Test
    public void withBluetoothOffThePhoneConnectsOnceItIsTurnedOn() throws Exception {
        BluetoothDevice blue = vehicleInRange("A4:C1:38:00:01:01");
        home("13800000001", "abc123");
        after(3);
        // While Bluetooth is off, no link is made even though the device is in range.
        assertEquals(0, shadowOf(blue).getBluetoothGatts().size());

        adapter().enable();
        // The app learns of the change through ACTION_STATE_CHANGED with STATE_ON, so the test
        // sends that broadcast after enabling the adapter.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        after(3);
        assertEquals(1, shadowOf(blue).getBluetoothGatts().size());
    }

    @Test
    public void aTL310VehicleIsNeverLinked() throws Exception {
        adapter().enable();
        BluetoothDevice red = vehicleInRange("A4:C1:38:00:01:03");
        MainActivity main = home("13800000002", "qwe456");
        main.findViewById(R.id.ivHomeRight).performClick();
        // The test waits for 小红 to be the vehicle in use; across 30 s no link is made to its
        // device and the badge stays invisible.
        AppHost.waitFor(() -> "小红".equals(((TextView) main.findViewById(R.id.tvSelectCar)).getText().toString()));
        after(30);
        assertEquals(0, shadowOf(red).getBluetoothGatts().size());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.btvDeviceBluetooth).getVisibility());
    }

    @Test
    public void aFailedLinkOnlyShowsTheLinkDown() throws Exception {
        adapter().enable();
        BluetoothDevice blue = adapter().getRemoteDevice("A4:C1:38:00:01:01");
        MainActivity main = home("13800000001", "abc123");
        after(3);
        // A disconnect with status 133 must open no other screen and only leave the badge at 未连接.
        shadowOf(blue).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        AppHost.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("未连接", badge(main));
    }

    /** Mine tab → 我的车辆 → 小蓝 → 自动设防, once the device's settings are shown. */
    private static AutoLockActivity autoLock() throws Exception {
        MyCarDetailsActivity details = carDetails("13800000001", "abc123", 0);
        details.findViewById(R.id.viewLockSetting).performClick();
        AutoLockActivity lock = (AutoLockActivity) AppHost.next(details);
        // The device switch is checked once the device's settings have loaded from the server.
        AppHost.waitFor(() -> ((CheckBox) lock.findViewById(R.id.cbDeviceBle)).isChecked());
        return lock;
    }

    @Test
    public void ownerTurnsThePhonesAndTheDevicesBluetoothOnAndOff() throws Exception {
        AutoLockActivity lock = autoLock();
        CheckBox phone = lock.findViewById(R.id.cbBle);
        // The phone switch starts unchecked; clicking it turns the adapter on, but it shows
        // checked only after the STATE_ON broadcast arrives.
        assertFalse(phone.isChecked());
        phone.performClick();
        assertTrue(adapter().isEnabled());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppHost.idle();
        assertTrue(phone.isChecked());

        CheckBox device = lock.findViewById(R.id.cbDeviceBle);
        // Turning the device's Bluetooth off is sent to the server, which stores 0 as the
        // vehicle's status.
        device.performClick();
        AppHost.waitFor(() -> "设置成功".equals(AppHost.toast()));
        assertFalse(device.isChecked());
        assertEquals("0", AppHost.server().store().vehicle("868688000000101").bluetoothStatus);
    }

    @Test
    public void aClosedAutoLockScreenNoLongerHearsThePhonesBluetooth() throws Exception {
        AutoLockActivity lock = autoLock();
        lock.finish();
        // After the screen is destroyed, the STATE_ON broadcast leaves its phone switch unchecked,
        // so the screen no longer reacts to it.
        new Instrumentation().callActivityOnDestroy(lock);
        adapter().enable();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppHost.idle();
        assertFalse(((CheckBox) lock.findViewById(R.id.cbBle)).isChecked());
    }

    @Test
    public void aRefusedDeviceCommandPutsTheSwitchBack() throws Exception {
        AutoLockActivity lock = autoLock();
        // A past expiry date makes the server refuse the command, and the switch returns to
        // checked.
        AppHost.server().store().vehicle("868688000000101").expiryDate = "2020-01-01";
        CheckBox device = lock.findViewById(R.id.cbDeviceBle);
        device.performClick();
        AppHost.waitFor(() -> "设备已过期，请续费后使用".equals(AppHost.toast()));
        assertTrue(device.isChecked());
    }
}
