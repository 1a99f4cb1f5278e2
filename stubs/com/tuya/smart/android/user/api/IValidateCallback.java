/* Stand-in for the cloud SDK: the callback of a verification code request. */
package com.tuya.smart.android.user.api;

public interface IValidateCallback {
    void onSuccess();

    void onError(String code, String error);
}
