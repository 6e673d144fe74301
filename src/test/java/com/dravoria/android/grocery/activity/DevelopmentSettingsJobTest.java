package com.dravoria.android.grocery.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.Signature;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.config.Config;
import com.dravoria.android.grocery.preferences.favorites.FavoriteManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Developer settings, reached from the settings row that only development builds and developer
 * users get: reset app, sync and the test notification, against the backend stand-in and Parse.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2000dp")
public class DevelopmentSettingsJobTest {

    /**
     * Runs after each test, so a signed-in Parse user and a running upload session from one test
     * cannot leak into the next.
     */
    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    @Test
    public void developmentBuildResetsTheAppToAFreshStartOnlyWhenConfirmed() throws Exception {
        Field mode = Config.class.getDeclaredField("environmentMode");
        mode.setAccessible(true);
        // Sets the private mode field on the app's own Config instance, the one the settings
        // screen reads, so the developer row appears without a developer user.
        mode.set(AppDriver.instance(Config.class), Config.EnvironmentMode.DEVELOPMENT);
        AppDriver.saveStores(101);
        AppDriver.addToShoppingList(5001); // milk

        Activity dev = openDeveloperSettings();
        // Answering "No" keeps everything.
        dev.findViewById(R.id.reset_app_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppDriver.settle(300);
        assertTrue(AppDriver.userManager().hasStores());
        assertFalse(dev.isFinishing());

        dev.findViewById(R.id.reset_app_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Zero means one idle of the main looper with no waiting, enough for the confirmation to
        // show its progress dialog before the restart finishes.
        AppDriver.settle(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // next() waits up to 20 s for the started screen and brings it up; by then the reset
        // screen is finishing and its progress dialog is gone.
        assertTrue(AppDriver.next() instanceof StartupActivity);
        assertTrue(dev.isFinishing());
        assertFalse(progress.isShowing());
        assertFalse(AppDriver.userManager().hasStores());
        assertTrue(AppDriver.userManager().getShoppingListDealItems().isEmpty());
        // A fresh start: with no stores the start screen leads to sign-up.
        assertTrue(AppDriver.next() instanceof LoginOrSignupActivity);
    }

    @Test
    public void developerUserSyncsAndPostsATestNotification() throws Exception {
        // An account flagged as developer on Parse, signed in through the app.
        String email = "dev-" + UUID.randomUUID() + "@example.com";
        // Creates the account straight through Parse's REST users endpoint with the client key,
        // which lets the test set the developer flag that the app itself would not set.
        post("http://127.0.0.1:8080/parse/users", "{\"username\":\"" + email + "\",\"password\":\"secret1\",\"email\":\""
                + email + "\",\"isDev\":true}", "X-Parse-Application-Id", "grocery-app-id", "X-Parse-Client-Key", "grocery-client-key");
        AppDriver.saveStores(101);
        // Signing in through UserManager, after a store is saved, gives the app a signed-in user
        // id for the preference rows.
        AppDriver.userManager().login(email, "secret1");
        final String userId = AppDriver.userManager().getUser().getUserId();

        Activity dev = openDeveloperSettings();
        dev.findViewById(R.id.dev_settings_about_additional_title).performClick();
        AppDriver.settle(50);

        // Once this device's changes are up, another device of the user adds favorite 2.
        final DataStore dataStore = AppDriver.instance(DataStore.class);
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return dataStore.getGlobalSyncState();
            }
        });
        post("http://127.0.0.1:8080/api/v1/preferences", "[{\"userId\":\"" + userId + "\",\"namespace\":\"GlobalPreferences\",\"objectId\":\"1\",\"version\":1,"
                + "\"properties\":{\"chainRegionIds\":\"101\",\"favoriteIds\":\"2\",\"shoppingListDealIds\":\"\",\"shoppingListCustomIds\":\"\"}}]");
        final FavoriteManager favoriteManager = AppDriver.instance(FavoriteManager.class);
        // Proves favorite 2 is not there yet, so the wait below can only pass because of the sync
        // that this button starts.
        assertFalse(favoriteManager.getUserFavoriteIds().contains(2L));
        dev.findViewById(R.id.start_sync_button).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return favoriteManager.getUserFavoriteIds().contains(2L);
            }
        });

        NotificationManager notifications = (NotificationManager) dev.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications may already exist, so the count is taken first and the new one is
        // read at index before.
        int before = shadowOf(notifications).getAllNotifications().size();
        dev.findViewById(R.id.show_notification).performClick();
        AppDriver.settle(50);
        assertEquals(before + 1, shadowOf(notifications).getAllNotifications().size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(before);
        // The PendingIntent's saved intent is the one that would fire when a person taps the
        // notification.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(PushNotificationReceiverActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("sales/", tap.getData().getHost() + tap.getData().getPath());
    }

    /** The settings screen's developer row, tapped. */
    private static Activity openDeveloperSettings() {
        // A device lists its features and an installed package is signed; Robolectric's have
        // neither unless given them.
        Context app = RuntimeEnvironment.getApplication();
        FeatureInfo wifi = new FeatureInfo();
        wifi.name = "android.hardware.wifi";
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(wifi);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(new byte[] {1, 2, 3})};
        // The settings screen is started only after the package manager changes, so what it reads
        // while starting already includes them.
        Activity settings = AppDriver.start(SettingsActivity.class);
        ListView list = (ListView) settings.findViewById(R.id.settings_list);
        // getChildCount counts only rows that have been laid out; the class's h2000dp qualifier
        // gives a screen tall enough for the developer row to be among them.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.menu_row_title);
            if ("Developer Settings".equals(title.getText().toString())) {
                list.getChildAt(i).performClick();
                Activity dev = AppDriver.next();
                assertTrue(dev instanceof DevelopmentSettingsActivity);
                return dev;
            }
        }
        // Reached when no laid-out row has that title, that is, when the settings screen does not
        // offer the developer row.
        throw new AssertionError("no developer row");
    }

    /** A JSON POST to the stand-in, as a client other than this app sends it. */
    private static void post(String url, String json, String... headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        for (int i = 0; i < headers.length; i += 2) {
            connection.setRequestProperty(headers[i], headers[i + 1]);
        }
        OutputStream out = connection.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        // Asking for the response code sends the request; any status of 300 or above fails the
        // test here.
        assertTrue(connection.getResponseCode() < 300);
        connection.getInputStream().close();
    }
}
