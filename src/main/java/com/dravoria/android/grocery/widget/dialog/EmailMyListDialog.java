/*
 * Asks for an email address and sends the user's shopping list to it. The field is pre-filled with
 * the current user's email when there is one. The keyboard's Done or Enter key and the Send button
 * both lead to onSend. onSend validates the address, starts SendEmailAsyncTask and dismisses the
 * dialog at once. The outcome is shown later as a toast on the owning activity.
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
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.user.UserManager;

import java.util.regex.Pattern;

public class EmailMyListDialog extends RoboDialog {
    @Inject
    private EventManager eventManager;

    @Inject
    private UserManager userManager;

    /**
     * Kept separately because the toasts and the keyboard service are reached through the
     * activity, which outlives this dialog.
     */
    private Activity activity;
    private EditText emailField;

    public EmailMyListDialog(Activity _activity) {
        super(_activity, R.style.FullHeightDialog);
        activity = _activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View v = getLayoutInflater().inflate(R.layout.dialog_send_email, null);

        emailField = ButterKnife.findById(v, R.id.dialog_send_email_email);

        // Reads the email through userManager.getUser() without checking whether anyone is logged
        // in first.
        String email = getUserEmail();
        // An empty or null email leaves the field blank for the user to type into.
        if(StringUtil.isNotNullOrEmpty(email)) {
            emailField.setText(email);
        }

        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Software keyboards report IME_ACTION_DONE, while hardware keyboards send an
                // Enter key event with no action. The null check is needed because keyEvent is
                // null for IME actions.
                if(actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    onSend();
                    return true;
                }
                return false;
            }
        });

        Button send = ButterKnife.findById(v, R.id.dialog_send_email_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSend();
            }
        });

        Button cancel = ButterKnife.findById(v, R.id.dialog_send_email_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before dismiss, so it does not stay open over the
                // activity once the dialog is gone.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);

                dismiss();
            }
        });

        setContentView(v);

        super.onCreate(savedInstanceState);
    }

    /**
     * Builds no request unless the address passes both the empty check and the pattern match. For
     * example, "bob@" fails the pattern and only shows the error toast, leaving the dialog open
     * for correction.
     */
    private void onSend() {
        String email = emailField.getText().toString();
        if(StringUtil.isNullOrEmpty(email) || !validEmail(email)) {
            Toast.makeText(activity, R.string.my_list_email_dialog_error, Toast.LENGTH_SHORT).show();
        } else {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(emailField.getWindowToken(), 0);

            // The task is started and the dialog dismissed straight away without waiting. That is
            // why the result toasts in the task use the activity rather than this dialog.
            SendEmailAsyncTask task = new SendEmailAsyncTask(email);
            task.executeTask();

            dismiss();
        }
    }

    /**
     * Matches the whole text against Android's built-in email pattern, so trailing spaces or extra
     * text make it fail.
     */
    private boolean validEmail(String text) {
        Pattern pattern = Patterns.EMAIL_ADDRESS;
        return pattern.matcher(text).matches();
    }

    private String getUserEmail() {
        return userManager.getUser().getEmail();
    }

    /**
     * Null until onCreate has run, because the field is only looked up when the layout is
     * inflated.
     */
    public EditText getEmailField() {
        return emailField;
    }

    /**
     * Carries the address into the send call and reports the result. exceptionalLabor stores the
     * manager's boolean in success, and onPostSuccess picks the toast from it.
     */
    private class SendEmailAsyncTask extends BaseAsyncTask {
        private boolean success;
        private String email;

        private SendEmailAsyncTask(String _email) {
            email = _email;
        }
        @Override
        protected void onPostSuccess() {
            if(success) {
                Toast.makeText(activity, R.string.my_list_email_dialog_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.my_list_email_dialog_cannot_send, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void exceptionalLabor() throws Exception {
            // The app's display name is passed along with the address.
            success = userManager.sendShoppingListEmail(activity.getResources().getString(R.string.app_name), email);
        }

        @Override
        protected Activity getActivity() {
            return activity;
        }
    }
}
