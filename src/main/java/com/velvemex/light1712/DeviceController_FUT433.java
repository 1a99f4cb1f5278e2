package com.velvemex.light1712;

import android.os.Bundle;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Device class 11: on/off, brightness and timer, with the DMX address shown as the device list
 * shows it ("DMX:007").
 */
public class DeviceController_FUT433 extends DeviceControllerBase {
    public DeviceController_FUT433() {
        super(R.layout.activity_device_controller_fut433, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tv_dmx = findViewById(R.id.tv_dmx);
        tv_dmx.setText("DMX:" + new DecimalFormat("000").format(MyApp.controlDevice.ayx_dmx));
    }
}
