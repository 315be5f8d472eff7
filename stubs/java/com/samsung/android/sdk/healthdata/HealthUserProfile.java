/*
 * Stand-in for the Samsung Health Data SDK's HealthUserProfile (the SDK is not served by any registry).
 * getProfile answers the profile held by HealthDataStore's static state (set by a test with
 * HealthDataStore.setUserProfile); it throws SecurityException without READ on HealthConstants.UserProfile.
 */
package com.samsung.android.sdk.healthdata;

public class HealthUserProfile {

    private final int mGender;
    private final String mBirthDate;
    private final float mWeight;
    private final float mHeight;

    private HealthUserProfile(int gender, String birthDate, float weight, float height) {
        mGender = gender;
        mBirthDate = birthDate;
        mWeight = weight;
        mHeight = height;
    }

    public static HealthUserProfile getProfile(HealthDataStore store) {
        HealthDataStore.checkPermission(HealthConstants.UserProfile.HEALTH_DATA_TYPE, HealthPermissionManager.PermissionType.READ);
        return new HealthUserProfile(HealthDataStore.sGender, HealthDataStore.sBirthDate, HealthDataStore.sWeight, HealthDataStore.sHeight);
    }

    public int getGender() {
        return mGender;
    }

    public String getBirthDate() {
        return mBirthDate;
    }

    public float getWeight() {
        return mWeight;
    }

    public float getHeight() {
        return mHeight;
    }
}
