/*
 * Drives the real account screens under Robolectric against the replacement account service held
 * in the server field inherited from AppDriver. Each test seeds users with addUser, then clicks
 * through sign-up, sign-in, forgot password, settings and the menu. Asynchronous results are
 * awaited with waitUntil and a Condition. Error replies are read from the "errorDialog" fragment,
 * which errorText dismisses so the next error opens a fresh dialog. Beyond the screens, the tests
 * check the signed-in state, the profile and the token in AppContext, and the HTTPAsyncTask log.
 */
package com.caldato.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caldato.baseapp.dialogs.MenuDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Accounts: sign up, sign in, forgot password, settings and the menu, through the real screens and the
 * replacement account service.
 */
public class AccountTest extends AppDriver {

    @Test
    public void signUpShowsTheServersMessagesThenSignsTheNewUserIn() throws Exception {
        // Seeded so the second sign-up attempt below hits an address already in use.
        server.addUser("taken@example.com", "secret1", "taken");
        final SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // Each invalid submission returns the message from its own error dialog. The three cases
        // are a malformed address, the seeded address and the three-character password "abc".
        assertEquals(text(R.string.email_syntax_err), submitSignUp(signUp, "not-an-email", "secret1"));
        assertEquals(text(R.string.email_taken_err), submitSignUp(signUp, "taken@example.com", "secret1"));
        assertEquals(text(R.string.pass_short_err), submitSignUp(signUp, "new.cook@example.com", "abc"));

        // The valid sign-up doesn't go through submitSignUp, because success shows no error dialog
        // and submitSignUp would wait for one.
        fill(signUp, "new.cook@example.com", "secret1");
        signUp.onSignUpClicked(null);
        // the account exists and is signed in: the form gives way to the confirmation notice
        waitUntil("the confirmation notice", new Condition() {
            @Override
            public boolean holds() {
                return signUp.findViewById(R.id.confirm_email_plate).getVisibility() == View.VISIBLE;
            }
        });
        // Sign-up leaves the new account signed in, and the confirmation notice names the address
        // it was sent to.
        assertTrue(AppContext.getInstance().isUserLoggedIn());
        assertTrue(textOf(signUp, R.id.tvConfirmEmail).contains("new.cook@example.com"));
        // The resend only shows up as a toast, so the wait compares the latest toast's text.
        signUp.onResendConfirmationEmailClicked(null);
        waitUntil("the confirmation e-mail to be sent again", new Condition() {
            @Override
            public boolean holds() {
                return text(R.string.activity_sign_up_confirmation_email_resent).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        signUp.onContinueClicked(null);
        assertTrue(signUp.isFinishing());

        // The menu needs a host screen, and a fresh SignInActivity serves as one; its user info
        // line shows the new account's user name.
        MenuDialog menu = openMenu(Robolectric.buildActivity(SignInActivity.class).setup().get());
        assertEquals("new.cook", textOf(menu.getView(), R.id.tvUserInfo));
        // the password was validated, signed up and signed in with in form bodies: no requested URL holds it
        assertFalse(ShadowLog.getLogsForTag("HTTPAsyncTask").isEmpty());
        for (ShadowLog.LogItem request : ShadowLog.getLogsForTag("HTTPAsyncTask")) {
            // The logged message itself is the failure text, so a leaking request is shown in the
            // report.
            assertFalse(request.msg, request.msg.contains("secret1"));
        }
    }

    @Test
    public void signInFocusesAnEmptyFieldAndLinksAWrongPasswordToSignUp() throws Exception {
        server.addUser("cook@example.com", "secret1", "cook");
        final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // With the email field empty the click only moves focus there. With only the email filled,
        // the next click focuses the password field.
        signIn.onSignInClicked(null);
        assertTrue(signIn.findViewById(R.id.etEmail).hasFocus());
        ((EditText) signIn.findViewById(R.id.etEmail)).setText("cook@example.com");
        signIn.onSignInClicked(null);
        assertTrue(signIn.findViewById(R.id.etPassword).hasFocus());
        // Neither empty-field click left a sign-in request fragment behind.
        assertNull(signIn.getFragment("TAG_SIGN_IN_REQUEST"));

        ((EditText) signIn.findViewById(R.id.etPassword)).setText("wrong1");
        signIn.onSignInClicked(null);
        // A wrong password shows the unauthorized message. Its text carries a clickable span, and
        // the first one opens SignUpActivity, read back through nextIntent.
        TextView message = (TextView) errorDialog(signIn).getView().findViewById(R.id.message_text);
        assertEquals(text(R.string.err_unauthorized), message.getText().toString());
        ClickableSpan[] link = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        link[0].onClick(message);
        assertEquals(SignUpActivity.class.getName(), nextIntent().getComponent().getClassName());
        assertFalse(AppContext.getInstance().isUserLoggedIn());

        // After the refusal, the right password still signs in and loads the seeded user name.
        signIn("cook@example.com", "secret1");
        assertEquals("cook", AppContext.getInstance().getProfile().getUserName());
    }

    @Test
    public void aSignInGoesOnWhenTheScreenTurns() throws Exception {
        server.addUser("cook@example.com", "secret1", "cook");
        // setup() runs the activity through create, start and resume, so the fields exist before
        // they are filled.
        final ActivityController<SignInActivity> controller = Robolectric.buildActivity(SignInActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.etEmail)).setText("cook@example.com");
        ((EditText) controller.get().findViewById(R.id.etPassword)).setText("secret1");
        // idle() runs the main looper's pending work so the request leaves before recreate(). The
        // answer is held until the block ends, so it can only arrive after the screen is rebuilt.
        // After recreate, controller.get() returns the new activity, and the wait expects that one
        // to finish with the profile loaded.
        synchronized (server) { // the service answers under this lock: the sign-in waits until the screen has turned
            controller.get().onSignInClicked(null);
            shadowOf(Looper.getMainLooper()).idle(); // the request is sent
            controller.recreate();
        }
        waitUntil("the sign-in on the turned screen", new Condition() {
            @Override
            public boolean holds() {
                return controller.get().isFinishing() && AppContext.getInstance().isProfileInfoLoaded();
            }
        });
    }

    @Test
    public void forgotPasswordSendsTheInstructions() throws Exception {
        server.addUser("cook@example.com", "secret1", "cook");
        // The forgot-password dialog is reused: after the refusal it stays open for a second try
        // with the same fields.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.onForgotPasswordClicked(null);
        final DialogFragment dialog = dialog(signIn, "forgotPasswordDialog");
        ((EditText) dialog.getView().findViewById(R.id.etEmail)).setText("nobody@example.com");
        dialog.getView().findViewById(R.id.btnSubmit).performClick();
        // An unknown address comes back as an error dialog, not as the sent notice.
        assertEquals(text(R.string.err_unknown_email), errorText(signIn));

        ((EditText) dialog.getView().findViewById(R.id.etEmail)).setText("cook@example.com");
        dialog.getView().findViewById(R.id.btnSubmit).performClick();
        waitUntil("the instructions to be sent", new Condition() {
            @Override
            public boolean holds() {
                return dialog.getView().findViewById(R.id.text_plate).getVisibility() == View.VISIBLE;
            }
        });
        // isShown() also requires every parent of the view to be visible.
        assertTrue(dialog.getView().findViewById(R.id.tvInstructionSent).isShown());
    }

    @Test
    public void settingsChangeTheProfileTheEmailAndThePasswordAndDeactivate() throws Exception {
        server.addUser("cook@example.com", "secret1", "cook");
        signIn("cook@example.com", "secret1");
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings screen loads the profile asynchronously, so its fields are awaited before
        // reading them.
        waitUntil("the profile", new Condition() {
            @Override
            public boolean holds() {
                return "cook@example.com".equals(textOf(settings, R.id.tvEmail));
            }
        });
        assertEquals("cook", textOf(settings, R.id.tvUserName));
        // Each saved profile change raises the version by one: after the user name it is version +
        // 1, after the personal data version + 2.
        int version = AppContext.getInstance().getProfile().getVersion();

        settings.onEditUsernameClicked(null);
        View userName = dialog(settings, "changeUserNameDialog").getView();
        ((EditText) userName.findViewById(R.id.etUserName)).setText("chef");
        userName.findViewById(R.id.btnSave).performClick();
        waitForText(settings, R.id.tvUserName, "chef");
        assertEquals(version + 1, AppContext.getInstance().getProfile().getVersion());

        settings.onEditPersonalDataClicked(null);
        View personal = dialog(settings, "changePersonalDataDialog").getView();
        ((EditText) personal.findViewById(R.id.etFirstName)).setText("Ada");
        ((EditText) personal.findViewById(R.id.etLastName)).setText("Lovelace");
        ((RadioButton) personal.findViewById(R.id.rbGenderFemale)).setChecked(true);
        personal.findViewById(R.id.btnSave).performClick();
        // First and last name are shown together, and the female radio button shows up as
        // "Female".
        waitForText(settings, R.id.tvName, "Ada Lovelace");
        assertEquals("Female", textOf(settings, R.id.tvGender));
        assertEquals(version + 2, AppContext.getInstance().getProfile().getVersion());

        settings.onEditEmailClicked(null);
        final View email = dialog(settings, "changeEmailDialog").getView();
        ((EditText) email.findViewById(R.id.etEmail)).setText("ada@example.com");
        email.findViewById(R.id.btnSave).performClick();
        // An e-mail change only sends a confirmation link; the test checks the notice and the
        // address, not the profile.
        waitUntil("the confirmation link to be sent", new Condition() {
            @Override
            public boolean holds() {
                return email.findViewById(R.id.text_plate).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("ada@example.com", textOf(email, R.id.tvEmailSentTo));

        // Captured so the password change can be shown to issue a different token while the user
        // stays signed in.
        String token = AppContext.getInstance().getToken();
        settings.onChangePasswordClicked(null);
        final View password = dialog(settings, "changePasswordDialog").getView();
        ((EditText) password.findViewById(R.id.etCurrentPassword)).setText("secret1");
        ((EditText) password.findViewById(R.id.etNewPassword)).setText("secret2");
        ((EditText) password.findViewById(R.id.etConfirmNewPassword)).setText("secret2");
        password.findViewById(R.id.btnSubmit).performClick();
        waitUntil("the password change", new Condition() {
            @Override
            public boolean holds() {
                return password.findViewById(R.id.tvPasswordChanged).getVisibility() == View.VISIBLE;
            }
        });
        assertTrue(AppContext.getInstance().isUserLoggedIn());
        assertNotEquals(token, AppContext.getInstance().getToken());

        // Deactivation signs the user out and closes the settings screen.
        settings.onDeactivateAccountClicked(null);
        dialog(settings, "deactivateAccountDialog").getView().findViewById(R.id.btnDeactivate).performClick();
        waitUntil("the sign-out", new Condition() {
            @Override
            public boolean holds() {
                return !AppContext.getInstance().isUserLoggedIn() && settings.isFinishing();
            }
        });
    }

    @Test
    public void settingsShowTheServersRefusalsAndKeepTheUserSignedIn() throws Exception {
        server.addUser("cook@example.com", "secret1", "cook");
        // A second user supplies a name and an address that are already taken.
        server.addUser("baker@example.com", "secret1", "baker");
        signIn("cook@example.com", "secret1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.onEditUsernameClicked(null);
        View userName = dialog(settings, "changeUserNameDialog").getView();
        ((EditText) userName.findViewById(R.id.etUserName)).setText("Baker");
        userName.findViewById(R.id.btnSave).performClick();
        assertEquals(text(R.string.username_taken_err), errorText(settings));

        settings.onEditEmailClicked(null);
        View email = dialog(settings, "changeEmailDialog").getView();
        ((EditText) email.findViewById(R.id.etEmail)).setText("baker@example.com");
        email.findViewById(R.id.btnSave).performClick();
        assertEquals(text(R.string.email_taken_err), errorText(settings));

        settings.onChangePasswordClicked(null);
        View password = dialog(settings, "changePasswordDialog").getView();
        ((EditText) password.findViewById(R.id.etCurrentPassword)).setText("secret9");
        ((EditText) password.findViewById(R.id.etNewPassword)).setText("secret2");
        ((EditText) password.findViewById(R.id.etConfirmNewPassword)).setText("secret2");
        password.findViewById(R.id.btnSubmit).performClick();
        assertEquals(text(R.string.err_wrong_password), errorText(settings));
        // None of the three refusals signs the user out or changes the stored profile.
        assertTrue(AppContext.getInstance().isUserLoggedIn());
        assertEquals("cook", AppContext.getInstance().getProfile().getUserName());
    }

    @Test
    public void signOutFromTheMenuAndWhenTheServerRefusesTheToken() throws Exception {
        server.addUser("cook@example.com", "secret1", "cook");
        signIn("cook@example.com", "secret1");
        SignInActivity host = Robolectric.buildActivity(SignInActivity.class).setup().get();
        // Signed in, the menu offers settings. Logout signs out and starts HomeActivity.
        List<String> items = menuItems(openMenu(host));
        assertTrue(items.contains(text(R.string.settings)));
        clickMenuItem((MenuDialog) host.getFragment("menuDialog"), text(R.string.logout));
        assertFalse(AppContext.getInstance().isUserLoggedIn());
        assertEquals(HomeActivity.class.getName(), nextIntent().getComponent().getClassName());
        // Reopened after logout, the menu has no settings or logout entries and shows the sign-in
        // button instead.
        MenuDialog menu = openMenu(host);
        assertFalse(menuItems(menu).contains(text(R.string.settings)));
        assertFalse(menuItems(menu).contains(text(R.string.logout)));
        assertEquals(View.VISIBLE, menu.getView().findViewById(R.id.btnSignIn).getVisibility());

        signIn("cook@example.com", "secret1");
        // The service is reset after a fresh sign-in. Opening settings is then expected to sign
        // the user out and close the screen.
        server.reset();
        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        waitUntil("the refused token to sign the user out", new Condition() {
            @Override
            public boolean holds() {
                return !AppContext.getInstance().isUserLoggedIn() && settings.isFinishing();
            }
        });
    }

    // ---- driving the screens

    private static String text(int id) {
        // Resolves a string resource from the test application, to compare with on-screen text.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String textOf(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String textOf(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void fill(FragmentActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
    }

    /**
     * Fills the form, submits and returns the error message. It waits for an error dialog, so it
     * only suits submissions that fail.
     */
    private static String submitSignUp(SignUpActivity signUp, String email, String password) throws Exception {
        fill(signUp, email, password);
        signUp.onSignUpClicked(null);
        return errorText(signUp);
    }

    private static void waitForText(final FragmentActivity activity, final int id, final String expected) throws Exception {
        waitUntil(expected, new Condition() {
            @Override
            public boolean holds() {
                return expected.equals(textOf(activity, id));
            }
        });
    }

    /**
     * Waits until the fragment under tag exists and has built its view, since both only appear
     * after the transaction runs, then looks it up again.
     */
    private static DialogFragment dialog(final FragmentActivity activity, final String tag) throws Exception {
        waitUntil(tag, new Condition() {
            @Override
            public boolean holds() {
                DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
                return dialog != null && dialog.getView() != null;
            }
        });
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static DialogFragment errorDialog(FragmentActivity activity) throws Exception {
        return dialog(activity, "errorDialog");
    }

    /** The error dialog's text; the dialog is closed. */
    private static String errorText(FragmentActivity activity) throws Exception {
        // Dismissing and then running the pending transactions removes the dialog right away, so
        // the next errorDialog call can't find this one still registered.
        DialogFragment dialog = errorDialog(activity);
        String message = textOf(dialog.getView(), R.id.message_text);
        dialog.dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
        return message;
    }

    private static MenuDialog openMenu(BaseFragmentActivity activity) throws Exception {
        // The click handler ignores its View argument here, so null stands in for the tapped
        // button.
        activity.onMenuClicked(null);
        return (MenuDialog) dialog(activity, "menuDialog");
    }

    private static List<String> menuItems(MenuDialog menu) {
        // Group titles in adapter order; each group is cast to the app's MenuItem.
        ExpandableListAdapter adapter = ((ExpandableListView) menu.getView().findViewById(R.id.menu_list)).getExpandableListAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            titles.add(((com.caldato.baseapp.utils.MenuItem) adapter.getGroup(i)).getTitle());
        }
        return titles;
    }

    private static void clickMenuItem(MenuDialog menu, String title) {
        ExpandableListView list = (ExpandableListView) menu.getView().findViewById(R.id.menu_list);
        // indexOf gives -1 for a missing title, which the adapter call below won't accept.
        int position = menuItems(menu).indexOf(title);
        // The adapter builds a fresh group row, and performClick fires the listener the adapter
        // put on that row, not the list's group-click handling.
        list.getExpandableListAdapter().getGroupView(position, false, null, list).performClick();
    }
}
