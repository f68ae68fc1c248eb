// Stand-in for the vendor's native command encoder com.c.NativeController: no real algorithm; the
// command bytes come back unchanged, as the upper-case hex text BleManager.sendHexStringCmd sends.
package com.c;

import com.csy.bl.ble.common.utils.TypeConvert;

public class NativeController {

    private NativeController() {
    }

    public static String encode8String(byte[] data) {
        return TypeConvert.bytesToHexString(data);
    }
}
