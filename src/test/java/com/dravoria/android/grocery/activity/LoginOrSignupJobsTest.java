/*
 * Exercises the login and sign-up screen end to end: each test fills fields through setText, taps
 * through tap, then checks the next started screen, toasts, dialogs and the user record kept on
 * the server. Server state is read back through queryUsers and serverUser, which build an email
 * where-filter and send it with AppDriver.parseServer. Every test signs up with a new random
 * address so accounts from earlier tests do not collide, and AppDriver.endProcess runs after every
 * test.
 */
package com.dravoria.android.grocery.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.store.activity.AddStoreActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign up, log in, skip sign-up, forgot password and log out, against the
 * real parse-server and the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginOrSignupJobsTest {

    /**
     * Seven characters, above the six-character minimum that the refusal cases test with the
     * five-character five5.
     */
    private static final String PASSWORD = "secret1";

    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    @Test
    public void signUpSavesTheUserOnTheServerAndGoesOnToAddStores() throws Exception {
        String email = freshEmail();
        LoginOrSignupActivity screen = AppDriver.start(LoginOrSignupActivity.class);
        fillSignUp(screen, "Ann", email, PASSWORD, PASSWORD, "43215", "1980");
        tap(screen, R.id.gender_select_female);
        tap(screen, R.id.signup_button_submit);

        // next() gives the activity the submit started, which must be the add-stores screen with
        // isWelcome set true.
        Activity next = AppDriver.next();
        assertTrue(next instanceof AddStoreActivity);
        assertTrue(next.getIntent().getBooleanExtra("isWelcome", false));
        assertTrue(screen.isFinishing());
        JSONObject user = serverUser(email);
        assertEquals(email, user.getString("username"));
        assertEquals("43215", user.getString("zip"));
        assertEquals("Ann", user.getString("firstName"));
        // The test does not set publisherId, so only its shape, one or more digits, is checked.
        assertTrue(user.getString("publisherId").matches("\\d+"));
        assertTrue(user.getBoolean("newsletter"));
        assertEquals("Female", user.getString("gender"));
        assertEquals("1980", user.getString("birthYear"));
    }

    @Test
    public void signUpRefusesEachBadFieldAndATakenEmail() throws Exception {
        String email = freshEmail();
        LoginOrSignupActivity screen = AppDriver.start(LoginOrSignupActivity.class);
        // Each row holds first name, email, password, confirm, zip, birth year and the expected
        // toast. Each row breaks one rule while the rest stay valid, so the toast names that rule:
        // the zip 4321 has four digits and gets the 5-digit message.
        String[][] cases = {
                {"", email, PASSWORD, PASSWORD, "43215", "", "Please enter your first name."},
                {"Ann", "ann@", PASSWORD, PASSWORD, "43215", "", "Please enter a valid email address."},
                {"Ann", email, "five5", "five5", "43215", "", "Your password must be at least 6 characters long."},
                {"Ann", email, PASSWORD, PASSWORD + "x", "43215", "", "The passwords do not match."},
                {"Ann", email, PASSWORD, PASSWORD, "4321", "", "Please enter a 5-digit zip code."},
                {"Ann", email, PASSWORD, PASSWORD, "43215", "1880", "Please enter a valid birth year."},
        };
        // The same screen is refilled each time; fillSignUp sets all six fields, so no value
        // carries over from one case to the next.
        for (String[] c : cases) {
            fillSignUp(screen, c[0], c[1], c[2], c[3], c[4], c[5]);
            tap(screen, R.id.signup_button_submit);
            assertEquals(c[6], ShadowToast.getTextOfLatestToast());
        }
        // No dialog shown and no user found on the server show that every refusal happened without
        // an account being made.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertEquals(0, queryUsers(email).length());

        // An address already signed up is refused by the server with the account-exists message.
        signUp(email);
        // A new screen is started because the one used by signUp finishes after its successful
        // submit.
        LoginOrSignupActivity again = AppDriver.start(LoginOrSignupActivity.class);
        fillSignUp(again, "Ann", email, PASSWORD, PASSWORD, "43215", "");
        tap(again, R.id.signup_button_submit);
        waitForToast("An account with this email already exists.");
        // After the server's refusal the screen stays open, unlike after a successful sign-up.
        assertFalse(again.isFinishing());
    }

    @Test
    public void logInRefusesAWrongPasswordThenSyncsAndOpensSales() throws Exception {
        final String email = freshEmail();
        signUp(email);
        AppDriver.saveStores(301); // CareDrug
        LoginOrSignupActivity screen = AppDriver.start(LoginOrSignupActivity.class);
        // The have-account link swaps the panes: login becomes visible and sign-up is gone.
        tap(screen, R.id.signup_have_account);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.login_view).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.sign_up_view).getVisibility());

        fillLogin(screen, email, PASSWORD + "x");
        tap(screen, R.id.login_button_login);
        // The refusal comes back from the server, so the toast is waited for, and the user stays
        // logged out afterwards.
        waitForToast("Incorrect email or password.");
        assertFalse(AppDriver.userManager().isLoggedIn());

        fillLogin(screen, email, PASSWORD);
        tap(screen, R.id.login_button_login);
        Activity sales = AppDriver.next();
        assertTrue(sales instanceof SalesActivity);
        assertTrue(screen.isFinishing());
        assertEquals(email, AppDriver.userManager().getUser().getEmail());
        // freshEmail addresses are 26 characters (6 + 8 + 12), so the row shows the first 20, the
        // prefix, the eight random characters and @examp, then three dots.
        assertEquals("Log Out\n" + email.substring(0, 20) + "...", loginRowText(sales));
        // The LoggedIn flag may reach the server after the screen opens, so it is polled rather
        // than read once.
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "Yes".equals(serverUser(email).getString("LoggedIn"));
            }
        });
    }

    @Test
    public void skipIsOfferedWithoutStoresAndOpensAddStores() {
        LoginOrSignupActivity screen = AppDriver.start(LoginOrSignupActivity.class);
        // With no stores saved the skip link is visible; after saveStores(301) a newly started
        // screen hides it.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.signup_skip).getVisibility());
        tap(screen, R.id.signup_skip);
        Activity next = AppDriver.next();
        assertTrue(next instanceof AddStoreActivity);
        assertTrue(next.getIntent().getBooleanExtra("isWelcome", false));
        assertTrue(screen.isFinishing());

        AppDriver.saveStores(301);
        LoginOrSignupActivity withStores = AppDriver.start(LoginOrSignupActivity.class);
        assertEquals(View.GONE, withStores.findViewById(R.id.signup_skip).getVisibility());
    }

    @Test
    public void forgotPasswordRefusesABadEmailAndMailsTheResetLink() throws Exception {
        final String email = freshEmail();
        signUp(email);
        LoginOrSignupActivity screen = AppDriver.start(LoginOrSignupActivity.class);
        tap(screen, R.id.signup_have_account);
        tap(screen, R.id.login_forgot);
        // The forgot link opens a dialog, held here for both attempts below.
        Dialog dialog = ShadowDialog.getLatestDialog();

        ((EditText) dialog.findViewById(R.id.dialog_forgot_email)).setText("not-an-email");
        tap(dialog, R.id.dialog_forgot_send);
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        // The refused address leaves the dialog open; it closes only after the valid address below
        // is sent.
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.dialog_forgot_email)).setText(email);
        tap(dialog, R.id.dialog_forgot_send);
        assertEquals("Check your email for a link to reset your password.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The reset mail is sent by the server, so the outbox is polled until the password-reset
        // mail for this address appears.
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.outboxMail("-password-reset.eml", email) != null;
            }
        });
    }

    @Test
    public void logOutFromTheDrawerAfterConfirming() throws Exception {
        String email = freshEmail();
        AppDriver.saveStores(301);
        // signUp returns the intent its submit started; with a store saved, opening it gives the
        // sales screen.
        Activity sales = AppDriver.open(signUp(email));
        assertTrue(sales instanceof SalesActivity);
        assertTrue(loginRowText(sales).startsWith("Log Out\n"));

        tap(sales, R.id.left_drawer_login_item);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Log Out", ((TextView) confirm.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("Do you want to log out?", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        tap(confirm, R.id.positive_button);

        // The server's LoggedIn flag is already No right after confirming, while the local
        // logged-in state is checked only after a settle.
        assertEquals("No", serverUser(email).getString("LoggedIn"));
        AppDriver.settle(500);
        assertFalse(AppDriver.userManager().isLoggedIn());
        assertEquals("Log In", loginRowText(sales));
        // Logging out keeps the saved stores.
        assertTrue(AppDriver.userManager().hasStores());
    }

    /**
     * Eight characters of a random UUID make each address unique with high probability, so sign-up
     * does not meet an account from another test.
     */
    private static String freshEmail() {
        return "login-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Signs a user up through the sign-up pane; returns the screen the app starts next. */
    private static Intent signUp(String email) {
        LoginOrSignupActivity screen = AppDriver.start(LoginOrSignupActivity.class);
        fillSignUp(screen, "Ann", email, PASSWORD, PASSWORD, "43215", "");
        tap(screen, R.id.signup_button_submit);
        // A one-element array lets the anonymous Callable hand back the intent, since it may only
        // read final locals, not assign them.
        final Intent[] started = new Intent[1];
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so it is kept as soon as
                // one is non-null.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertTrue(screen.isFinishing());
        return started[0];
    }

    /**
     * Every field is set, empty strings included, so a blank birth year clears any value left by
     * an earlier fill.
     */
    private static void fillSignUp(Activity screen, String first, String email, String password, String confirm, String zip, String year) {
        setText(screen, R.id.signup_first_name_field, first);
        setText(screen, R.id.signup_email_field, email);
        setText(screen, R.id.signup_password_field, password);
        setText(screen, R.id.signup_confirm_password_field, confirm);
        setText(screen, R.id.signup_zip_field, zip);
        setText(screen, R.id.signup_bday_field, year);
    }

    private static void fillLogin(Activity screen, String email, String password) {
        setText(screen, R.id.login_email_field, email);
        setText(screen, R.id.login_password_field, password);
    }

    private static void setText(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps a view, then idles: ButterKnife's debouncing drops a tap until the main looper runs. */
    private static void tap(Object screen, int id) {
        (screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id)).performClick();
        AppDriver.settle(50);
    }

    /**
     * Passes only when the latest toast equals the text, so an earlier toast with other text does
     * not end the wait.
     */
    private static void waitForToast(final String text) {
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Reads the title inside the drawer's login row; when logged in it spans two lines, Log Out
     * and the shortened email.
     */
    private static String loginRowText(Activity activity) {
        View row = activity.findViewById(R.id.left_drawer_login_item);
        return ((TextView) row.findViewById(R.id.menu_row_title)).getText().toString();
    }

    /** The user with this e-mail, read from parse-server with the master key. */
    private static JSONObject serverUser(String email) throws Exception {
        // Exactly one user must match; zero or several fail the test before a record is returned.
        JSONArray users = queryUsers(email);
        assertEquals(1, users.length());
        return users.getJSONObject(0);
    }

    private static JSONArray queryUsers(String email) throws Exception {
        // The filter is JSON such as {"email":"login-…@example.com"}, URL-encoded as UTF-8 so its
        // quotes, braces and @ survive the query string.
        String where = URLEncoder.encode(new JSONObject().put("email", email).toString(), "UTF-8");
        return new JSONObject(AppDriver.parseServer("/users?where=" + where)).getJSONArray("results");
    }
}
