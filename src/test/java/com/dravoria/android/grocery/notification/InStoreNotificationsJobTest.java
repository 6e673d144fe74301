package com.dravoria.android.grocery.notification;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.activity.LocalNotificationReceiverActivity;
import com.dravoria.android.grocery.base.logging.DevConsoleManager;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.store.activity.AddStoreActivity;
import com.inmarket.m2m.M2MBeaconMonitor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * In-store notifications through the beacon stand-in: location monitoring starts on the
 * permission grant, the saved stores' chains are registered, a matching opportunity is checked
 * into, and an in-store message is shown once per store within the throttle; its tap opens the
 * store's sales.
 */
@RunWith(RobolectricTestRunner.class)
public class InStoreNotificationsJobTest {

    private static final String STARTED = "InMarket: Started";
    private static final String CHECKED_IN = "InMarket Opps: ";

    @Test
    public void grantStartsMonitoringSavedChainIsCheckedIntoAndInStoreMessageOpensItsSales() throws Exception {
        AppDriver.saveStores(101); // chain FreshMart
        AddStoreActivity addStore = AppDriver.start(AddStoreActivity.class);
        AppDriver.settle(100);
        assertFalse(devConsole().contains(STARTED));

        answerPermission(addStore, PackageManager.PERMISSION_GRANTED);
        assertTrue(devConsole().contains(STARTED));

        AppDriver.start(SalesActivity.class);
        AppDriver.settle(100);
        // As the beacon service answers getAvailableOpps: a location of no saved chain is not
        // checked into; the first of a registered chain (compared ignoring case) is, and logged.
        M2MBeaconMonitor.getListener().onAvailableOpps(new JSONObject("{\"data\":{\"locations\":["
                + "{\"place_id\":\"p-401\",\"chain_name\":\"Northwoods Market\"}]}}"));
        assertFalse(devConsole().contains(CHECKED_IN));
        M2MBeaconMonitor.getListener().onAvailableOpps(new JSONObject("{\"data\":{\"locations\":["
                + "{\"place_id\":\"p-401\",\"chain_name\":\"Northwoods Market\"},"
                + "{\"place_id\":\"p-101\",\"chain_name\":\"freshmart\"}]}}"));
        assertTrue(devConsole().contains(CHECKED_IN));

        // The beacon service hands over in-store messages: one for a saved store with in-store
        // notifications on is shown, once within the throttle; none for a store with them off.
        AppDriver.saveStores(201);
        AppDriver.instance(BaseNotificationManager.class).unsubscribeToStoreInStore(201);
        Notification shown = inStoreMessage("{\"chainRegionId\":\"101\",\"message\":\"FreshMart deals inside\"}");
        assertEquals("FreshMart deals inside", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNull(inStoreMessage("{\"chainRegionId\":\"101\",\"message\":\"again\"}"));
        assertNull(inStoreMessage("{\"url\":\"" + AppDriver.deepLinkScheme() + "://sales/?chainRegionId=201\",\"message\":\"ValuGrocer\"}"));

        // Its tap opens the receiver with its link, which opens that store's sales.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(LocalNotificationReceiverActivity.class.getName(), tap.getComponent().getClassName());
        Activity receiver = AppDriver.open(tap);
        assertTrue(receiver.isFinishing());
        Activity sales = AppDriver.next();
        assertTrue(sales instanceof SalesActivity);
        assertEquals(101L, sales.getIntent().getLongExtra("chainRegionId", 0));
    }

    @Test
    public void deniedPermissionStartsNoMonitoringAndRegistersNoChains() {
        AppDriver.saveStores(101);
        AddStoreActivity addStore = AppDriver.start(AddStoreActivity.class);
        answerPermission(addStore, PackageManager.PERMISSION_DENIED);
        AppDriver.start(SalesActivity.class);
        AppDriver.settle(100);
        assertFalse(devConsole().contains(STARTED));
        assertFalse(devConsole().contains("Checking into opportunities"));
    }

    /** Answers AddStoreActivity's location request as the system dialog would. */
    private static void answerPermission(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        AppDriver.settle(100);
    }

    /** Hands an in-store message to the app as the beacon service does; returns the notification posted, or null. */
    private static Notification inStoreMessage(String data) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Robolectric.buildIntentService(M2MKeepAliveService.class, new Intent(app, M2MKeepAliveService.class).putExtra("data", data))
                .create().handleIntent();
        return shadowOf(manager).getNotification(M2MKeepAliveService.NOTIFICATION_ID);
    }

    private static String devConsole() {
        return AppDriver.instance(DevConsoleManager.class).getDevConsoleMessages();
    }
}
