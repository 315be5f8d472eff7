/*
 * Stand-in for the Samsung Health Data SDK's HealthDeviceManager (the SDK is not served by any registry).
 * The local device (the phone) has one uuid for the life of the process.
 */
package com.samsung.android.sdk.healthdata;

import java.util.UUID;

public class HealthDeviceManager {

    private static final String LOCAL_DEVICE_UUID = UUID.randomUUID().toString();

    public HealthDeviceManager(HealthDataStore store) {
    }

    public HealthDevice getLocalDevice() {
        return new HealthDevice(LOCAL_DEVICE_UUID);
    }
}
