/* Stand-in for the cloud SDK: one group as the cloud lists it. */
package com.tuya.smart.sdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Holds a group's id, name and devices, set once; getDeviceBeans returns the list given.
 */
public class GroupBean implements Serializable {
    private final long id;
    private final String name;
    private final List<DeviceBean> deviceBeans;

    public GroupBean(long id, String name, List<DeviceBean> deviceBeans) {
        this.id = id;
        this.name = name;
        this.deviceBeans = deviceBeans;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<DeviceBean> getDeviceBeans() {
        return deviceBeans;
    }
}
