/*
 * Receives a reverse-geocoded address together with an extra string.
 */
package com.fennovel.map.listener;

//逆地理编码的回调（主线程），address 不为 null，失败时为 ""
public interface OnGetAddressCallback {
    void onGetAddress(String address, String extra);
}
