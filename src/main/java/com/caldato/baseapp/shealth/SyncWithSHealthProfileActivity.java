/*
 * Syncs the app profile with the health app's user profile. onCreate initializes the health
 * service and connects a store. Once connected, the activity checks the read permission on the
 * user profile type: if it is missing, a dialog offers to request it, and the permission result
 * runs the same check again. When permission is granted, syncWithSHealthProfile reads gender,
 * birth date, weight and height, converts them and sends an update request through
 * RequestFragment. Success stores the returned profile and the sync time. Every end of the flow
 * goes through gotoHomeScreen.
 */
package com.caldato.baseapp.shealth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.caldato.baseapp.AppContext;
import com.caldato.baseapp.BaseFragmentActivity;
import com.caldato.baseapp.HomeActivity;
import com.caldato.baseapp.R;
import com.caldato.baseapp.fragments.RequestFragment;
import com.caldato.baseapp.fragments.UpdateProfileRequestFragment;
import com.caldato.baseapp.http.model.Profile;
import com.caldato.baseapp.utils.SharedPreferencesUtil;
import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.samsung.android.sdk.healthdata.HealthUserProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SyncWithSHealthProfileActivity extends BaseFragmentActivity implements UpdateProfileRequestFragment.UpdateProfileRequestListener{

    private static final String TAG = SyncWithSHealthProfileActivity.class.getSimpleName();

    public static void showActivity(Activity activity) {
        Intent intent = new Intent(activity, SyncWithSHealthProfileActivity.class);
        activity.startActivity(intent);
    }

    private HealthDataStore mSHealthDataStore;
    /**
     * Holds the single READ key on the user profile type; it is filled in onCreate before
     * connecting, because onConnected and requestPermissions both read it.
     */
    private Set<HealthPermissionManager.PermissionKey> mPermissionSet = new HashSet<>();

    private HealthDataStore.ConnectionListener mHealthDataStoreConnectionListener = new HealthDataStore.ConnectionListener() {

        @Override
        public void onConnected() {
            HealthPermissionManager pmsManager = new HealthPermissionManager(mSHealthDataStore);
            Map<HealthPermissionManager.PermissionKey, Boolean> permissionMap = pmsManager.isPermissionAcquired(mPermissionSet);
            // A single denied key is enough to ask the user again, since the sync needs all of
            // them.
            if (permissionMap.containsValue(Boolean.FALSE)) {
                showPermissionAlarmDialog();
            } else {
                syncWithSHealthProfile();
            }
        }

        @Override
        public void onConnectionFailed(HealthConnectionErrorResult error) {
            // A failed connection skips syncing and simply returns to the home screen.
            gotoHomeScreen();
        }

        @Override
        public void onDisconnected() {
        }
    };

    /**
     * Applies the same decision as onConnected to the answer from the permission UI, so a refusal
     * leads back to the dialog.
     */
    private final HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult> mHealthPermissionManagerListener = new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {
        @Override
        public void onResult(HealthPermissionManager.PermissionResult result) {
            Log.d(TAG, "Permission callback received.");
            Map<HealthPermissionManager.PermissionKey, Boolean> resultMap = result.getResultMap();

            if (resultMap.values().contains(Boolean.FALSE)) {
                showPermissionAlarmDialog();
            } else {
                syncWithSHealthProfile();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Initialize the health data service, then create a HealthDataStore instance with its listener
        HealthDataService healthDataService = new HealthDataService();
        try {
            // A failed initialization is only logged; the store is still created and asked to
            // connect.
            healthDataService.initialize(this);
        } catch (Exception e) {
            Log.e(TAG, "healthDataService.initialize failed", e);
        }

        // The listener is attached here, and connectService is called only after mPermissionSet
        // has its key.
        mSHealthDataStore  = new HealthDataStore(this, mHealthDataStoreConnectionListener);

        mPermissionSet.add(new HealthPermissionManager.PermissionKey(HealthConstants.UserProfile.HEALTH_DATA_TYPE,
                HealthPermissionManager.PermissionType.READ));
        // Request the connection to the health data store
        mSHealthDataStore.connectService();
    }

    @Override
    protected void onDestroy() {
        // Releases the store connection started in onCreate.
        mSHealthDataStore.disconnectService();
        super.onDestroy();
    }

    /**
     * A failure to read the profile sends the user home without updating anything.
     */
    private void syncWithSHealthProfile() {
        HealthUserProfile healthUserProfile;
        try {
            healthUserProfile = HealthUserProfile.getProfile(mSHealthDataStore);
        } catch (Exception e) {
            Log.e(TAG, "failed to get shealth user profile", e);
            gotoHomeScreen();
            return;
        }
        // Only gender, birth date, weight and height come from the health profile; the app profile
        // supplies the version, the app context supplies the token, and the other fields are
        // passed as null.
        Profile edamamUserProfile = AppContext.getInstance().getProfile();
        String gender = convertGender(healthUserProfile.getGender());
        String birthDate = convertBirthDate(healthUserProfile.getBirthDate());
        // Math.round on the float measurements gives whole numbers, so 70.5 becomes 71.
        int weight = Math.round(healthUserProfile.getWeight());
        int height = Math.round(healthUserProfile.getHeight());


        RequestFragment.doRequest(getSupportFragmentManager(), UpdateProfileRequestFragment.newInstance(
                null,
                null,
                null,
                gender,
                edamamUserProfile.getVersion(),
                null,
                null,
                birthDate,
                weight,
                height,
                AppContext.getInstance().getToken(),
                false));
    }

    @Nullable
    private String convertGender(int gender) {
        // Maps 1 to MALE and 2 to FEMALE. 0 gives null with no report.
        switch (gender) {
            case 1:
                return "MALE";
            case 2:
                return "FEMALE";
            case 0:
                return null;
            default:
                // Any other code is reported to Crashlytics and likewise treated as unknown.
                Crashlytics.logException(new Throwable(String.format("gender '%d' isn't excepted", gender)));
                return null;
        }
    }

    @Nullable
    private String convertBirthDate(String birthDate) {
        // Reformats an eight-digit yyyyMMdd string into yyyy-MM-dd; an empty string or one that
        // fails to parse yields null.
        if (!TextUtils.isEmpty(birthDate)) {
            SimpleDateFormat sourceFormatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
            SimpleDateFormat destFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            try {
                return destFormatter.format(sourceFormatter.parse(birthDate));
            } catch (ParseException e) {
                Log.e(TAG, "failed to parse birthDate " + birthDate, e);
            }
        }
        return null;
    }

    @Override
    public void onUpdateProfileSuccess(Profile profile) {
        AppContext.getInstance().setProfile(profile);
        // Records when this sync last succeeded, in milliseconds since the epoch.
        SharedPreferencesUtil.setLastSyncTimeWithSHealthProfile(this, System.currentTimeMillis());
        gotoHomeScreen();
    }

    private void requestPermissions() {
        HealthPermissionManager pmsManager = new HealthPermissionManager(mSHealthDataStore);
        try {
            // Show user permission UI for allowing user to change options
            pmsManager.requestPermissions(mPermissionSet).setResultListener(mHealthPermissionManagerListener);
        } catch (Exception e) {
            Log.e(TAG, "request permission fails.", e);
        }
    }

    private void showPermissionAlarmDialog() {
        // Skips the dialog when the activity is already closing, for example after gotoHomeScreen
        // has run.
        if (isFinishing()) {
            return;
        }
        AskForSHealthDialog errorDialog = AskForSHealthDialog.newInstance(null,
                getString(R.string.sync_with_shealth_ask_for_profile_permissions));
        errorDialog.setOnClickListener(new AskForSHealthDialog.OnClickListener() {
            @Override
            public void onPositiveClick() {
                requestPermissions();
            }

            @Override
            public void onNegativeClick() {
                // Declining the permission turns off the stored sync consent before leaving.
                SharedPreferencesUtil.setUserAllowedSHealthSync(SyncWithSHealthProfileActivity.this, false);
                gotoHomeScreen();
            }
        });
        errorDialog.show(getSupportFragmentManager(), "SHealthPermissionErrorDialog");
    }

    @Override
    public void onUpdateProfileFailure(Object error) {
        gotoHomeScreen();
    }

    private void gotoHomeScreen() {
        // Finishes this screen and starts a fresh HomeActivity with a fade transition.
        finish();
        Intent homeIntent = new Intent(this, HomeActivity.class);
        startActivity(homeIntent);
        overridePendingTransition(R.anim.fade_show, R.anim.fade_hide);
    }
}
