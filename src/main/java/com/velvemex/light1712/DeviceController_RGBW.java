/*
 * Opens the shared controller with the RGBW layout and family 7.
 */
package com.velvemex.light1712;

/**
 * Class 7 control type 4 (RGBW).
 */
public class DeviceController_RGBW extends DeviceControllerBase {
    public DeviceController_RGBW() {
        super(R.layout.activity_device_controller_rgbw, 7);
    }
}
