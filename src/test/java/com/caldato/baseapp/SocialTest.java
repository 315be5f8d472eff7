/*
 * Drives sign-in through Facebook and Google+, and sharing a recipe on Facebook, with users
 * registered on the test server and the outside pages played by hand. Facebook's login page is
 * answered by feeding a redirect URL to LoginActivity's WebViewClient. Google's account chooser is
 * answered by returning an account name as the chooser's result. A social account unknown to the
 * server goes through SignUpActivity, a known one signs in directly, and each check waits until
 * the screen finishes and the profile is loaded. The last test drives the recipe screen's
 * lifecycle and network state to check the no-connection notice after failures that happen while
 * the screen is hidden.
 */
package com.caldato.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldato.baseapp.fragments.SignInUpWays;
import com.caldato.baseapp.social.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Facebook and Google+: signing in with Facebook or Google+, and sharing a recipe on Facebook.
 */
public class SocialTest extends AppDriver {

    private static WebView loginPage(LoginActivity login) {
        // The WebView is taken as the first child of the first child of the content view, so this
        // relies on LoginActivity placing its page at that position.
        return (WebView) ((ViewGroup) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    /** Plays Facebook's login page: LoginActivity's WebViewClient gets the page's redirect. */
    private static void facebookAnswers(String redirect) throws Exception {
        LoginActivity login = next(LoginActivity.class);
        WebView web = loginPage(login);
        // A true result from shouldOverrideUrlLoading means the client handled the redirect
        // itself, and for both cancel and success the login screen must then be finishing.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        assertTrue(login.isFinishing());
    }

    /** Plays Android's account chooser: the user picks the account. */
    private static void chooseAccount(Activity activity, String name) throws Exception {
        // The chooser is the next started activity; its intent is handed back with RESULT_OK and
        // the account name, as Android returns a picked account.
        Intent chooser = nextIntent();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
    }

    private static void waitSignedIn(final Activity activity, final String email) throws Exception {
        waitUntil("the sign-in of " + email, new Condition() {
            @Override
            public boolean holds() {
                // Both must hold, because the screen finishing does not by itself mean the profile
                // has arrived.
                return activity.isFinishing() && AppContext.getInstance().isProfileInfoLoaded();
            }
        });
        assertEquals(email, AppContext.getInstance().getProfile().getEmail());
    }

    /** A new social account goes to sign-up with that way; the user gives a password and signs up. */
    private static SignUpActivity signUpWith(SignInUpWays way) throws Exception {
        Intent intent = nextIntent();
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(way, intent.getSerializableExtra("EXTRA_SIGN_UP_WAY"));
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        // The e-mail field is hidden because the social way supplies the address, so only a
        // password is entered.
        assertEquals(View.GONE, signUp.findViewById(R.id.etEmail).getVisibility());
        ((EditText) signUp.findViewById(R.id.etPassword)).setText("secret1");
        signUp.onSignUpClicked(null);
        return signUp;
    }

    private static SignInActivity signInScreen() {
        // Logging out first makes each sign-in start from a signed-out app, so the e-mail checked
        // afterwards comes only from the new sign-in.
        AppContext.getInstance().logoutUser();
        return Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    @Test
    public void signInWithFacebook() throws Exception {
        server.addFacebookUser("fb-anna", "Anna Rossi", "anna@example.com");
        // This user has no e-mail, which leads the sign-up to ask for one.
        server.addFacebookUser("fb-bob", "Bob Brown", null);

        // cancel on the login page changes nothing
        SignInActivity signIn = signInScreen();
        signIn.onLoginWithFacebookClicked(null);
        facebookAnswers("fbconnect://cancel");
        // Idling lets any work posted by the cancel run, so the checks that follow would see a
        // started activity or a sign-in if one happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(signIn.isFinishing());
        assertFalse(AppContext.getInstance().isUserLoggedIn());

        // a new account goes to sign-up with Facebook, then is signed in
        signIn.onLoginWithFacebookClicked(null);
        facebookAnswers("fbconnect://success#access_token=fb-anna&expires_in=3600");
        // The access token names the Facebook user on the server, so fb-anna's e-mail becomes the
        // signed-in address.
        waitSignedIn(signUpWith(SignInUpWays.FACEBOOK), "anna@example.com");

        // now the account exists: it signs in
        signIn = signInScreen();
        signIn.onLoginWithFacebookClicked(null);
        facebookAnswers("fbconnect://success#access_token=fb-anna&expires_in=3600");
        waitSignedIn(signIn, "anna@example.com");
        // No activity started means the known account skipped sign-up.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Facebook gives no e-mail: the user is asked for one
        signIn = signInScreen();
        signIn.onLoginWithFacebookClicked(null);
        facebookAnswers("fbconnect://success#access_token=fb-bob&expires_in=3600");
        final SignUpActivity signUp = signUpWith(SignInUpWays.FACEBOOK);
        // The dialog appears only after the sign-up's server call, so the test waits for it.
        waitUntil("the e-mail input dialog", new Condition() {
            @Override
            public boolean holds() {
                return signUp.getSupportFragmentManager().findFragmentByTag("emailInputDialog") != null;
            }
        });
        View dialog = ((DialogFragment) signUp.getSupportFragmentManager().findFragmentByTag("emailInputDialog")).getView();
        ((EditText) dialog.findViewById(R.id.etEmail)).setText("bob@example.com");
        dialog.findViewById(R.id.btnSave).performClick();
        waitUntil("the e-mail confirmation notice", new Condition() {
            @Override
            public boolean holds() {
                return signUp.findViewById(R.id.confirm_email_plate).getVisibility() == View.VISIBLE;
            }
        });
        // The confirmation notice must be visible before continuing, and continuing completes the
        // sign-in.
        signUp.onContinueClicked(null);
        waitSignedIn(signUp, "bob@example.com");
    }

    @Test
    public void signInWithGooglePlus() throws Exception {
        server.addGoogleUser("g-gina", "gina@gmail.com");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // The account type com.google and the token stored for the plus.login scope let the app
        // get a token from AccountManager without a real Google sign-in; the token value matches
        // the user id registered on the server.
        Account account = new Account("gina@gmail.com", "com.google");
        shadowOf(accounts).addAccount(account);
        accounts.setAuthToken(account, "oauth2:https://www.googleapis.com/auth/plus.login", "g-gina");

        // no account on the server: sign-up with Google+
        SignInActivity signIn = signInScreen();
        signIn.onLoginWithGooglePlusClicked(null);
        chooseAccount(signIn, "gina@gmail.com");
        SignUpActivity signUp = signUpWith(SignInUpWays.GOOGLE_PLUS);
        // Sign-up asks for the account again, so the chooser is answered a second time with the
        // same name.
        chooseAccount(signUp, "gina@gmail.com");
        waitSignedIn(signUp, "gina@gmail.com");

        // the account exists: it signs in
        signIn = signInScreen();
        signIn.onLoginWithGooglePlusClicked(null);
        chooseAccount(signIn, "gina@gmail.com");
        waitSignedIn(signIn, "gina@gmail.com");
    }

    @Test
    public void shareRecipeOnFacebook() throws Exception {
        server.addFacebookUser("fb-anna", "Anna Rossi", "anna@example.com");
        final RecipesSliderActivity slider = openFreshlyPicked();

        slider.findViewById(R.id.share_plate).performClick();
        // The share choices open in a popup window, read as the latest one Robolectric recorded.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnFacebook).performClick();
        // Idling runs the click's posted work, which starts the Facebook login answered next.
        shadowOf(Looper.getMainLooper()).idle();
        facebookAnswers("fbconnect://success#access_token=fb-anna&expires_in=3600");
        final View dialog = ((DialogFragment) slider.getSupportFragmentManager().findFragmentByTag("facebookDialog")).getView();
        final ImageView userPic = (ImageView) dialog.findViewById(R.id.ivUserPic);
        // Both pictures load in the background, so the test waits until each view holds a bitmap.
        waitUntil("the Facebook user and the recipe photo", new Condition() {
            @Override
            public boolean holds() {
                return userPic.getDrawable() instanceof BitmapDrawable
                        && ((ImageView) dialog.findViewById(R.id.ivRecipeImage)).getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals("Share as Anna Rossi", ((TextView) dialog.findViewById(R.id.tvShareAs)).getText().toString());

        ((EditText) dialog.findViewById(R.id.etMsg)).setText("Try this one!");
        dialog.findViewById(R.id.btnFbShare).performClick();
        waitUntil("the post", new Condition() {
            @Override
            public boolean holds() {
                return dialog.findViewById(R.id.thanksText).getVisibility() == View.VISIBLE;
            }
        });
        // The feed must hold exactly the one message posted.
        assertEquals("[Try this one!]", server.facebookFeed("fb-anna").toString());
    }

    private static void shareOnFacebook(RecipesSliderActivity slider) {
        slider.findViewById(R.id.share_plate).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnFacebook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back in front, the recipe screen tells of no connection, without the Facebook dialog; the user closes the notice. */
    private static void closeNoConnectionNotice(ActivityController<RecipesSliderActivity> controller) {
        // Restarting and resuming brings the stopped screen back to the front, where it shows any
        // notice held back while it was hidden.
        controller.restart().resume();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("facebookDialog"));
        DialogFragment notice = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("noConnectionDialog");
        notice.getView().findViewById(R.id.close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookShareWithoutNetworkWhileTheRecipeIsHidden() throws Exception {
        server.addFacebookUser("fb-anna", "Anna Rossi", "anna@example.com");
        // A controller is kept so that the test can pause, stop and resume the recipe screen
        // itself.
        ActivityController<RecipesSliderActivity> controller = RecipeScreenTest.openRecipe("chicken", 0);
        RecipesSliderActivity slider = controller.get();
        RecipeScreenTest.showing(RecipeScreenTest.pager(slider), "Lemon Garlic Roast Chicken");
        ConnectivityManager connectivity = (ConnectivityManager) slider.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is saved so that the network can be restored after it is
        // removed.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);

        // the login page covers the recipe screen and fails to load: no network
        shareOnFacebook(slider);
        LoginActivity login = next(LoginActivity.class);
        // Pausing, saving state and stopping mirrors what Android does to the recipe screen while
        // the login page covers it.
        controller.pause().saveInstanceState(new Bundle()).stop();
        network.setActiveNetworkInfo(null);
        WebView web = loginPage(login);
        // A host-lookup error on the OAuth page is the failure the app gets when there is no
        // network.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no network", "https://m.facebook.com/dialog/oauth");
        closeNoConnectionNotice(controller);

        // with the network the user signs in and posts, then leaves the screen; the network goes and the post fails
        network.setActiveNetworkInfo(connected);
        shareOnFacebook(slider);
        facebookAnswers("fbconnect://success#access_token=fb-anna&expires_in=3600");
        final View dialog = ((DialogFragment) slider.getSupportFragmentManager().findFragmentByTag("facebookDialog")).getView();
        waitUntil("the Facebook user", new Condition() {
            @Override
            public boolean holds() {
                return "Share as Anna Rossi".equals(((TextView) dialog.findViewById(R.id.tvShareAs)).getText().toString());
            }
        });
        // The paused executor holds the AsyncTasks' background work until runAll, so the post is
        // sent only after the screen is hidden and the network is gone.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        dialog.findViewById(R.id.btnFbShare).performClick();
        controller.pause().saveInstanceState(new Bundle()).stop();
        network.setActiveNetworkInfo(null);
        server.reset(); // Facebook takes no post
        // runAll runs the held post now, and idling then delivers its result to the main thread
        // while the screen is still stopped.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The failure while hidden must show the same notice, again without the Facebook dialog,
        // once the screen is back.
        closeNoConnectionNotice(controller);
    }
}
