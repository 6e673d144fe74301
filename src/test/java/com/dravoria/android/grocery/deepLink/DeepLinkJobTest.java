package com.dravoria.android.grocery.deepLink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.activity.DeepLinkReceiverActivity;
import com.dravoria.android.grocery.activity.FavoritesSettingsActivity;
import com.dravoria.android.grocery.activity.SettingsActivity;
import com.dravoria.android.grocery.activity.StartupActivity;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.deal.activity.DealDetailActivity;
import com.dravoria.android.grocery.deal.activity.DealSearchResultActivity;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.deal.activity.ShoppingListActivity;
import com.dravoria.android.grocery.store.activity.StoreNotificationsSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links the manifest routes to DeepLinkReceiverActivity open the screen DefaultDeepLinkManager
 * maps their path to, with its extras; unknown paths and users without stores go to the start, and
 * a link with an id that isn't a number opens nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DeepLinkJobTest {

    @Test
    public void eachMappedPathOpensItsScreenWithItsExtras() {
        AppDriver.saveStores(101);
        // Each row: path, the started stack (parents, then the screen), extras (key, value...),
        // and the deal filter written or the screen the opened one goes on to.
        Object[][] links = {
            {"sales/?chainRegionId=101&dealListId=1001", stack(SalesActivity.class), extras("chainRegionId", 101L, "dealListId", 1001L), null},
            {"sales/faves/", stack(SalesActivity.class), extras(), "FAV"},
            {"sales/all/", stack(SalesActivity.class), extras(), "ALL"},
            {"sales/best/", stack(SalesActivity.class), extras(), "TOP"},
            {"sales/detail/?dealId=5001&chainRegionId=101", stack(SalesActivity.class), extras("dealId", 5001L, "chainRegionId", 101L), DealDetailActivity.class},
            {"search/?q=milk", stack(SalesActivity.class, DealSearchResultActivity.class), extras("query", "milk", "source", "Deeplink"), null},
            {"shopping-list/", stack(ShoppingListActivity.class), extras(), null},
            {"settings/", stack(SettingsActivity.class), extras(), null},
            {"settings/edit-stores/?source=push", stack(SettingsActivity.class, StoreNotificationsSettingsActivity.class), extras("source", "notification"), null},
            {"settings/manage-favorites/", stack(SettingsActivity.class, SettingsActivity.class), extras(), FavoritesSettingsActivity.class},
            // The share path carries the scheme's name.
            {"settings/share-" + AppDriver.deepLinkScheme() + "/", stack(SettingsActivity.class), extras("fromNotification", true), null},
        };
        DataStore dataStore = AppDriver.instance(DataStore.class);
        for (Object[] link : links) {
            String path = (String) link[0];
            List<Intent> started = follow(path);
            assertEquals(path, link[1], names(started));
            Intent screen = started.get(started.size() - 1);
            Object[] extras = (Object[]) link[2];
            for (int i = 0; i < extras.length; i += 2) {
                assertEquals(path + " " + extras[i], extras[i + 1], screen.getExtras() == null ? null : screen.getExtras().get((String) extras[i]));
            }
            Activity opened = AppDriver.open(screen);
            assertFalse(path, opened.isFinishing());
            if (link[3] instanceof String) {
                assertEquals(path, link[3], dataStore.getDealFilter());
            } else if (link[3] != null) {
                assertTrue(path, ((Class<?>) link[3]).isInstance(AppDriver.next()));
            }
        }
    }

    @Test
    public void unknownPathsAndUsersWithoutStoresGoToTheStartAndBadIdsOpenNothing() {
        // Without saved stores the link is dropped for the start screen.
        List<Intent> started = follow("sales/");
        assertEquals(stack(StartupActivity.class), names(started));

        AppDriver.saveStores(101);
        // A path missing its closing slash is not one of the mapped paths.
        for (String path : Arrays.asList("sales", "coupons/")) {
            started = follow(path);
            assertEquals(path, stack(StartupActivity.class), names(started));
            assertEquals(Intent.ACTION_MAIN, started.get(0).getAction());
        }
        AppDriver.open(started.get(0));
        assertTrue(AppDriver.next() instanceof SalesActivity);

        // An id that isn't a number opens nothing.
        assertEquals(stack(), names(follow("sales/detail/?dealId=abc")));
    }

    /** Opens the link as the system does (the activity the manifest resolves it to); returns the screens started. */
    private static List<Intent> follow(String path) {
        Context app = RuntimeEnvironment.getApplication();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // Android replaces the intents of a matching pending intent (FLAG_UPDATE_CURRENT); the shadow
        // keeps the old ones and merges extras, so each link starts with none.
        ShadowPendingIntent.reset();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(AppDriver.deepLinkScheme() + "://" + path));
        ResolveInfo receiver = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(DeepLinkReceiverActivity.class.getName(), receiver.activityInfo.name);
        Activity activity = AppDriver.start(DeepLinkReceiverActivity.class, view);
        assertTrue(activity.isFinishing());
        // The shadow hands back the latest started first.
        List<Intent> started = new ArrayList<Intent>();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(0, next);
        }
        return started;
    }

    private static List<String> stack(Class<?>... screens) {
        List<String> names = new ArrayList<String>();
        for (Class<?> screen : screens) {
            names.add(screen.getName());
        }
        return names;
    }

    private static List<String> names(List<Intent> intents) {
        List<String> names = new ArrayList<String>();
        for (Intent intent : intents) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private static Object[] extras(Object... keysAndValues) {
        return keysAndValues;
    }
}
