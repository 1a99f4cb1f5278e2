/* Stand-in for the cloud SDK: the Wi-Fi pairing mode. */
package com.tuya.smart.sdk.enums;

public enum ActivatorModelEnum {
    TY_EZ
}
