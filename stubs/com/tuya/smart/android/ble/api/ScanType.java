/* Stand-in for the cloud SDK: the kind of a BLE scan. */
package com.tuya.smart.android.ble.api;

public enum ScanType {
    SINGLE
}
