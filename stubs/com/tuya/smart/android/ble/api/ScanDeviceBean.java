/* Stand-in for the cloud SDK: one device found by a BLE scan. */
package com.tuya.smart.android.ble.api;

public class ScanDeviceBean {
    private final String productId;
    private final String uuid;
    private final String mac;

    public ScanDeviceBean(String productId, String uuid, String mac) {
        this.productId = productId;
        this.uuid = uuid;
        this.mac = mac;
    }

    public String getProductId() {
        return productId;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMac() {
        return mac;
    }
}
