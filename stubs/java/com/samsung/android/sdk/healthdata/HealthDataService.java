/*
 * Stand-in for the Samsung Health Data SDK's HealthDataService (the SDK is not served by any registry).
 * initialize has nothing to set up: the stand-in's S Health is the in-memory state of HealthDataStore.
 */
package com.samsung.android.sdk.healthdata;

import android.content.Context;

public class HealthDataService {

    /**
     * Empty in this stub, unlike the SDK, whose initialize throws SsdkUnsupportedException where
     * Samsung Health is unsupported.
     */
    public void initialize(Context context) {
    }
}
