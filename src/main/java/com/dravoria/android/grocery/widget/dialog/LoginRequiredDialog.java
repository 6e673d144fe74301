/*
 * Tells the user that login is required and offers a way to the login screen. The title and
 * message come from the resource ids passed in. The right button starts LoginOrSignupActivity and
 * the left button dismisses the dialog.
 */
package com.dravoria.android.grocery.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.LoginOrSignupActivity;
import com.dravoria.android.grocery.event.EventManager;

public class LoginRequiredDialog extends SimpleCustomDialog {
    @Inject
    protected EventManager eventManager;

    public LoginRequiredDialog(final Context context, int titleId, int messageId) {
        super(context, titleId, messageId);
        setTitle(context.getString(titleId));
        setMessage(context.getString(messageId));
        // Starting the login activity happens through the context passed in. This listener itself
        // does not dismiss the dialog.
        setRightButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Send user to the login screen
                Intent toScreen = new Intent(context, LoginOrSignupActivity.class);
                context.startActivity(toScreen);
            }
        });
        setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The right button's label is taken from the register string used by the email screens.
        setRightButtonLabel(context.getString(R.string.my_list_email_denied_register));
        setLeftButtonLabel(context.getString(R.string.cancel));
    }
}
