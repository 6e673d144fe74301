package com.dravoria.android.grocery.notification;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.activity.PushNotificationReceiverActivity;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A Parse push arriving becomes the app's notification; tapping it syncs the saved stores
 * and opens the screen its link names, or the sales screen without a link.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Test
    public void pushShowsItsNotificationAndTappingItSyncsStoresAndOpensItsLink() throws Exception {
        StoreManager storeManager = AppDriver.storeManager();
        for (Store store : storeManager.lookupStoresByLocation(39.9612, -82.9988)) {
            if (store.getChainRegionId() == 201L) {
                // Saved as AddStoreActivity's list does, but with a name the server has since changed.
                store.setId(0);
                store.setName("Old name");
                AppDriver.userManager().addMyStore(store);
            }
        }
        String link = AppDriver.deepLinkScheme() + "://sales/?chainRegionId=201";

        Intent tap = push(new JSONObject().put("alert", "Weekly deals are here").put("url", link), "Weekly deals are here");
        AppDriver.open(tap);
        Activity screen = AppDriver.next();
        assertTrue(screen instanceof SalesActivity);
        assertEquals(201L, screen.getIntent().getLongExtra("chainRegionId", 0));
        assertEquals("ValuGrocer", storeManager.getSavedStore(201L).getName());

        // A push without a link opens the sales screen.
        AppDriver.open(push(new JSONObject().put("alert", "Happy shopping"), "Happy shopping"));
        assertTrue(AppDriver.next() instanceof SalesActivity);

        // Parse's OPEN of a notification of its own is not a push to show.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", new JSONObject().put("alert", "Happy shopping").toString()));
        AppDriver.settle(0);
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Hands a push to the app as the Parse SDK does; checks its notification's text and returns its tap. */
    private static Intent push(JSONObject data, String text) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", data.toString()));
        AppDriver.settle(0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushNotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(PushNotificationService.class, started).create().handleIntent();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(PushNotificationService.NOTIFICATION_ID);
        assertEquals(text, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushNotificationReceiverActivity.class.getName(), tap.getComponent().getClassName());
        return tap;
    }
}
