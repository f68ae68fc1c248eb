package com.fennovel.app.modules.device;

import com.fennovel.app.entitys.PackageModel;

/**
 * "BluetoothPair" 的回复包：整个包就是本类（EventBusModel.cls 为 BluetoothPairModel.class），
 * msg 带回设备的蓝牙 MAC。
 */
public class BluetoothPairModel extends PackageModel<Object> {
}
