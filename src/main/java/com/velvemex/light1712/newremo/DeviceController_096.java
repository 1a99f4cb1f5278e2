package com.velvemex.light1712.newremo;

import com.velvemex.light1712.R;

/**
 * The remote screen of model 3 (four zones and ALL); MyApp.disp_remo 2.
 */
public class DeviceController_096 extends RemoControllerBase {
    public DeviceController_096() {
        super(R.layout.activity_device_controller_096, 2);
    }
}
