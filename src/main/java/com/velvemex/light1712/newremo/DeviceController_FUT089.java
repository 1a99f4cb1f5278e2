package com.velvemex.light1712.newremo;

import com.velvemex.light1712.R;

/**
 * The remote screen of models 1, 2 and 5 (eight zones and ALL, four zones and ALL, none); MyApp.disp_remo 1.
 */
public class DeviceController_FUT089 extends RemoControllerBase {
    public DeviceController_FUT089() {
        super(R.layout.activity_device_controller_fut089, 1);
    }
}
