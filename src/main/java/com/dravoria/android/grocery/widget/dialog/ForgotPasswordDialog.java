/*
 * Asks for an email address and requests a password reset for it through UserManager. The
 * keyboard's Done or Enter key and the Send button both go to onSend. onSend validates the
 * address, starts SendEmailAsyncTask, shows the success toast and dismisses the dialog, all
 * without waiting for the request. Errors from the request are only written to the injected
 * Logger.
 */
package com.dravoria.android.grocery.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.async.BaseAsyncTask;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.robo.RoboDialog;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.user.UserManager;

import java.util.regex.Pattern;

public class ForgotPasswordDialog extends RoboDialog {
    @Inject
    private Logger log;
    @Inject
    private UserManager userManager;

    private Activity activity;
    private EditText emailField;

    public ForgotPasswordDialog(Activity _activity) {
        super(_activity, R.style.FullHeightDialog);
        activity = _activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View v = getLayoutInflater().inflate(R.layout.dialog_forgot_password, null);

        // Unlike the other email dialogs, the field is not pre-filled.
        emailField = ButterKnife.findById(v, R.id.dialog_forgot_email);

        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Done comes from software keyboards, Enter from hardware keys. keyEvent is null
                // for IME actions, hence the null check.
                if(actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onSend();
                    return true;
                }
                return false;
            }
        });

        Button send = ButterKnife.findById(v, R.id.dialog_forgot_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSend();
            }
        });

        Button cancel = ButterKnife.findById(v, R.id.dialog_forgot_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);

                dismiss();
            }
        });

        setContentView(v);

        super.onCreate(savedInstanceState);
    }

    private void onSend() {
        String email = emailField.getText().toString();
        // An empty or badly formed address shows the error toast and keeps the dialog open.
        if(StringUtil.isNullOrEmpty(email) || !validEmail(email)) {
            Toast.makeText(activity, R.string.signup_email_error, Toast.LENGTH_SHORT).show();
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);

            // The task is only started here. The toast and dismiss that follow run immediately,
            // before the reset request has finished.
            SendEmailAsyncTask task = new SendEmailAsyncTask(email);
            task.executeTask();

            Toast.makeText(activity, R.string.login_forgot_success, Toast.LENGTH_SHORT).show();

            dismiss();
        }
    }

    private boolean validEmail(String text) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(text).matches();
    }


    /**
     * Null until onCreate has looked up the view.
     */
    public EditText getEmailField() {
        return emailField;
    }

    /**
     * Wraps the reset request. exceptionalLabor catches every exception itself, so the task sees
     * no failure.
     */
    private class SendEmailAsyncTask extends BaseAsyncTask {
        private String email;

        private SendEmailAsyncTask(String _email) {
            email = _email;
        }
        /**
         * No result is reported, because the success toast was already shown in onSend.
         */
        @Override
        protected void onPostSuccess() {
        }

        @Override
        public void exceptionalLabor() throws Exception {
            try {
                userManager.forgotPassword(email);
            } catch(Exception e) {
                // The warning is tagged with the owning activity's class.
                log.w(getActivity().getClass(), "Error getting forgotten password", e);
            }
        }

        @Override
        protected Activity getActivity() {
            return activity;
        }
    }
}
