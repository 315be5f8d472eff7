/*
 * Drives the app's Samsung S Health features end to end under Robolectric, with the S Health side
 * played by HealthDataStore, whose profile and inserted records the tests set and read. Each test
 * starts from a reset store and a registered user, and the manufacturer is set to samsung where
 * the S Health features must appear. The helpers wait for dialog fragments, answer them and fill
 * the log-as-eaten screen. The tests then check the stored preferences, the synced profile and the
 * food records written. One test changes the JVM default time zone, which the after-hook undoes.
 */
package com.caldato.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.caldato.baseapp.http.model.Profile;
import com.caldato.baseapp.shealth.LogRecipeIntoSHealthActivity;
import com.caldato.baseapp.shealth.SyncWithSHealthProfileActivity;
import com.caldato.baseapp.sqlite.model.RecipeModel;
import com.caldato.baseapp.utils.SharedPreferencesUtil;
import com.samsung.android.sdk.healthdata.HealthConstants;
import com.samsung.android.sdk.healthdata.HealthDataStore;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Samsung S Health: profile sync, logging a recipe as eaten, and the package-information receiver.
 */
public class SHealthTest extends AppDriver {

    /**
     * The application context, which SharedPreferencesUtil reads and writes for the sync flag, the
     * last sync time and the disclaimer flag.
     */
    private Context mApp;

    @Before
    public void resetSHealthAndAddUser() {
        // Runs before each test so that the profile and the counts of inserted food records
        // asserted below come only from that test.
        HealthDataStore.reset();
        mApp = RuntimeEnvironment.getApplication();
        // Every test that signs in uses this e-mail and password.
        server.addUser("sam@example.com", "secret1", "sam");
    }

    @After
    public void restoreSystemTimeZone() {
        // Passing null makes the JVM fall back to its own default zone, undoing the zone set by
        // logRecipeAsEaten so that later tests see the usual one.
        TimeZone.setDefault(null);
    }

    /** Waits for the dialog fragment and clicks one of its buttons. */
    private static void click(final FragmentActivity activity, final String tag, int button) throws Exception {
        // The fragment is committed asynchronously, so until the transaction has run,
        // findFragmentByTag returns null or the view is null; clicking before that would throw.
        waitUntil("the dialog " + tag, new Condition() {
            @Override
            public boolean holds() {
                DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
                return dialog != null && dialog.getView() != null;
            }
        });
        activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(button).performClick();
    }

    private static void signInAndAnswer(int button) throws Exception {
        // Each call builds a fresh sign-in screen, so a second call in the same test gets the S
        // Health question again.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.etEmail)).setText("sam@example.com");
        ((EditText) signIn.findViewById(R.id.etPassword)).setText("secret1");
        signIn.onSignInClicked(null);
        click(signIn, "loginIntoSHealthDialog", button);
        // Either answer ends the sign-in screen; only the stored sync choice differs.
        assertTrue(signIn.isFinishing());
    }

    private static CheckBox settingsCheckBox() {
        return (CheckBox) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.cbSyncWithSHealth);
    }

    @Test
    public void askToSyncAfterSignIn() throws Exception {
        // The S Health offer after sign-in depends on the device maker, so the manufacturer is set
        // before signing in.
        ShadowBuild.setManufacturer("samsung");
        signInAndAnswer(R.id.btnOK);
        assertTrue(SharedPreferencesUtil.isUserAllowedSHealthSync(mApp));
        // A new settings screen reads the stored choice, so its checkbox mirrors the OK answer.
        assertTrue(settingsCheckBox().isChecked());

        signInAndAnswer(R.id.close_btn);
        assertFalse(SharedPreferencesUtil.isUserAllowedSHealthSync(mApp));
        CheckBox sync = settingsCheckBox();
        assertFalse(sync.isChecked());
        // Ticking the box writes the choice back, turning sync on again after the close answer
        // turned it off.
        sync.performClick();
        assertTrue(SharedPreferencesUtil.isUserAllowedSHealthSync(mApp));
    }

    @Test
    public void syncProfileAtStart() throws Exception {
        // Example: gender code 2, birth date 19850412, 61.6 kg and 170.4 cm must come out below as
        // FEMALE, 1985-04-12, 62 kg and 170 cm, so weights and heights are rounded to the nearest
        // whole unit.
        HealthDataStore.setUserProfile(2, "19850412", 61.6f, 170.4f);
        signIn("sam@example.com", "secret1");
        ShadowBuild.setManufacturer("samsung");
        SharedPreferencesUtil.setUserAllowedSHealthSync(mApp, true);
        // A last sync eight days back makes the splash screen go through the profile sync before
        // reaching home.
        SharedPreferencesUtil.setLastSyncTimeWithSHealthProfile(mApp, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));

        Robolectric.buildActivity(SplashActivity.class).setup();
        // S Health has not given the permission yet: the app asks for it
        click(next(SyncWithSHealthProfileActivity.class), "SHealthPermissionErrorDialog", R.id.btnOK);
        next(HomeActivity.class);
        Profile profile = AppContext.getInstance().getProfile();
        assertEquals("FEMALE", profile.getGender());
        assertEquals("1985-04-12", profile.getDateOfBirth());
        assertEquals(62, profile.getWeightKg());
        assertEquals(170, profile.getHeightCm());
        assertEquals(2, profile.getVersion());

        // synced less than 7 days ago: straight home
        Robolectric.buildActivity(SplashActivity.class).setup();
        next(HomeActivity.class);
    }

    /**
     * Passing 0 as meal clicks no meal button, which is how the missing-meal error is reached;
     * servings is entered as given, so an empty string gives the missing-servings error.
     */
    private static LogRecipeIntoSHealthActivity logAsEaten(RecipesSliderActivity slider, int meal, String servings) throws Exception {
        slider.findViewById(R.id.log_as_eaten).performClick();
        LogRecipeIntoSHealthActivity log = next(LogRecipeIntoSHealthActivity.class);
        if (meal != 0) {
            log.findViewById(meal).performClick();
        }
        ((EditText) log.findViewById(R.id.serving)).setText(servings);
        log.findViewById(R.id.btnSave).performClick();
        return log;
    }

    private static void assertError(FragmentActivity activity, int message) throws Exception {
        // Idling the main looper commits the error dialog's fragment transaction, so its view can
        // be read at once without waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("errorDialog").getView();
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(R.id.message_text)).getText().toString());
    }

    @Test
    public void logRecipeAsEaten() throws Exception {
        // a zone in daylight saving time: Rome in its summer, else Sydney in its summer
        TimeZone zone = TimeZone.getTimeZone("Europe/Rome");
        // A zone in daylight saving puts an extra hour into the current offset, so the TIME_OFFSET
        // check below tells that offset apart from the zone's standard offset.
        TimeZone.setDefault(zone.inDaylightTime(new Date()) ? zone : TimeZone.getTimeZone("Australia/Sydney"));
        ShadowBuild.setManufacturer("samsung");
        SharedPreferencesUtil.setSHealthDisclaimerShowed(mApp, true);
        RecipesSliderActivity slider = openFreshlyPicked();

        // Two failed saves come first; each returns an activity whose error dialog must name the
        // missing field.
        assertError(logAsEaten(slider, 0, "2"), R.string.log_recipe_as_eaten_error_meal_not_selected);
        assertError(logAsEaten(slider, R.id.meal_lunch_rb, ""), R.string.log_recipe_as_eaten_error_servings_not_entered);

        // Here the started intent is taken instead of the activity, so the recipe it carries can
        // be read for the calorie check below.
        slider.findViewById(R.id.log_as_eaten).performClick();
        Intent intent = nextIntent();
        RecipeModel recipe = intent.getParcelableExtra("ARG_RECIPE");
        final LogRecipeIntoSHealthActivity log = Robolectric.buildActivity(LogRecipeIntoSHealthActivity.class, intent).setup().get();
        // no permission for food data yet: the app asks for it
        click(log, "SHealthPermissionErrorDialog", R.id.btnOK);
        // Dinner, 7:30 PM yesterday and 2 servings are the values the intake record is checked
        // against below.
        log.findViewById(R.id.meal_dinner_rb).performClick();
        ((WheelView) log.findViewById(R.id.day)).setCurrentItem(181); // yesterday
        ((WheelView) log.findViewById(R.id.hour)).setCurrentItem(6); // 7
        ((WheelView) log.findViewById(R.id.mins)).setCurrentItem(30);
        ((WheelView) log.findViewById(R.id.ampm)).setCurrentItem(1); // PM
        ((EditText) log.findViewById(R.id.serving)).setText("2");
        log.findViewById(R.id.btnSave).performClick();
        waitUntil("the thank-you view", new Condition() {
            @Override
            public boolean holds() {
                return log.findViewById(R.id.thanksView).getVisibility() == View.VISIBLE;
            }
        });
        // The records are read only after the screen has closed, which follows the thank-you view.
        waitUntil("the screen to close", new Condition() {
            @Override
            public boolean holds() {
                return log.isFinishing();
            }
        });

        List<ContentValues> infos = HealthDataStore.getInsertedData(HealthConstants.FoodInfo.HEALTH_DATA_TYPE);
        List<ContentValues> intakes = HealthDataStore.getInsertedData(HealthConstants.FoodIntake.HEALTH_DATA_TYPE);
        assertEquals(1, infos.size());
        assertEquals(1, intakes.size());
        ContentValues intake = intakes.get(0);
        // The intake points at the food info through the info's datauuid, which is how the two
        // records are joined.
        assertEquals(infos.get(0).getAsString("datauuid"), intake.getAsString(HealthConstants.FoodIntake.FOOD_INFO_ID));
        // Calories are per serving times servings: a recipe of 800 calories with a yield of 4 must
        // log 800 / 4 * 2 = 400.
        assertEquals(recipe.getCalories() / recipe.getYield() * 2, intake.getAsDouble(HealthConstants.FoodIntake.CALORIE), 0.001);
        assertEquals(100003, (int) intake.getAsInteger(HealthConstants.FoodIntake.MEAL_TYPE));
        Calendar eaten = Calendar.getInstance();
        eaten.add(Calendar.DAY_OF_YEAR, -1);
        // The expected start is yesterday at 19:30:00 in the default zone, built from date fields
        // alone so that seconds and milliseconds are zero.
        eaten = new GregorianCalendar(eaten.get(Calendar.YEAR), eaten.get(Calendar.MONTH), eaten.get(Calendar.DAY_OF_MONTH), 19, 30);
        assertEquals(eaten.getTimeInMillis(), (long) intake.getAsLong(HealthConstants.FoodIntake.START_TIME));
        // The offset is taken at the eaten instant, so it is the one in force in the chosen zone
        // at that time.
        assertEquals(TimeZone.getDefault().getOffset(eaten.getTimeInMillis()), (long) intake.getAsLong(HealthConstants.FoodIntake.TIME_OFFSET));

        // the same recipe again: its food info is reused
        final LogRecipeIntoSHealthActivity again = logAsEaten(slider, R.id.meal_snack_rb, "1");
        waitUntil("the second log", new Condition() {
            @Override
            public boolean holds() {
                return again.findViewById(R.id.thanksView).getVisibility() == View.VISIBLE;
            }
        });
        // One food info but two intakes shows that the second log added only an intake.
        assertEquals(1, HealthDataStore.getInsertedData(HealthConstants.FoodInfo.HEALTH_DATA_TYPE).size());
        assertEquals(2, HealthDataStore.getInsertedData(HealthConstants.FoodIntake.HEALTH_DATA_TYPE).size());
    }

    @Test
    public void hiddenOnOtherDevices() throws Exception {
        // With no manufacturer set in this test, the log-as-eaten button on the recipe screen and
        // the sync row in settings must both be gone.
        assertEquals(View.GONE, openFreshlyPicked().findViewById(R.id.log_as_eaten).getVisibility());
        signIn("sam@example.com", "secret1");
        assertEquals(View.GONE, Robolectric.buildActivity(SettingsActivity.class).setup().get()
                .findViewById(R.id.sync_with_shealth_container).getVisibility());
    }

    @Test
    public void answersPackageInformationRequest() throws Exception {
        // The broadcast reaches the app's receiver once the main looper idles, and the receiver's
        // reply is captured among the sent broadcasts.
        mApp.sendBroadcast(new Intent("com.sec.shealth.request.package.information"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = null;
        // The loop keeps the last reply with the expected action among all broadcasts sent so far.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.sec.shealth.send.package.information".equals(sent.getAction())) {
                answer = sent;
            }
        }
        assertEquals("com.sec.android.app.shealth", answer.getPackage());
        assertEquals("com.caldato.baseapp", answer.getStringExtra("package_name"));
        assertEquals("Recipe Search", answer.getStringExtra("app_names"));
        // The default 0 makes a missing app_type extra fail the check.
        assertEquals(2, answer.getIntExtra("app_type", 0));
        assertEquals("com.caldato.recipesearch.samsung.SHEALTH_MAIN_SCREEN", answer.getStringExtra("actions"));
        assertEquals("000000932809", answer.getStringExtra("app_id"));
        assertEquals("ic_launcher", answer.getStringExtra("icon_names"));
    }
}
