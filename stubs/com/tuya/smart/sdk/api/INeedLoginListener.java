/* Stand-in for the cloud SDK: the listener called when a call needs a signed-in user. */
package com.tuya.smart.sdk.api;

import android.content.Context;

public interface INeedLoginListener {
    void onNeedLogin(Context context);
}
