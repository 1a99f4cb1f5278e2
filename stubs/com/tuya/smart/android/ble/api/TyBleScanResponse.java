/* Stand-in for the cloud SDK: the callback of a BLE scan. */
package com.tuya.smart.android.ble.api;

public interface TyBleScanResponse {
    void onResult(ScanDeviceBean bean);
}
