/*
 * Stand-in for the Samsung Health Data SDK's HealthDataStore (the SDK is not served by any registry).
 * It stands in for the S Health app on a Samsung phone: the "device's S Health" is the static in-memory
 * state kept here (user profile, granted permissions, inserted data), shared by every stand-in of
 * com.samsung.android.sdk.healthdata. connectService() always succeeds: onConnected() is posted to the main thread.
 *
 * Static members for tests:
 *   setUserProfile(int gender, String birthDate, float weight, float height)
 *       the profile S Health holds (gender 0 unknown, 1 male, 2 female; birthDate "yyyyMMdd"; kg; cm).
 *   getInsertedData(String dataType)
 *       copies of what was inserted for that data type, in order, each with the "datauuid" and
 *       "deviceuuid" columns added to the properties the app put.
 *   reset()
 *       no data, no permissions (requestPermissions grants what is asked: the user says yes), the profile unknown (0, null, 0, 0). The state is static and
 *       outlives a test, so a test calls this first.
 * Without permission, read/insert and HealthUserProfile.getProfile throw SecurityException.
 */
package com.samsung.android.sdk.healthdata;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HealthDataStore {

    public interface ConnectionListener {
        void onConnected();
        void onConnectionFailed(HealthConnectionErrorResult error);
        void onDisconnected();
    }

    static int sGender;
    static String sBirthDate;
    static float sWeight;
    static float sHeight;
    static final Set<HealthPermissionManager.PermissionKey> sGrantedPermissions = new HashSet<HealthPermissionManager.PermissionKey>();
    private static final Map<String, List<ContentValues>> sData = new HashMap<String, List<ContentValues>>();

    public static void setUserProfile(int gender, String birthDate, float weight, float height) {
        sGender = gender;
        sBirthDate = birthDate;
        sWeight = weight;
        sHeight = height;
    }

    public static List<ContentValues> getInsertedData(String dataType) {
        List<ContentValues> copies = new ArrayList<ContentValues>();
        for (ContentValues values : data(dataType)) {
            copies.add(new ContentValues(values));
        }
        return copies;
    }

    public static void reset() {
        setUserProfile(0, null, 0, 0);
        sGrantedPermissions.clear();
        sData.clear();
    }

    static List<ContentValues> data(String dataType) {
        List<ContentValues> list = sData.get(dataType);
        if (list == null) {
            list = new ArrayList<ContentValues>();
            sData.put(dataType, list);
        }
        return list;
    }

    static void checkPermission(String dataType, HealthPermissionManager.PermissionType type) {
        if (!sGrantedPermissions.contains(new HealthPermissionManager.PermissionKey(dataType, type))) {
            throw new SecurityException(type + " permission for " + dataType + " is not acquired");
        }
    }

    private ConnectionListener mListener;

    public HealthDataStore(Context context, ConnectionListener listener) {
        mListener = listener;
    }

    public void connectService() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onConnected();
            }
        });
    }

    public void disconnectService() {
    }
}
