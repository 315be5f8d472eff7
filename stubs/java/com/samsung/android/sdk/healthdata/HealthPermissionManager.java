/*
 * Stand-in for the Samsung Health Data SDK's HealthPermissionManager (the SDK is not served by any registry).
 * The granted permissions are remembered in HealthDataStore's static state (the device's S Health).
 * requestPermissions plays the user on S Health's permission screen, who grants everything asked; the result
 * reaches the listener on the main thread.
 */
package com.samsung.android.sdk.healthdata;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HealthPermissionManager {

    public enum PermissionType {
        READ,
        WRITE
    }

    public static class PermissionKey {

        private final String mDataType;
        private final PermissionType mPermissionType;

        public PermissionKey(String dataType, PermissionType permissionType) {
            mDataType = dataType;
            mPermissionType = permissionType;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof PermissionKey)) {
                return false;
            }
            PermissionKey other = (PermissionKey) o;
            return mDataType.equals(other.mDataType) && mPermissionType == other.mPermissionType;
        }

        @Override
        public int hashCode() {
            return mDataType.hashCode() * 31 + mPermissionType.hashCode();
        }
    }

    public static class PermissionResult extends HealthResultHolder.BaseResult {

        private final Map<PermissionKey, Boolean> mResultMap;

        PermissionResult(Map<PermissionKey, Boolean> resultMap) {
            super(STATUS_SUCCESSFUL);
            mResultMap = resultMap;
        }

        public Map<PermissionKey, Boolean> getResultMap() {
            return mResultMap;
        }
    }

    public HealthPermissionManager(HealthDataStore store) {
    }

    public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> permissionKeys) {
        Map<PermissionKey, Boolean> result = new HashMap<PermissionKey, Boolean>();
        for (PermissionKey key : permissionKeys) {
            result.put(key, HealthDataStore.sGrantedPermissions.contains(key));
        }
        return result;
    }

    public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> permissionKeys) {
        HealthDataStore.sGrantedPermissions.addAll(permissionKeys);
        return new HealthResultHolder<PermissionResult>(new PermissionResult(isPermissionAcquired(permissionKeys)));
    }
}
