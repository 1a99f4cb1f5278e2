package com.velvemex.light1712;

/**
 * Pairing guide opened by AddDeviceTypeActivity's row of this type; see led_type_guide.
 */
public class led_type_five extends led_type_guide {
}
