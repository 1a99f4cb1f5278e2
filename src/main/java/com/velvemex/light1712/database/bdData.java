package com.velvemex.light1712.database;

import android.content.Context;

/**
 * Made once in MyApp.onCreate (MyApp.devicedbData); nothing reads from it.
 */
public class bdData {
    public bdData(Context context) {
    }
}
