// Stand-in for the vendor BLE library's HidUtil: bonds with a Bluetooth device and connects it as
// an input (HID host) device through Android's profile proxy, asked for at the first connect. The
// system answers with the bond and input-connection broadcasts.
package com.csy.bl.ble.hid;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

public class HidUtil {
    private static final String TAG = "HidUtil";
    private static HidUtil sInstance;

    private final Context mContext;
    private BluetoothProfile mInputProxy;
    /** 代理就绪前要求连接的设备 */
    private BluetoothDevice mPending;

    private HidUtil(Context context) {
        mContext = context;
    }

    public static synchronized HidUtil getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new HidUtil(context.getApplicationContext());
        }
        return sInstance;
    }

    public boolean isBonded(BluetoothDevice device) {
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public void pair(BluetoothDevice device) {
        device.createBond();
    }

    public void connect(BluetoothDevice device) {
        if (mInputProxy == null) {
            mPending = device;
            requestInputProxy();
            return;
        }
        try {
            // 输入设备代理的 connect 不在公开 API 中
            mInputProxy.getClass().getMethod("connect", BluetoothDevice.class).invoke(mInputProxy, device);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "connect " + device.getAddress(), e);
        }
    }

    private void requestInputProxy() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        adapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                mInputProxy = proxy;
                if (mPending != null) {
                    BluetoothDevice device = mPending;
                    mPending = null;
                    connect(device);
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                mInputProxy = null;
            }
        }, BluetoothProfile.HID_HOST);
    }
}
