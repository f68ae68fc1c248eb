// Stand-in for the vendor BLE library's BleManager: the vehicle's Bluetooth device through Android's
// BluetoothAdapter. It scans (BLE scan for 10 s, or classic discovery), connects over GATT to a
// MAC address, writes hex commands to the device's first writable characteristic and reports its
// notifications as hex through getData; Bluetooth on/off comes from the adapter's broadcasts.
package com.csy.bl.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.csy.bl.ble.common.utils.TypeConvert;
import com.csy.bl.ble.listener.OnBleManagerListener;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BleManager {
    private static final long SCAN_PERIOD = 10 * 1000;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager sInstance;

    private final Context mContext;
    private final BluetoothAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<OnBleManagerListener> mListeners = new CopyOnWriteArrayList<>();
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private boolean mScanning;

    private BleManager(Context context) {
        mContext = context;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mAdapter = manager == null ? null : manager.getAdapter();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(mReceiver, filter);
    }

    public static synchronized BleManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new BleManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void addOnBleManagerListener(OnBleManagerListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnBleManagerListener(OnBleManagerListener listener) {
        mListeners.remove(listener);
    }

    public boolean isEnabled() {
        return mAdapter != null && mAdapter.isEnabled();
    }

    public boolean cheakBluetoothOpen() {
        return isEnabled();
    }

    public void enable() {
        if (mAdapter != null) {
            mAdapter.enable();
        }
    }

    public void disable() {
        if (mAdapter != null) {
            mAdapter.disable();
        }
    }

    public void startDiscovery() {
        if (isEnabled()) {
            mAdapter.startDiscovery();
        }
    }

    public void cancelDiscovery() {
        if (mAdapter != null) {
            mAdapter.cancelDiscovery();
        }
    }

    public void searchDevice() {
        searchDevice(true);
    }

    public void scanLeDevice(boolean enable) {
        searchDevice(enable);
    }

    /** true starts a BLE scan of SCAN_PERIOD, false stops a running one. */
    public void searchDevice(boolean enable) {
        BluetoothLeScanner scanner = isEnabled() ? mAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            return;
        }
        if (enable && !mScanning) {
            mScanning = true;
            scanner.startScan(mScanCallback);
            mHandler.postDelayed(mScanTimeOut, SCAN_PERIOD);
            for (OnBleManagerListener l : mListeners) {
                l.startScanDevice();
            }
        } else if (!enable && mScanning) {
            stopScan(scanner, false);
        }
    }

    private void stopScan(BluetoothLeScanner scanner, boolean timeOut) {
        mScanning = false;
        mHandler.removeCallbacks(mScanTimeOut);
        scanner.stopScan(mScanCallback);
        for (OnBleManagerListener l : mListeners) {
            if (timeOut) {
                l.scanTimeOut();
            }
            l.endScanDevice();
        }
    }

    private final Runnable mScanTimeOut = new Runnable() {
        @Override
        public void run() {
            BluetoothLeScanner scanner = mAdapter.getBluetoothLeScanner();
            if (mScanning && scanner != null) {
                stopScan(scanner, true);
            }
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnBleManagerListener l : mListeners) {
                        l.searchBleDevice(result.getDevice());
                    }
                }
            });
        }
    };

    public void connect(String macAddress) {
        closeGatt();
        String address = macAddress == null ? "" : macAddress.toUpperCase(Locale.US);
        if (!isEnabled() || !BluetoothAdapter.checkBluetoothAddress(address)) {
            for (OnBleManagerListener l : mListeners) {
                l.connectionFailed(false);
            }
            return;
        }
        mGatt = mAdapter.getRemoteDevice(address).connectGatt(mContext, false, mGattCallback);
    }

    /** Closes the connection the app made; listeners hear disconnect(true). */
    public void disconnect() {
        if (mGatt != null) {
            closeGatt();
            for (OnBleManagerListener l : mListeners) {
                l.disconnect(true);
            }
        }
    }

    /** Sends the hex text as bytes to the connected device; does nothing when not connected. */
    public void sendHexStringCmd(String hex) {
        if (mGatt != null && mWriteCharacteristic != null) {
            mWriteCharacteristic.setValue(TypeConvert.hexStringToBytes(hex));
            mGatt.writeCharacteristic(mWriteCharacteristic);
        }
    }

    private void closeGatt() {
        if (mGatt != null) {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
        mWriteCharacteristic = null;
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gatt != mGatt) {
                            return;
                        }
                        boolean wasConnected = mWriteCharacteristic != null;
                        closeGatt();
                        for (OnBleManagerListener l : mListeners) {
                            if (wasConnected) {
                                l.disconnect(false);
                            } else {
                                l.connectionFailed(false);
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic write = null;
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int properties = c.getProperties();
                    if (write == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        write = c;
                    }
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        gatt.setCharacteristicNotification(c, true);
                        BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CONFIG);
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                    }
                }
            }
            final BluetoothGattCharacteristic writeCharacteristic = write;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != mGatt) {
                        return;
                    }
                    if (writeCharacteristic == null) {
                        closeGatt();
                    }
                    mWriteCharacteristic = writeCharacteristic;
                    for (OnBleManagerListener l : mListeners) {
                        if (writeCharacteristic != null) {
                            l.connectionSuccess();
                        } else {
                            l.connectionFailed(false);
                        }
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final String data = TypeConvert.bytesToHexString(characteristic.getValue());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnBleManagerListener l : mListeners) {
                        l.getData(data);
                    }
                }
            });
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            for (OnBleManagerListener l : mListeners) {
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    l.searchBleDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    l.startScanDevice();
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    l.endScanDevice();
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON) {
                        l.bluetoothOn();
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        l.bluetoothOff();
                    }
                }
            }
        }
    };
}
