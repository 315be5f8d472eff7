/*
 * Stand-in for the Samsung Health Data SDK's HealthData (the SDK is not served by any registry).
 * The properties the app puts; the uuid is given by HealthDataResolver.insert.
 */
package com.samsung.android.sdk.healthdata;

import android.content.ContentValues;

public class HealthData {

    final ContentValues mValues = new ContentValues();
    String mSourceDevice;
    String mUuid;

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public void putDouble(String key, double value) {
        mValues.put(key, value);
    }

    public void putFloat(String key, float value) {
        mValues.put(key, value);
    }

    public void putInt(String key, int value) {
        mValues.put(key, value);
    }

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    public void setSourceDevice(String deviceUuid) {
        mSourceDevice = deviceUuid;
    }

    public String getUuid() {
        return mUuid;
    }
}
