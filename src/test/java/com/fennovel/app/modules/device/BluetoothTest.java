package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.fennovel.app.AppHost;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.yunche.activity.MyCarDetailsActivity;
import com.fennovel.app.yunche.activity.MyVehicleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** BLE-01..03: pairing an E520 key, the home tab's link to the vehicle, switching Bluetooth on and off. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    /** The E520 key of 周敏's vehicle 868688000000113 (mac A4C138000113). */
    private static final String KEY = "A4:C1:38:00:01:13";

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
    }

    private static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** The system's broadcast about a Bluetooth device. */
    private static void broadcast(Intent intent, BluetoothDevice device) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        AppHost.idle();
    }

    /** A device in range that the phone's scan finds. */
    private static BluetoothDevice found(String address, String name) {
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setCreatedBond(true);
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND), device);
        return device;
    }

    /** The phone's input-device (HID host) service: connecting a key makes the system report it connected. */
    public static class HidHost implements BluetoothProfile {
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

    /** Mine tab → 我的车辆 → the vehicle's details, from the start. */
    private static MyCarDetailsActivity carDetails(String account, String password, int row) throws Exception {
        MainActivity main = AppHost.login(account, password);
        main.findViewById(R.id.main_rb_me).performClick();
        AppHost.waitFor(() -> main.findViewById(R.id.viewMyCars) != null);
        main.findViewById(R.id.viewMyCars).performClick();
        MyVehicleActivity vehicles = AppHost.follow(main, MyVehicleActivity.class);
        ListView list = vehicles.findViewById(R.id.mListView);
        AppHost.waitFor(() -> list.getAdapter() != null);
        list.getAdapter().getView(row, null, list).findViewById(R.id.tv_veh_detail).performClick();
        return (MyCarDetailsActivity) AppHost.next(vehicles);
    }

    /** The pairing screen of the vehicle, with the phone's Bluetooth on. */
    private static BluetoothPairE520V2Activity pairScreen(String account, String password, int row) throws Exception {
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
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.ll_content).performClick();
        AppHost.waitFor(() -> device.getBondState() == BluetoothDevice.BOND_BONDED || AppHost.toast() != null);
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED), device);
        }
    }

    @Test
    public void ownerPairsTheE520KeyOfHerVehicle() throws Exception {
        shadowOf(adapter()).setProfileProxy(BluetoothProfile.HID_HOST, new HidHost());
        MyCarDetailsActivity details = carDetails("13800000003", "e520key", 0);
        assertEquals(View.VISIBLE, details.findViewById(R.id.llBluePair).getVisibility());
        details.findViewById(R.id.llBluePair).performClick();
        BluetoothPairE520V2Activity pair = (BluetoothPairE520V2Activity) AppHost.next(details);

        // Bluetooth is off: the screen asks the system to turn it on
        assertEquals(View.VISIBLE, pair.findViewById(R.id.ll_open_bluetooth).getVisibility());
        pair.findViewById(R.id.tv_open_bluetooth).performClick();
        Intent ask = shadowOf(pair).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        adapter().enable();
        shadowOf(pair).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, pair.findViewById(R.id.ll_search_ble).getVisibility());

        found("11:22:33:44:55:66", "Phone");
        BluetoothDevice key = found(KEY, "E520-0113");
        RecyclerView rv = pair.findViewById(R.id.rv_bluetooth);
        assertEquals(1, rv.getAdapter().getItemCount());

        tap(pair, 0, key);
        assertEquals("配对成功", AppHost.toast());
        assertTrue(pair.isFinishing());
    }

    @Test
    public void aKeyOtherThanTheVehiclesIsRefused() throws Exception {
        BluetoothPairE520V2Activity pair = pairScreen("13800000003", "e520key", 0);
        tap(pair, 0, found("A4:C1:38:00:09:99", "E520-0999"));
        assertEquals("配对失败,蓝牙设备不匹配", AppHost.toast());
    }

    @Test
    public void anExpiredVehicleCannotEnterPairing() throws Exception {
        BluetoothPairE520V2Activity pair = pairScreen("13800000001", "abc123", 1);
        BluetoothDevice key = found("A4:C1:38:00:01:02", "E520-0102");
        tap(pair, 0, key);
        assertEquals("设备已过期，请续费后使用", AppHost.toast());
        assertEquals(BluetoothDevice.BOND_NONE, key.getBondState());
    }

    @Test
    public void olderPairScreenAsksTheServerToOpenPairing() throws Exception {
        AppHost.login("13800000003", "e520key");
        BluetoothPairE520Activity pair = AppHost.start(BluetoothPairE520Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), BluetoothPairE520Activity.class).putExtra("imei", "868688000000113"));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(pair).getNextStartedActivityForResult().intent.getAction());
        pair.findViewById(R.id.btn_bluetooth_pair).performClick();
        AppHost.waitFor(() -> "蓝牙配对已开启".equals(AppHost.toast()));
    }
}
