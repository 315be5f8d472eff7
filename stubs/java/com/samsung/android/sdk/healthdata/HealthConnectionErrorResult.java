/*
 * Stand-in for the Samsung Health Data SDK's HealthConnectionErrorResult (the SDK is not served by any registry).
 * Only the type and the members the app's ConnectionListeners use; the stand-in's HealthDataStore always connects,
 * so nothing creates one.
 */
package com.samsung.android.sdk.healthdata;

import android.app.Activity;
import android.util.Log;

public class HealthConnectionErrorResult {

    private final int mErrorCode;

    HealthConnectionErrorResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * This stub only logs, unlike the SDK, whose resolve opens a screen to install, update or
     * enable Samsung Health.
     */
    public void resolve(Activity activity) {
        Log.w("HealthConnectionError", "resolve error " + mErrorCode + ": S Health would be installed or enabled here");
    }
}
