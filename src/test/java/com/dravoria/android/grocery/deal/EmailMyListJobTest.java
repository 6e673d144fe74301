/*
 * Each test opens ShoppingListActivity, clicks its email menu item, and then checks the toasts,
 * dialogs and started activities that follow. A sent list is then looked up in the outbox by file
 * suffix and "To:" header. Every user is a fresh sign-up with a random address, and
 * AppDriver.endProcess runs after each test.
 */
package com.dravoria.android.grocery.deal;

import android.app.Dialog;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.LoginOrSignupActivity;
import com.dravoria.android.grocery.deal.activity.ShoppingListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shopping list's "email" menu sends a logged-in user's list to the outbox of the backend
 * stand-in; without a login it asks for one, and an empty list is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailMyListJobTest {

    @After
    public void endProcess() {
        // Runs after every test, whether it passed or failed.
        AppDriver.endProcess();
    }

    @Test
    public void loggedInListIsMailedToTheTypedAddress() throws Exception {
        final String email = signUp();
        AppDriver.saveStores(201);
        // The first deal added from deal 5019 is kept, so the mail can be checked for its item
        // text.
        Deal deal = AppDriver.addToShoppingList(5019).get(0);
        AppDriver.userManager().addToShoppingList("Paper towels");

        ShoppingListActivity screen = AppDriver.start(ShoppingListActivity.class);
        shadowOf(screen).clickMenuItem(R.id.email);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView field = (TextView) dialog.findViewById(R.id.dialog_send_email_email);
        // The field is prefilled with the signed-up user's address before anything is typed.
        assertEquals(email, field.getText().toString());

        field.setText("not an address");
        dialog.findViewById(R.id.dialog_send_email_send).performClick();
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        // After the bad address, the dialog is still showing, so the user can correct the field
        // and send again.
        assertTrue(dialog.isShowing());

        // A random recipient means outboxMail can only match the mail this run sent.
        final String to = "to-" + UUID.randomUUID() + "@example.com";
        field.setText(to);
        dialog.findViewById(R.id.dialog_send_email_send).performClick();
        // Sending finishes after the click returns, so the test polls for the success toast
        // instead of checking it once.
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Your list was sent.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        String mail = AppDriver.outboxMail("-shopping-list.eml", "To: " + to + "\n");
        assertNotNull("no mail to " + to, mail);
        assertTrue(mail, mail.contains("Subject: Your shopping list from Grocery Deals"));
        assertTrue(mail, mail.contains(deal.getItem()));
        // The free-text item appears in the mail body as a line starting with two spaces and a
        // dash.
        assertTrue(mail, mail.contains("  - Paper towels"));
        // The user was created by this test, so exactly one sent email is expected.
        assertEquals(1, AppDriver.userManager().getEmailsSentCount());
    }

    @Test
    public void loggedOutAsksForALoginAndAnEmptyListIsRefused() {
        ShoppingListActivity screen = AppDriver.start(ShoppingListActivity.class);
        shadowOf(screen).clickMenuItem(R.id.email);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Log in or sign up to email your list.", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        // The positive button of the login prompt starts LoginOrSignupActivity, which the next
        // line checks through the started intent's component.
        prompt.findViewById(R.id.positive_button).performClick();
        assertEquals(LoginOrSignupActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        signUp();
        shadowOf(screen).clickMenuItem(R.id.email);
        assertEquals("Your list is empty.", ShadowToast.getTextOfLatestToast());
        // Comparing by identity shows that the empty-list case opened no new dialog; it only
        // showed the toast.
        assertTrue(ShadowDialog.getLatestDialog() == prompt);
    }

    /** Signs a fresh user up as LoginOrSignupActivity's sign-up task does; returns the e-mail address. */
    private static String signUp() {
        String email = "mail-" + UUID.randomUUID() + "@example.com";
        // Logging out first means the sign-up below starts without a session left from earlier.
        AppDriver.userManager().logout();
        AppDriver.userManager().signup(email, "secret1", "Mail", "43215", "", "", false);
        return email;
    }
}
