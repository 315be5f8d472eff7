/*
 * Stand-in for the Samsung Health Data SDK's HealthDevice (the SDK is not served by any registry).
 */
package com.samsung.android.sdk.healthdata;

public class HealthDevice {

    private final String mUuid;

    HealthDevice(String uuid) {
        mUuid = uuid;
    }

    public String getUuid() {
        return mUuid;
    }
}
