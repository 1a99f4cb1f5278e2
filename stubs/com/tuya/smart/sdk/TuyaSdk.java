/* Stand-in for the cloud SDK: its base entry point; the cloud starts in TuyaHomeSdk.init. */
package com.tuya.smart.sdk;

import android.app.Application;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.INeedLoginListener;

public class TuyaSdk {
    public static void init(Application application) {
    }

    public static void setOnNeedLoginListener(INeedLoginListener listener) {
        TuyaHomeSdk.setOnNeedLoginListener(listener);
    }

    public static void setDebugMode(boolean debug) {
    }
}
