package com.velvemex.light1712.newremo;

import com.velvemex.light1712.R;

/**
 * The remote screen of model 9 (no zones); MyApp.disp_remo 6.
 */
public class DeviceController_028 extends RemoControllerBase {
    public DeviceController_028() {
        super(R.layout.activity_device_controller_028, 6);
    }
}
