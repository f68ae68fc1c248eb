// Stand-in for the vendor BLE library's TypeConvert: hex text to bytes and back.
package com.csy.bl.ble.common.utils;

public class TypeConvert {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private TypeConvert() {
    }

    /** "2324FF" gives {0x23, 0x24, 0xFF}; a last odd digit is dropped; null gives null. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Upper-case hex of the bytes; null gives "". */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }
}
