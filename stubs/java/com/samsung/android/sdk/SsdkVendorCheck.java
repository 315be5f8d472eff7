/*
 * Stand-in for the Samsung Health SDK's SsdkVendorCheck (the SDK is not served by any registry).
 * Used by shealth/SHealthUtils; a Samsung phone is one whose
 * android.os.Build.MANUFACTURER is "samsung" (under Robolectric: ShadowBuild.setManufacturer("samsung")).
 */
package com.samsung.android.sdk;

import android.os.Build;

public class SsdkVendorCheck {

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
