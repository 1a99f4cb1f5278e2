/* Stand-in for the cloud SDK: its preferences helper (nothing in the app reads a value back). */
package com.tuya.smart.android.base.utils;

public class PreferencesUtil {
    public static void set(String key, long value) {
    }
}
