/*
 * Static helpers for the health integration screens. They check the device vendor, show a one-time
 * disclaimer, ask whether profile sync is allowed and open the log-recipe and profile-sync
 * activities. The user's choices are stored through SharedPreferencesUtil.
 */
package com.caldato.baseapp.shealth;

import android.support.v4.app.FragmentActivity;

import com.caldato.baseapp.R;
import com.caldato.baseapp.dialogs.MessageDialog;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.utils.SharedPreferencesUtil;
import com.samsung.android.sdk.SsdkVendorCheck;

public class SHealthUtils {

    /**
     * Despite the name, the result depends only on whether the device comes from the SDK's vendor;
     * no setting or installed app is checked.
     */
    public static boolean isSHealthEnabledAndAvailable() {
        return SsdkVendorCheck.isSamsungDevice();
    }

    public static void showSHealthDisclaimerIfNeed(final FragmentActivity activity) {
        // The shown flag is set only on the positive button, so declining closes the activity and
        // the disclaimer returns on the next call.
        if (!SharedPreferencesUtil.isSHealthDisclaimerShowed(activity)) {
            MessageDialog messageDialog = MessageDialog.newInstance(R.string.shealth_disclaimer);

            messageDialog.setOnClickListener(new MessageDialog.OnClickListener() {
                @Override
                public void onPositiveClick() {
                    SharedPreferencesUtil.setSHealthDisclaimerShowed(activity, true);
                }

                @Override
                public void onNegativeClick() {
                    activity.finish();
                }
            });
            messageDialog.show(activity.getSupportFragmentManager(), "shealth_disclaimer");
        }
    }

    public static void askToEnableSHealthSync(final FragmentActivity activity) {
        AskForSHealthDialog askToEnableSyncWithSHealthDialog = AskForSHealthDialog.newInstance(null,
                activity.getString(R.string.sync_with_shealth_ask_to_enable_profile_sync));
        // Both answers store the choice and finish the calling activity, so the caller closes
        // whichever button is pressed.
        askToEnableSyncWithSHealthDialog.setOnClickListener(new AskForSHealthDialog.OnClickListener() {
            @Override
            public void onPositiveClick() {
                SharedPreferencesUtil.setUserAllowedSHealthSync(activity, true);
                activity.finish();
            }

            @Override
            public void onNegativeClick() {
                SharedPreferencesUtil.setUserAllowedSHealthSync(activity, false);
                activity.finish();
            }
        });
        askToEnableSyncWithSHealthDialog.show(activity.getSupportFragmentManager(), "loginIntoSHealthDialog");
    }

    public static void showLogRecipeAsEaten(FragmentActivity activity, RecipeModel recipeModel) {
        LogRecipeIntoSHealthActivity.showActivity(activity, recipeModel);
    }

    public static void showSyncWithSHealthProfile(FragmentActivity activity) {
        SyncWithSHealthProfileActivity.showActivity(activity);
    }

}
