/* Stand-in for the cloud SDK: its logging helper. */
package com.tuya.smart.android.common.utils;

import android.util.Log;

public class L {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void setSendLogOn(boolean on) {
    }
}
