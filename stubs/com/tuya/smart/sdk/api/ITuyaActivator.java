/* Stand-in for the cloud SDK: a Wi-Fi pairing run. */
package com.tuya.smart.sdk.api;

public interface ITuyaActivator {
    void start();

    void stop();
}
