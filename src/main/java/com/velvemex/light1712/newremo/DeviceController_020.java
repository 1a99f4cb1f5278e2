package com.velvemex.light1712.newremo;

import com.velvemex.light1712.R;

/**
 * The remote screen of model 11 (no zones); MyApp.disp_remo 8.
 */
public class DeviceController_020 extends RemoControllerBase {
    public DeviceController_020() {
        super(R.layout.activity_device_controller_020, 8);
    }
}
