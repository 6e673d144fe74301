/*
 * Collects a reply-to email and a help message, then submits them through FeedbackManager. The
 * dialog switches between three bodies: the form, a progress view while sending, and an error view
 * if sending fails. onSend validates the input, hides the form and its buttons, and starts
 * SendEmailAsyncTask. The task's onPostSuccess either closes the dialog with a toast or reveals
 * the error view. From the error view, the OK button passes the help text to FeedbackManager's
 * email intent instead.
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
import com.dravoria.android.grocery.base.robo.RoboDialog;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.feedback.FeedbackManager;
import com.dravoria.android.grocery.user.UserManager;

import java.util.regex.Pattern;

public class FeedbackDialog extends RoboDialog {
    @Inject
    private UserManager userManager;
    @Inject
    private FeedbackManager feedbackManager;

    private Activity activity;

    /**
     * The fields below are filled in onCreate. Each is null until then.
     */
    private EditText mEmailField;
    private EditText mHelpText;
    /**
     * Form, progress and error bodies, plus their button rows. Only onSend and the task's
     * onPostSuccess change which of them are visible.
     */
    private View mFormView;
    private View mProgressView;
    private View mErrorView;
    private View mFormButtons;
    private View mErrorButtons;

    public FeedbackDialog(Activity _activity) {
        super(_activity, R.style.FullHeightDialog);
        activity = _activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View v = getLayoutInflater().inflate(R.layout.dialog_send_feedback, null);

        mEmailField = ButterKnife.findById(v, R.id.dialog_send_feedback_email);
        mHelpText = ButterKnife.findById(v, R.id.dialog_send_feedback_help);
        mFormView = ButterKnife.findById(v, R.id.dialog_send_feedback_body_form);
        mProgressView = ButterKnife.findById(v, R.id.dialog_send_feedback_body_progress);
        mErrorView = ButterKnife.findById(v, R.id.dialog_send_feedback_body_error);
        mFormButtons = ButterKnife.findById(v, R.id.dialog_send_feedback_buttons);
        mErrorButtons = ButterKnife.findById(v, R.id.dialog_send_feedback_buttons_error);

        // Null when nobody is logged in, in which case the field stays empty.
        String email = getUserEmail();
        if(StringUtil.isNotNullOrEmpty(email)) {
            mEmailField.setText(email);
        }

        mEmailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Done from a software keyboard or Enter from a hardware one. keyEvent is null for
                // IME actions, so it is checked first.
                if(actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onSend();
                    return true;
                }
                return false;
            }
        });

        Button send = ButterKnife.findById(v, R.id.dialog_send_feedback_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSend();
            }
        });

        Button cancel = ButterKnife.findById(v, R.id.dialog_send_feedback_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEmailField.getWindowToken(), 0);

                dismiss();
            }
        });

        // This button sits in the error button row. It hands the typed help text to
        // FeedbackManager's email intent and then closes the dialog.
        Button ok = ButterKnife.findById(v, R.id.dialog_send_feedback_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedbackManager.fireSendFeedbackEmailIntent(mHelpText.getText().toString());
                dismiss();
            }
        });

        setContentView(v);

        super.onCreate(savedInstanceState);
    }

    private void onSend() {
        String email = mEmailField.getText().toString();
        String help = mHelpText.getText().toString();
        // The email is checked before the help text, so a form with both fields wrong only reports
        // the email error.
        if(StringUtil.isNullOrEmpty(email) || !validEmail(email)) {
            Toast.makeText(activity, R.string.my_list_email_dialog_error, Toast.LENGTH_SHORT).show();
        } else if(StringUtil.isNullOrEmpty(help)) {
            Toast.makeText(activity, R.string.feedback_dialog_help_empty, Toast.LENGTH_SHORT).show();
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEmailField.getWindowToken(), 0);

            // Hiding the form buttons while sending means Send cannot be pressed again until the
            // task returns.
            mFormView.setVisibility(View.GONE);
            mFormButtons.setVisibility(View.GONE);
            mProgressView.setVisibility(View.VISIBLE);

            // The dialog stays open during the send. The outcome is shown in place by
            // onPostSuccess.
            new SendEmailAsyncTask(email, help).executeTask();
        }
    }

    private boolean validEmail(String text) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(text).matches();
    }

    /**
     * Checks login first so getUser() is only called for a logged-in user.
     */
    private String getUserEmail() {
        return userManager.isLoggedIn() ? userManager.getUser().getEmail() : null;
    }

    /**
     * Carries the email and feedback text to FeedbackManager. success holds the boolean returned
     * from exceptionalLabor until onPostSuccess reads it.
     */
    private class SendEmailAsyncTask extends BaseAsyncTask {
        private boolean success;
        private String email;
        private String feedback;

        private SendEmailAsyncTask(String _email, String _feedback) {
            email = _email;
            feedback = _feedback;
        }
        @Override
        protected void onPostSuccess() {
            if(success) {
                Toast.makeText(activity, R.string.feedback_dialog_sent, Toast.LENGTH_SHORT).show();

                dismiss();
            } else {
                // On failure the progress view is swapped for the error view and its buttons. The
                // form is not restored, so the user continues from the error view.
                mProgressView.setVisibility(View.GONE);
                mErrorView.setVisibility(View.VISIBLE);
                mErrorButtons.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void exceptionalLabor() throws Exception {
            success = feedbackManager.sendFeedbackEmail(email, feedback);
        }

        @Override
        protected Activity getActivity() {
            return activity;
        }
    }
}
