/* Stand-in for the cloud SDK: the result callback of the timer calls. */
package com.tuya.smart.sdk.api;

public interface IResultStatusCallback {
    void onSuccess();

    void onError(String code, String error);
}
