/* Stand-in for the cloud SDK: one device as the cloud lists it. */
package com.tuya.smart.sdk.bean;

import java.io.Serializable;

public class DeviceBean implements Serializable {
    public String devId;
    public String name;
}
