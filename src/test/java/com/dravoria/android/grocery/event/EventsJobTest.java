package com.dravoria.android.grocery.event;

import android.app.Activity;
import android.content.Intent;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.deal.activity.DealDetailActivity;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.user.UserManager;
import com.google.inject.Injector;
import com.parse.ParseInstallation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J42: a deal's detail screen sends its screen view to the analytics tracker; adding the deal to
 * the list posts an AddToList event to the stand-in; leaving the app writes the installation info.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsJobTest {

    @Test
    public void detailScreenSendsItsScreenViewAddToListEventAndInstallationInfo() throws Exception {
        Injector injector = RoboGuice.getOrCreateBaseApplicationInjector(RuntimeEnvironment.getApplication());
        for (Store store : injector.getInstance(StoreManager.class).lookupStoresByLocation(39.9612, -82.9988)) {
            if (store.getChainRegionId() == 201L) {
                // As AddStoreActivity's list saves a store.
                store.setId(0);
                injector.getInstance(UserManager.class).addMyStore(store);
            }
        }
        final int before = addToListEvents("5022");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class).putExtra(DealDetailActivity.EXTRA_DEAL_ID, 5022L);
        ActivityController<DealDetailActivity> controller = Robolectric.buildActivity(DealDetailActivity.class, intent).setup();
        final Activity detail = controller.get();
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.visibleTexts(detail).contains("Coffee Pods, 12 ct");
            }
        });
        assertTrue(analyticsHit("screen=Sale Details"));

        detail.findViewById(R.id.deal_detail_add_button).findViewById(R.id.add_button).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return addToListEvents("5022") > before;
            }
        });

        // Away for longer than the app's 10 s transition time counts as going to the background.
        controller.pause().stop();
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "5022".equals(ParseInstallation.getCurrentInstallation().getString("shoppingList"));
            }
        });
        assertEquals("201", ParseInstallation.getCurrentInstallation().getString("chainRegions"));
    }

    private static int addToListEvents(String dealId) throws Exception {
        JSONArray events = new JSONArray(AppDriver.stub("/stub/events"));
        int count = 0;
        for (int i = 0; i < events.length(); i++) {
            JSONObject body = events.getJSONObject(i).getJSONObject("body");
            if ("AddToList".equals(body.optString("event")) && dealId.equals(body.optString("dealId"))) {
                count++;
            }
        }
        return count;
    }

    private static boolean analyticsHit(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            if (item.msg.startsWith("hit ") && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
