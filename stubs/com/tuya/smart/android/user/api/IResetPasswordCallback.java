/* Stand-in for the cloud SDK: the callback of a password reset. */
package com.tuya.smart.android.user.api;

public interface IResetPasswordCallback {
    void onSuccess();

    void onError(String code, String error);
}
