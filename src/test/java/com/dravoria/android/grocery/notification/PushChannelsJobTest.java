/*
 * Drives store subscriptions through the app and checks the result on the server's copy of the
 * installation. Saving or removing a store, or toggling the weekly checkbox on the store
 * notification settings page, adds or drops the channel "ChainRegion-" plus the chain region id,
 * while the in-store checkbox only flips a local flag in BaseNotificationManager. Channel changes
 * reach the server asynchronously, so each one is followed by waitForChannel, which polls
 * channels() until the channel's presence matches.
 */
package com.dravoria.android.grocery.notification;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.activity.StoreNotificationsSettingsActivity;
import com.parse.ParseInstallation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Push channels of saved stores and store notification settings, as parse-server keeps them
 * on the app's installation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PushChannelsJobTest {

    @Test
    public void addingAStoreSubscribesItsChannelAndRemovingItUnsubscribes() throws Exception {
        // The first returned store is kept so the same object can be handed to removeMyStore
        // below.
        Store store = AppDriver.saveStores(301).get(0);
        waitForChannel("ChainRegion-301", true);

        AppDriver.userManager().removeMyStore(store);
        waitForChannel("ChainRegion-301", false);
    }

    @Test
    public void weeklyCheckboxTogglesTheChannelAndInStoreCheckboxTheLocalFlag() throws Exception {
        AppDriver.saveStores(201);
        waitForChannel("ChainRegion-201", true);
        BaseNotificationManager notifications = AppDriver.instance(BaseNotificationManager.class);

        Activity page = AppDriver.start(StoreNotificationsSettingsActivity.class);
        View weekly = checkbox(page, R.id.my_store_weekly_checkbox);
        View inStore = checkbox(page, R.id.my_store_in_store_checkbox);
        // Unchecking weekly drops the channel on the server, and the local subscription state must
        // agree once that has happened.
        weekly.performClick();
        waitForChannel("ChainRegion-201", false);
        assertFalse(notifications.isUserSubscribedToPush(201));
        // Pending UI work is settled between the two clicks so the second click starts from the
        // state the first one left.
        AppDriver.settle(0);
        weekly.performClick();
        waitForChannel("ChainRegion-201", true);
        assertTrue(notifications.isUserSubscribedToPush(201));

        // A newly saved store starts with in-store notifications on; turning them off leaves the
        // push channel subscribed.
        assertTrue(notifications.isUserSubscribedToInStore(201));
        inStore.performClick();
        assertFalse(notifications.isUserSubscribedToInStore(201));
        assertTrue(channels().contains("ChainRegion-201"));
    }

    /** Waits until the installation on parse-server has (or lacks) the channel. */
    private static void waitForChannel(final String channel, final boolean subscribed) {
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Comparing presence with the wanted state lets one wait serve both subscribing
                // and unsubscribing.
                return channels().contains(channel) == subscribed;
            }
        });
    }

    /** The channels of the app's installation, read from parse-server with the master key. */
    private static List<String> channels() throws Exception {
        List<String> channels = new ArrayList<String>();
        String id = ParseInstallation.getCurrentInstallation().getObjectId();
        // Without an object id the installation has not been saved on the server, so an empty list
        // is returned instead of requesting a path with no id.
        if (id == null) {
            return channels;
        }
        JSONArray list = new JSONObject(AppDriver.parseServer("/installations/" + id)).optJSONArray("channels");
        // optJSONArray gives null when the installation has no channels field; the null check in
        // the loop condition turns that into an empty list.
        for (int i = 0; list != null && i < list.length(); i++) {
            channels.add(list.getString(i));
        }
        return channels;
    }

    /** The tappable box of the first store row's checkbox. */
    private static View checkbox(Activity page, int id) {
        // Settles first so the list has its rows; index 0 is the first store row, and the tappable
        // box sits inside the container found by id.
        AppDriver.settle(0);
        ListView list = (ListView) page.findViewById(R.id.my_store_page_list);
        return list.getChildAt(0).findViewById(id).findViewById(R.id.checkbox_view_checkbox);
    }
}
