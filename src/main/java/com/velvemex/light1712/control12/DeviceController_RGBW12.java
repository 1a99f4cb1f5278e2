package com.velvemex.light1712.control12;

import com.velvemex.light1712.DeviceControllerBase;
import com.velvemex.light1712.R;

/**
 * Class 12/13 control type 4 (RGBW); a group gets every frame.
 */
public class DeviceController_RGBW12 extends DeviceControllerBase {
    public DeviceController_RGBW12() {
        super(R.layout.activity_device_controller_rgbw12, 0x0C);
    }
}
