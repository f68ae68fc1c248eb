// Stand-in for the vendor BLE library's OnBleManagerListener: what BleManager reports about
// Bluetooth, scanning, the connection and the data the vehicle's device sends.
package com.csy.bl.ble.listener;

import android.bluetooth.BluetoothDevice;

public interface OnBleManagerListener {
    void searchBleDevice(BluetoothDevice device);

    /** isActive: the app itself disconnected. */
    void disconnect(boolean isActive);

    void connectionSuccess();

    void connectionFailed(boolean isActive);

    void startScanDevice();

    void endScanDevice();

    /** Data received, as upper-case hex. */
    void getData(String data);

    void scanTimeOut();

    void bluetoothOn();

    void bluetoothOff();

    void cmdTimeTimeOut(int count);
}
