/*
 * Writes debug messages to the Android log under the tag "debug".
 */
package com.velvemex.light1712.util;

import android.util.Log;

public class LogUtil {
    public static void log(String msg) {
        Log.d("debug", msg);
    }
}
