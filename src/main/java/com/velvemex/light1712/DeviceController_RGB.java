package com.velvemex.light1712;

/**
 * Class 7 control types 3 (RGB) and 5 (RGB with white: also colour temperature).
 */
public class DeviceController_RGB extends DeviceControllerBase {
    public DeviceController_RGB() {
        super(R.layout.activity_device_controller_rgb, 7);
    }
}
