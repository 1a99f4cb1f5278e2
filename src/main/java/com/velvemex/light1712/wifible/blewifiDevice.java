package com.velvemex.light1712.wifible;

import android.graphics.Bitmap;

import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.home.sdk.bean.ConfigProductInfoBean;

/**
 * A light found by the Bluetooth scan, a row of wifibleConfig.
 */
public class blewifiDevice {
    public ScanDeviceBean bean;
    public ConfigProductInfoBean result;
    /**
     * 0 idle, 5 queued, 2 in progress, 1 done, 3 failed
     */
    public int configmode;
    /**
     * 0 placeholder icon, 1 bitmap downloaded
     */
    public int icon_mode;
    public Bitmap bitmap;
}
