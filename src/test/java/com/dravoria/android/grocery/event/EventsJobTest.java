/*
 * Drives a deal detail screen for one saved chain region through its lifecycle and checks three
 * traces it leaves: an analytics hit read back from the log, a rise in AppDriver's AddToList count
 * for deal 5022, and fields on the current Parse installation. Each result arrives after the call
 * that triggers it returns, so each check polls with AppDriver.waitUntil. The steps must run in
 * this order, since the installation fields are only written once the screen has been stopped.
 */
package com.dravoria.android.grocery.event;

import android.app.Activity;
import android.content.Intent;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.deal.activity.DealDetailActivity;
import com.parse.ParseInstallation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A deal's detail screen sends its screen view to the analytics tracker; adding the deal to
 * the list posts an AddToList event to the stand-in; leaving the app writes the installation info.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsJobTest {

    @Test
    public void detailScreenSendsItsScreenViewAddToListEventAndInstallationInfo() throws Exception {
        AppDriver.saveStores(201);
        // Counts the AddToList events already recorded for deal 5022, so the later wait looks for
        // a new one rather than any earlier one.
        final int before = AppDriver.receivedEvents("AddToList", 5022L);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class).putExtra(DealDetailActivity.EXTRA_DEAL_ID, 5022L);
        ActivityController<DealDetailActivity> controller = Robolectric.buildActivity(DealDetailActivity.class, intent).setup();
        final Activity detail = controller.get();
        // The deal's title showing means its data has loaded; only then is the screen view
        // expected in the log.
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.visibleTexts(detail).contains("Coffee Pods, 12 ct");
            }
        });
        assertTrue(analyticsHit("screen=Sale Details"));

        // The tap goes to the add_button view nested inside the deal_detail_add_button container.
        detail.findViewById(R.id.deal_detail_add_button).findViewById(R.id.add_button).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.receivedEvents("AddToList", 5022L) > before;
            }
        });

        // Away for longer than the app's 10 s transition time counts as going to the background.
        controller.pause().stop();
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The deal id is stored as the string "5022" under shoppingList, and chainRegions
                // holds "201", the region given to saveStores.
                return "5022".equals(ParseInstallation.getCurrentInstallation().getString("shoppingList"));
            }
        });
        assertEquals("201", ParseInstallation.getCurrentInstallation().getString("chainRegions"));
    }

    /**
     * True if any line under the GoogleAnalytics log tag starts with "hit " and contains the text,
     * e.g. "screen=Sale Details"; false if no line matches.
     */
    private static boolean analyticsHit(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            if (item.msg.startsWith("hit ") && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
