/* Stand-in for the cloud SDK: the plain result callback. */
package com.tuya.smart.sdk.api;

public interface IResultCallback {
    void onSuccess();

    void onError(String code, String error);
}
