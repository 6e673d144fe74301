/*
 * Runs a single screen that holds both a sign-up form and a login form and shows one at a time.
 * The isLogin flag decides which container is visible, which title and up button the action bar
 * shows, and which screen-view event is logged. Clicks bound onto the views lead into
 * validateAndSignUp or validateAndLogin, which check the input, show a progress dialog and start
 * at most one task of each kind. Each task's onPostSuccess either shows an error toast or calls
 * loginComplete, which sends the user to the sales screen when they have stores or to store setup
 * otherwise, then finishes this activity. The sign-up entries and the isLogin flag are saved and
 * restored when the activity is recreated.
 */
package com.dravoria.android.grocery.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.event.EventName;
import com.dravoria.android.grocery.exception.SavingsParseException;
import com.dravoria.android.grocery.store.activity.AddStoreActivity;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.CheckboxView;
import com.dravoria.android.grocery.widget.GenderSelectorView;
import com.dravoria.android.grocery.widget.dialog.CustomLoadingDialog;
import com.dravoria.android.grocery.widget.dialog.ForgotPasswordDialog;

import java.util.regex.Pattern;

public class LoginOrSignupActivity extends GroceryActivity {
    /**
     * Containers for the two forms. Every switch in this class sets both together, hiding one
     * whenever it shows the other.
     */
    protected FrameLayout mSignUpView;
    protected FrameLayout mLoginView;

    //Sign Up fields
    protected EditText mSignupFirstNameField;
    protected EditText mSignupEmailField;
    protected EditText mSignupPasswordField;
    protected EditText mSignupConfirmPasswordField;
    protected EditText mSignupZipField;
    protected EditText mSignupBdayField;
    protected GenderSelectorView mSignUpGender;
    protected TextView mSignUpSkip;
    protected CheckboxView mSignUpCheckBox;
    protected TextView mSignupIntro;
    protected TextView mSignUpNewsletterText;
    protected Button mSignupButtonSubmit;

    //Login Fields
    protected EditText mLoginEmailField;
    protected EditText mLoginPasswordField;

    /**
     * Shared by both flows. Each validate method replaces it with a new dialog, and the tasks and
     * onStop dismiss whichever dialog it holds at that moment.
     */
    private CustomLoadingDialog progressDialog;

    /**
     * Non-null while a task is in flight. The validate methods start a new task only when the
     * matching field is null, and onPostSuccess and loginComplete set it back to null.
     */
    private LoginAsyncTask loginAsyncTask;
    private SignUpAsyncTask signUpAsyncTask;

    @Inject
    private UserManager userManager;

    /**
     * false shows the sign-up form and true shows the login form. It starts on sign-up and changes
     * through the already-have-account link, the up button and state restore.
     */
    private boolean isLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_or_sign_up);

        // Keeps the keyboard closed when the screen opens, even though the form has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Lets the keyboard's Done action or an Enter key on the password field submit the login,
        // the same as tapping the login button.
        mLoginPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // event is null when the call comes from an IME action, so it is checked before
                // the key code is read. Any other action returns false and gets the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    validateAndLogin();
                    handled = true;
                }
                return handled;
            }
        });

        // Skipping is offered only to a user with no stores, where it leads to store setup; see
        // onSkipClicked.
        if(userManager.hasStores()) {
            mSignUpSkip.setVisibility(View.GONE);
        } else {
            mSignUpSkip.setVisibility(View.VISIBLE);
        }

        // The newsletter box starts checked, so sign-up opts in unless the user unticks it.
        mSignUpCheckBox.setChecked(true);
        mSignUpCheckBox.setCheckboxDrawable();

        mSignupIntro.setText(getString(R.string.signup_intro_text));
        mSignUpNewsletterText.setText(getString(R.string.signup_newsletter_text));
        mSignupButtonSubmit.setText(getString(R.string.signup_button_text));

        setUpActionBar();
        logScreenView();
    }

    @Override
    public boolean isTransitionTimerEnabled() {
        return false;
    }

    public void onSignUpSubmitClicked() {
        validateAndSignUp();
    }

    public void onPasswordForgetClicked() {
        final ForgotPasswordDialog forgotDialog = new ForgotPasswordDialog(this);
        // Forces the keyboard open for the dialog's email field once the dialog is on screen.
        forgotDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(forgotDialog.getEmailField(), InputMethodManager.SHOW_FORCED);
            }
        });

        // Skips showing when the activity is already finishing, so no dialog window is attached to
        // a closing activity.
        if (!isFinishing()) {
            forgotDialog.show();
        }
    }

    public void onLoginSubmitClickes() {
        validateAndLogin();
    }

    /**
     * Switches to the login form. The action bar and screen event are refreshed afterwards because
     * both read isLogin.
     */
    public void onAlreadyHaveAccountClick() {
        mSignUpView.setVisibility(View.GONE);
        mLoginView.setVisibility(View.VISIBLE);
        isLogin = true;
        setUpActionBar();
        logScreenView();
    }

    private void logScreenView() {
        if(isLogin) {
            eventManager.logScreenView(EventName.LOGIN);
        } else {
            eventManager.logScreenView(EventName.SIGNUP);
        }
    }

    /**
     * A user who already has stores just goes back. Otherwise store setup opens in welcome mode
     * and this activity finishes, so back does not return to sign-up.
     */
    public void onSkipClicked() {
        if(userManager.hasStores()) {
            this.onBackPressed();
        } else {
            Intent findStoresIntent = new Intent(getApplication(), AddStoreActivity.class);
            findStoresIntent.putExtra("isWelcome", true);
            startActivity(findStoresIntent);
            finish();
        }
    }

    @Override
    public String getActionBarTitle() {
        // Login mode always gets the login title. In sign-up mode the title depends on whether
        // stores exist; for example, a first-time user with no stores sees the welcome sign-up
        // title.
        return isLogin ? getResources().getString(R.string.login_title) :
                userManager.hasStores() ? getResources().getString(R.string.sign_up_title) :
                        getResources().getString(R.string.sign_up_title_welcome);
    }

    @Override
    public void setUpActionBar() {
        super.setUpActionBar();
        // The up arrow appears when it leads somewhere: from login it returns to the sign-up form,
        // and a user with stores can leave sign-up. A user with neither sees no up arrow, and skip
        // is their way out.
        if(userManager.hasStores() || isLogin) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    private void reportLoginToAffTrack() {
        // Starts the report without waiting on it. Its onPostSuccess does nothing, so its result
        // does not affect the login flow.
        AffTrackReportAsyncTask task = new AffTrackReportAsyncTask();
        task.executeTask();
    }

    private void loginComplete(boolean didSignUp) {
        // Both references are cleared so no later submit sees a task as still running.
        loginAsyncTask = null;
        signUpAsyncTask = null;

        // With stores, the logged-in flag is updated and the sales screen is brought forward;
        // FLAG_ACTIVITY_REORDER_TO_FRONT reuses an instance already in the task. Without stores,
        // store setup opens in welcome mode, as on skip.
        if (userManager.hasStores()) {
            userManager.updateUserLoggedInState(true);
            Intent toSalesIntent = new Intent(getApplication(), SalesActivity.class);
            toSalesIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(toSalesIntent);
        } else {
            Intent findStoresIntent = new Intent(getApplication(), AddStoreActivity.class);
            findStoresIntent.putExtra("isWelcome", true);
            startActivity(findStoresIntent);
            userManager.updateUserLoggedInState(true);
        }
        // Finishes in both branches so back from the next screen does not return here.
        finish();
    }

    /**
     * Save data before orientation change
     * @param outState save data here
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only sign-up entries are written here; the two password fields and the login fields are
        // not.
        outState.putString("firstName", mSignupFirstNameField.getText().toString());
        outState.putString("emailAddress", mSignupEmailField.getText().toString());
        outState.putString("zipCode", mSignupZipField.getText().toString());
        outState.putString("birthYear", mSignupBdayField.getText().toString());
        outState.putString("gender", mSignUpGender.getSelectedGender());
        outState.putBoolean("newsletter", mSignUpCheckBox.isChecked());
        outState.putBoolean("isLogin", isLogin);
    }

    /**
     * Restore saved data upon orientation change
     * @param savedInstanceState refer to outState
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The forms' visibility is set from the restored flag before the fields are filled.
        // setUpActionBar runs last so the up arrow matches the restored mode.
        isLogin = savedInstanceState.getBoolean("isLogin", true);
        if(isLogin) {
            mSignUpView.setVisibility(View.GONE);
            mLoginView.setVisibility(View.VISIBLE);
        } else {
            mLoginView.setVisibility(View.GONE);
            mSignUpView.setVisibility(View.VISIBLE);
        }
        // Any exception while filling the fields is caught and ignored, leaving the fields from
        // that point on as they were.
        try {
            mSignupFirstNameField.setText(savedInstanceState.getString("firstName"));
            mSignupEmailField.setText(savedInstanceState.getString("emailAddress"));
            mSignupZipField.setText(savedInstanceState.getString("zipCode"));
            mSignupBdayField.setText(savedInstanceState.getString("birthYear"));
            mSignUpGender.setSelected(savedInstanceState.getString("gender"));
            mSignUpCheckBox.setChecked(savedInstanceState.getBoolean("newsletter"));
        } catch (Exception exp) { }
        setUpActionBar();
    }

    /**
     * perform validation and log user in
     */
    private void validateAndLogin() {
        String emailText = mLoginEmailField.getText().toString();
        String passwordText = mLoginPasswordField.getText().toString();
        // Only emptiness is checked here; whether the credentials are right is decided by
        // userManager.login inside LoginAsyncTask.
        if(StringUtil.isNullOrEmpty(emailText) || StringUtil.isNullOrEmpty(passwordText)) {
            Toast.makeText(this, R.string.login_validation_error, Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is shown before the running-task check. A second submit while a login is
            // under way therefore shows a new dialog but starts no second task.
            progressDialog = new CustomLoadingDialog(this, getString(R.string.logging_in));
            progressDialog.show();
            if(loginAsyncTask == null) { //Makes sure the login does not run concurrently
                loginAsyncTask = new LoginAsyncTask(emailText, passwordText);
                loginAsyncTask.executeTask();
            }
        }
    }

    /**
     * perform validation and sign user up
     */
    private void validateAndSignUp() {
        String firstNameText = mSignupFirstNameField.getText().toString();
        String emailText = mSignupEmailField.getText().toString();
        String password = mSignupPasswordField.getText().toString();
        String confirmPasswordText = mSignupConfirmPasswordField.getText().toString();
        String zipText = mSignupZipField.getText().toString();
        String yearText = mSignupBdayField.getText().toString();
        String genderText = mSignUpGender.getSelectedGender();
        boolean newsletter = mSignUpCheckBox.isChecked();

        // Checks run in order and only the first failure is reported. For example, a first name of
        // "Ann", a valid email and the password "abc12" stop at the length check, since 5 is below
        // 6, before the confirmation is compared.
        if(StringUtil.isNullOrEmpty(firstNameText)) {
            Toast.makeText(this, R.string.signup_firstname_error, Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isNullOrEmpty(emailText) || !validEmail(emailText)) {
            Toast.makeText(this, R.string.signup_email_error, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6) {
            Toast.makeText(this, R.string.signup_password_errror_size, Toast.LENGTH_SHORT).show();
        } else if (!password.equals(confirmPasswordText)) {
            Toast.makeText(this, R.string.signup_password_errror, Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isNullOrEmpty(zipText) || zipText.length() < 5) {
            // Reached for an empty zip or one shorter than five characters. Longer values pass,
            // and the characters themselves are not checked here.
            Toast.makeText(this, R.string.signup_zip_error, Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isNotNullOrEmpty(yearText) && !yearText.startsWith("19") && !yearText.startsWith("20")) {
            // The birth year is optional: empty passes, and a non-empty value is judged only by
            // its prefix. "1985" and "2003" pass, while "85" or "1899" reach this toast.
            Toast.makeText(this, R.string.signup_year_error, Toast.LENGTH_SHORT).show();
        } else {
            // Same order as login: the dialog is shown first, then at most one sign-up task runs.
            progressDialog = new CustomLoadingDialog(this, getString(R.string.signing_you_up));
            progressDialog.show();
            if(signUpAsyncTask == null) { //Makes sure the sign up does not run concurrently
                // Gender is passed as the selector returns it, unchecked, and the newsletter flag
                // comes from the checkbox.
                signUpAsyncTask = new SignUpAsyncTask(emailText, password, firstNameText, zipText, yearText, genderText, newsletter);
                signUpAsyncTask.executeTask();
            }
        }
    }

    private boolean validEmail(String email) {
        // Uses Android's built-in email pattern and requires the whole string to match, not just
        // part of it.
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(email).matches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up from the login form returns to the sign-up form rather than leaving; from sign-up it
        // acts as back. Every item, home included, is then passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                if(isLogin) {
                    mLoginView.setVisibility(View.GONE);
                    mSignUpView.setVisibility(View.VISIBLE);
                    isLogin = false;
                    setUpActionBar();
                } else {
                    onBackPressed();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses any dialog still showing when the screen stops, for example after
        // loginComplete finishes the activity while sign-up's dialog is up.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Holds the credentials captured when submit was pressed. exceptionalLabor sets success or an
     * error message id, and onPostSuccess acts on them.
     */
    private class LoginAsyncTask extends SimpleAsyncTask {
        private String email;
        private String password;
        private int errorMessageId;
        private boolean success = false;

        private LoginAsyncTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected void onPostSuccess() {
            // On success the last update time is reset to 0 and a sync runs first. The dialog is
            // dismissed and loginComplete runs only in the sync's callback, while the report below
            // starts right away without waiting for the sync.
            if (success) {
                // reset the last update time
                dataStore.setLastUpdateTime(0L);

                // sync, then finish the login
                performSyncTask(true, new Runnable() {

                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }

                        // log user in
                        loginComplete(false);
                    }
                });
                reportLoginToAffTrack();
            } else {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                //Notify the login failed
                Toast.makeText(getActivity(), errorMessageId, Toast.LENGTH_SHORT).show();
            }

            // Cleared in both branches so a later submit can start a new login.
            loginAsyncTask = null;
        }

        @Override
        public void exceptionalLabor() throws Exception {
            try {
                // Any current session is ended before logging in with the new credentials.
                userManager.logout();
                userManager.login(email, password);
                success = true;
            } catch (Exception e) {
                String message = e.getMessage();
                // The message is checked before the exception type, so a SavingsParseException
                // carrying one of these texts shows the credentials error. An exception matching
                // neither case is rethrown and sets no message id.
                if (message != null && (message.contains("invalid login credentials") || message.contains("Invalid username/password"))){
                    errorMessageId = R.string.login_credentials;
                } else if(e instanceof SavingsParseException) {
                    errorMessageId = R.string.connectivity_error;
                } else {
                    throw e;
                }
                success = false;
            }
        }
    }

    /**
     * Works like LoginAsyncTask, but signs up with all the form values and goes straight to
     * loginComplete without a sync.
     */
    private class SignUpAsyncTask extends SimpleAsyncTask {
        private String email;
        private String password;
        private String name;
        private String zip;
        private String birthYear;
        private String gender;
        private boolean newsLetter;
        private int errorMessageId;
        private boolean success = false;

        private SignUpAsyncTask(String email, String password, String name, String zip, String birthYear,
                                String gender, boolean newsLetter) {
            this.email = email;
            this.password = password;
            this.name = name;
            this.zip = zip;
            this.birthYear = birthYear;
            this.gender = gender;
            this.newsLetter = newsLetter;
        }

        @Override
        protected void onPostSuccess() {
            // On success the dialog is not dismissed here. It stays up until onStop runs after
            // loginComplete finishes the activity.
            if (success) {
                // reset the last update time
                dataStore.setLastUpdateTime(0L);
                loginComplete(true);
            } else {
                //Notify the sign up failed
                Toast.makeText(getActivity(), errorMessageId, Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            signUpAsyncTask = null;
        }

        @Override
        public void exceptionalLabor() throws Exception {
            try {
                userManager.logout();
                userManager.signup(email, password, name, zip, birthYear, gender, newsLetter);
                success = true;
            } catch (Exception e) {
                // The message is checked for emptiness first so contains is never called on null.
                // Any of these three texts means the account cannot be created and shows the
                // sign-up error.
                if (StringUtil.isNotNullOrEmpty(e.getMessage()) &&(  e.getMessage().contains("already taken")
                        || e.getMessage().contains("Cannot sign up a user")
                        || e.getMessage().contains("Account already exists for this username")
                )) {
                    errorMessageId = R.string.signup_error;
                } else if(e instanceof SavingsParseException){
                    errorMessageId = R.string.connectivity_error;
                } else {
                    throw e;
                }
                success = false;
            }
        }
    }

    /**
     * Calls userManager.reportAffTrack. It is started after a successful login, and the login does
     * not depend on its result.
     */
    private class AffTrackReportAsyncTask extends SimpleAsyncTask {

        @Override
        protected void onPostSuccess() {
            // nothing to do here.
        }

        @Override
        public void exceptionalLabor() throws Exception {
            userManager.reportAffTrack();
        }
    }
}
