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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J38 a Parse push arriving becomes the app's notification; J39 tapping it syncs the saved stores
 * and opens the screen its link names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Test
    public void pushShowsItsNotificationAndTappingItSyncsStoresAndOpensItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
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

        // As the Parse SDK hands a push to the app.
        app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", new JSONObject().put("alert", "Weekly deals are here").put("url", link).toString()));
        AppDriver.settle(0);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushNotificationService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(PushNotificationService.class, started).create().handleIntent();

        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(PushNotificationService.NOTIFICATION_ID);
        assertEquals("Weekly deals are here", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The tap.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PushNotificationReceiverActivity.class.getName(), tap.getComponent().getClassName());
        AppDriver.open(tap);
        Activity screen = AppDriver.next();
        assertTrue(screen instanceof SalesActivity);
        assertEquals(201L, screen.getIntent().getLongExtra("chainRegionId", 0));
        assertEquals("ValuGrocer", storeManager.getSavedStore(201L).getName());
    }
}
