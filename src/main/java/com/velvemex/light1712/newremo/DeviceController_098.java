package com.velvemex.light1712.newremo;

import com.velvemex.light1712.R;

/**
 * The remote screen of model 10 (no zones); MyApp.disp_remo 7.
 */
public class DeviceController_098 extends RemoControllerBase {
    public DeviceController_098() {
        super(R.layout.activity_device_controller_098, 7);
    }
}
