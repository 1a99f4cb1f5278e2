package com.velvemex.light1712;

/**
 * Device classes 0 and 1 (and a group opened from the list): on/off, brightness, modes and timer.
 */
public class DeviceControllerActivity extends DeviceControllerBase {
    public DeviceControllerActivity() {
        super(R.layout.activity_device_controller, 0);
    }
}
