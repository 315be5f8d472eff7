package com.caldato.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import com.caldato.baseapp.sqlite.DBUtil;

import recipeservice.RecipeServer;

/**
 * Runs the app under Robolectric against the replacement recipe service, as a user would.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS serves the replacement service in this JVM
public abstract class AppDriver {

    /**
     * Checked on the main thread after each pass of the looper. An exception it throws fails the
     * test there and then.
     */
    protected interface Condition {
        boolean holds() throws Exception;
    }

    protected RecipeServer server;

    @Before
    public void startServer() {
        // Start then reset. A test that adds users or changes answers must not leave them for the
        // next test.
        server = RecipeServer.start();
        server.reset();
    }

    @After
    public void closeDatabase() {
        // the Table classes keep compiled statements in static fields, and every test has a new App and database
        DBUtil.close();
    }

    /** Runs the main looper until the condition holds: requests, AsyncTasks and image loads run on real threads. */
    protected static void waitUntil(String what, Condition condition) throws Exception {
        // The deadline is 20 seconds. The condition is checked before the deadline, so a condition
        // that holds right at the deadline still passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the tasks that worker threads posted to the main thread, so their callbacks
            // have landed before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Gives the request and image threads time to finish without spinning the CPU.
            Thread.sleep(10);
        }
    }

    /** Waits until the app starts an activity and returns its intent. */
    protected static Intent nextIntent() throws Exception {
        // A one-slot array, because the anonymous class can only capture final locals and has to
        // hand the intent back out.
        final Intent[] started = new Intent[1];
        waitUntil("an activity to start", new Condition() {
            @Override
            public boolean holds() {
                // getNextStartedActivity consumes the intent. Each call returns the next start or
                // null, so two calls in a row see two different starts.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Waits until the app starts the expected activity, and starts it as Android would. */
    protected static <T extends Activity> T next(Class<T> expected) throws Exception {
        Intent intent = nextIntent();
        // Compared by class name, so a wrong next screen fails here with both names shown rather
        // than later on a cast.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Robolectric only records started intents. The screen runs through create, start and
        // resume only when it is built here.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Whether Android drops the screen from the back stack once it starts the next one (Robolectric keeps none). */
    protected static boolean leftOutOfHistory(Class<? extends Activity> screen) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Throws NameNotFoundException if the screen is not declared in the manifest.
        return (app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0).flags & ActivityInfo.FLAG_NO_HISTORY) != 0;
    }

    /** Starts the app from the manifest's launcher activity and waits for the home screen's freshly picked recipes. */
    @SuppressWarnings("unchecked")
    protected static GridView startAtHome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher screen itself is not kept. next() asserts that it goes on to HomeActivity.
        Robolectric.buildActivity((Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup();
        final GridView grid = (GridView) next(HomeActivity.class).findViewById(R.id.home_grid);
        waitUntil("the freshly picked recipes", new Condition() {
            @Override
            public boolean holds() {
                // The adapter stays null until the recipes arrive. A laid-out child is needed
                // because openFreshlyPicked clicks child 0.
                return grid.getAdapter() != null && grid.getChildCount() > 0;
            }
        });
        return grid;
    }

    /** Starts the app and opens the first freshly picked recipe from the home screen. */
    protected static RecipesSliderActivity openFreshlyPicked() throws Exception {
        GridView grid = startAtHome();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        final RecipesSliderActivity slider = next(RecipesSliderActivity.class);
        waitUntil("the recipe", new Condition() {
            @Override
            public boolean holds() {
                return slider.findViewById(R.id.recipe_name) != null;
            }
        });
        return slider;
    }

    /** Signs in through the sign-in screen. */
    protected static void signIn(String email, String password) throws Exception {
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.etEmail)).setText(email);
        ((EditText) signIn.findViewById(R.id.etPassword)).setText(password);
        // Called directly, without a view, as the button's click would call it.
        signIn.onSignInClicked(null);
        waitUntil("the sign-in to finish", new Condition() {
            @Override
            public boolean holds() {
                // Both are needed. The screen finishes before the profile request has answered.
                return signIn.isFinishing() && AppContext.getInstance().isProfileInfoLoaded();
            }
        });
    }
}
