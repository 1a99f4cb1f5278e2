/* Stand-in for the cloud SDK: a device that a group may take. */
package com.tuya.smart.sdk.bean;

public class GroupDeviceBean {
}
