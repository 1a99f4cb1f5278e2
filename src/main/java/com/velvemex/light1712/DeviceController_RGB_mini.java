package com.velvemex.light1712;

/**
 * Device classes 4 and 6: RGB controls; the class has no type routing, so no type chooser.
 */
public class DeviceController_RGB_mini extends DeviceControllerBase {
    public DeviceController_RGB_mini() {
        super(R.layout.activity_device_controller_rgb_mini, 0);
    }
}
