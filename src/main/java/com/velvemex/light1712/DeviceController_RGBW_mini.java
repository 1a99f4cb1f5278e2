package com.velvemex.light1712;

/**
 * Device class 5: RGBW controls; the class has no type routing, so no type chooser.
 */
public class DeviceController_RGBW_mini extends DeviceControllerBase {
    public DeviceController_RGBW_mini() {
        super(R.layout.activity_device_controller_rgbw_mini, 0);
    }
}
