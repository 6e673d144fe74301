/*
 * Opens Help, taps the feedback row by its visible text, and fills in the dialog that appears. The
 * dialog is taken as the latest one shown, so the tap must come first. A send with only an email
 * address is refused with a toast and the dialog stays open. With a message it closes, and a mail
 * ending in "-feedback.eml" that holds both the message and the address appears in AppDriver's
 * outbox.
 */
package com.dravoria.android.grocery.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Help's Feedback row opens the feedback dialog; an empty message is refused, a written one
 * is mailed through the stand-in to its outbox.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobTest {

    @Test
    public void feedbackFromHelpLandsInTheOutbox() throws Exception {
        Activity help = AppDriver.start(HelpActivity.class);
        AppDriver.clickText((ViewGroup) help.findViewById(R.id.settings_list), help.getString(R.string.help_feedback));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_send_feedback_email)).setText("shopper@example.com");

        // The help text is still empty here, so this send must be refused.
        dialog.findViewById(R.id.dialog_send_feedback_send).performClick();
        assertEquals(help.getString(R.string.feedback_dialog_help_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The current time makes the message unique, so outboxMail finds this mail and not one
        // already in the outbox.
        String message = "Please add more bakery deals " + System.currentTimeMillis();
        ((EditText) dialog.findViewById(R.id.dialog_send_feedback_help)).setText(message);
        dialog.findViewById(R.id.dialog_send_feedback_send).performClick();
        // Sending finishes after the click returns; the dialog closing marks it done before the
        // toast is read.
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
        assertEquals(help.getString(R.string.feedback_dialog_sent), ShadowToast.getTextOfLatestToast());

        String mail = AppDriver.outboxMail("-feedback.eml", message);
        // The mail itself is the failure message, so a null or wrong mail shows what was found.
        assertTrue(String.valueOf(mail), mail != null && mail.contains("shopper@example.com"));
    }
}
