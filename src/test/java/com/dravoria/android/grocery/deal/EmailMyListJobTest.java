package com.dravoria.android.grocery.deal;

import android.app.Dialog;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.LoginOrSignupActivity;
import com.dravoria.android.grocery.deal.activity.ShoppingListActivity;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.sync.RemotePreferencesManager;
import com.dravoria.android.grocery.user.UserManager;
import com.google.inject.Injector;
import com.parse.ParseUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J24: the shopping list's "email" menu sends a logged-in user's list to the outbox of the backend
 * stand-in; without a login it asks for one, and an empty list is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailMyListJobTest {

    /**
     * The process ends: its upload session stops, and Parse, which keeps its current user across
     * tests, has none.
     */
    @After
    public void endProcess() {
        injector().getInstance(RemotePreferencesManager.class).endSyncSession();
        ParseUser.logOut();
    }

    @Test
    public void loggedInListIsMailedToTheTypedAddress() throws Exception {
        final String email = signUp();
        for (Store store : storeManager().lookupStoresByLocation(39.9612, -82.9988)) {
            if (store.getChainRegionId() == 201) {
                store.setId(0);
                userManager().addMyStore(store);
            }
        }
        Deal deal = injector().getInstance(DealManager.class).getDealsById(Arrays.asList(5019L)).get(0);
        Store store = storeManager().getSavedStore(201);
        StoreDealList list = storeManager().getStoreDealList(store, deal.getDealListId());
        userManager().addToShoppingList(store, list, deal, false);
        userManager().addToShoppingList("Paper towels");

        ShoppingListActivity screen = AppDriver.start(ShoppingListActivity.class);
        shadowOf(screen).clickMenuItem(R.id.email);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView field = (TextView) dialog.findViewById(R.id.dialog_send_email_email);
        assertEquals(email, field.getText().toString());

        field.setText("not an address");
        dialog.findViewById(R.id.dialog_send_email_send).performClick();
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        final String to = "to-" + UUID.randomUUID() + "@example.com";
        field.setText(to);
        dialog.findViewById(R.id.dialog_send_email_send).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Your list was sent.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        String mail = mailTo(to);
        assertTrue(mail, mail.contains("Subject: Your shopping list from Grocery Deals"));
        assertTrue(mail, mail.contains(deal.getItem()));
        assertTrue(mail, mail.contains("  - Paper towels"));
        assertEquals(1, userManager().getEmailsSentCount());
    }

    @Test
    public void loggedOutAsksForALoginAndAnEmptyListIsRefused() {
        ShoppingListActivity screen = AppDriver.start(ShoppingListActivity.class);
        shadowOf(screen).clickMenuItem(R.id.email);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Log in or sign up to email your list.", ((TextView) prompt.findViewById(R.id.message)).getText().toString());
        prompt.findViewById(R.id.positive_button).performClick();
        assertEquals(LoginOrSignupActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        signUp();
        shadowOf(screen).clickMenuItem(R.id.email);
        assertEquals("Your list is empty.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == prompt);
    }

    /** Signs a fresh user up as LoginOrSignupActivity's sign-up task does; returns the e-mail address. */
    private static String signUp() {
        String email = "mail-" + UUID.randomUUID() + "@example.com";
        userManager().logout();
        userManager().signup(email, "secret1", "Mail", "43215", "", "", false);
        return email;
    }

    /** The shopping-list mail the stand-in wrote to its outbox for this address. */
    private static String mailTo(String to) throws Exception {
        File[] mails = new File("stubs/server/outbox").listFiles();
        for (File mail : mails) {
            String text = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8);
            if (mail.getName().endsWith("-shopping-list.eml") && text.contains("To: " + to + "\n")) {
                return text;
            }
        }
        throw new AssertionError("no mail to " + to);
    }

    private static Injector injector() {
        return RoboGuice.getOrCreateBaseApplicationInjector(RuntimeEnvironment.getApplication());
    }

    private static UserManager userManager() {
        return injector().getInstance(UserManager.class);
    }

    private static StoreManager storeManager() {
        return injector().getInstance(StoreManager.class);
    }
}
