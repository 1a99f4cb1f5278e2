package com.velvemex.light1712.control12;

import com.velvemex.light1712.DeviceControllerBase;
import com.velvemex.light1712.R;

/**
 * Class 12/13 control types 3 and 5, and a group's default type; a group gets every frame.
 */
public class DeviceController_RGB12 extends DeviceControllerBase {
    public DeviceController_RGB12() {
        super(R.layout.activity_device_controller_rgb12, 0x0C);
    }
}
