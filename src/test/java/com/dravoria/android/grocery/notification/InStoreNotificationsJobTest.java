package com.dravoria.android.grocery.notification;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.activity.LocalNotificationReceiverActivity;
import com.dravoria.android.grocery.base.logging.DevConsoleManager;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.store.activity.AddStoreActivity;
import com.inmarket.m2m.M2MBeaconMonitor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J41 in-store notifications through the beacon stand-in: location monitoring starts on the
 * permission grant, the saved stores' chains are registered, a matching opportunity is checked
 * into, and a notification's link opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class InStoreNotificationsJobTest {

    private static final String STARTED = "InMarket: Started";

    @Test
    public void grantStartsMonitoringSavedChainIsCheckedIntoAndLinkOpensSales() throws Exception {
        AppDriver.saveStores(101); // chain FreshMart
        AddStoreActivity addStore = AppDriver.start(AddStoreActivity.class);
        AppDriver.settle(100);
        assertFalse(devConsole().contains(STARTED));

        answerPermission(addStore, PackageManager.PERMISSION_GRANTED);
        assertTrue(devConsole().contains(STARTED));

        AppDriver.start(SalesActivity.class);
        AppDriver.settle(100);
        String other = UUID.randomUUID().toString();
        String match = UUID.randomUUID().toString();
        List<String> before = M2MBeaconMonitor.getCheckedInPlaceIds();
        // As the beacon service answers getAvailableOpps: the first location of a registered chain
        // (compared ignoring case) is checked into, one of no saved chain is not.
        M2MBeaconMonitor.getListener().onAvailableOpps(new JSONObject("{\"data\":{\"locations\":["
                + "{\"place_id\":\"" + other + "\",\"chain_name\":\"Northwoods Market\"},"
                + "{\"place_id\":\"" + match + "\",\"chain_name\":\"freshmart\"}]}}"));
        List<String> after = M2MBeaconMonitor.getCheckedInPlaceIds();
        assertEquals(Arrays.asList(match), after.subList(before.size(), after.size()));

        // The notification's tap opens the receiver with its link, which opens the linked screen.
        Uri link = Uri.parse(AppDriver.deepLinkScheme() + "://sales/?chainRegionId=101");
        Activity receiver = AppDriver.start(LocalNotificationReceiverActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalNotificationReceiverActivity.class).setData(link));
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

    private static String devConsole() {
        return AppDriver.instance(DevConsoleManager.class).getDevConsoleMessages();
    }
}
