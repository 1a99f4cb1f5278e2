package com.velvemex.light1712.ayx;

public class Constant {
    /**
     * The id of the current home, 0 until DeviceListActivity has loaded the homes.
     */
    public static long HOME_ID;
}
