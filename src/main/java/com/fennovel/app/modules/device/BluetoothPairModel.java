package com.fennovel.app.modules.device;

import com.fennovel.app.entitys.PackageModel;

/**
 * "BluetoothPair" 的回复包：整个包就是本类（EventBusModel.cls 为 BluetoothPairModel.class），
 * msg 为服务器的提示文字（V2 界面把它记作 mac，但不使用）。
 */
public class BluetoothPairModel extends PackageModel<Object> {
}
