package com.dravoria.android.grocery.notification;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.SettingsActivity;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.store.activity.StoreNotificationsSettingsActivity;
import com.dravoria.android.grocery.user.UserManager;
import com.google.inject.Injector;
import com.parse.ParseInstallation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J40 push channels of saved stores, J13 store notification settings and J27's channel move, as
 * parse-server keeps them on the app's installation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PushChannelsJobTest {

    @Test
    public void addingAStoreSubscribesItsChannelAndRemovingItUnsubscribes() throws Exception {
        Store store = saveStore(301);
        waitForChannel("ChainRegion-301", true);

        injector().getInstance(UserManager.class).removeMyStore(store);
        waitForChannel("ChainRegion-301", false);
    }

    @Test
    public void weeklyCheckboxTogglesTheChannelAndInStoreCheckboxTheLocalFlag() throws Exception {
        saveStore(201);
        waitForChannel("ChainRegion-201", true);
        BaseNotificationManager notifications = injector().getInstance(BaseNotificationManager.class);

        Activity page = AppDriver.start(StoreNotificationsSettingsActivity.class);
        View weekly = checkbox(page, R.id.my_store_weekly_checkbox);
        View inStore = checkbox(page, R.id.my_store_in_store_checkbox);
        weekly.performClick();
        waitForChannel("ChainRegion-201", false);
        assertFalse(notifications.isUserSubscribedToPush(201));
        AppDriver.settle(0);
        weekly.performClick();
        waitForChannel("ChainRegion-201", true);
        assertTrue(notifications.isUserSubscribedToPush(201));

        assertTrue(notifications.isUserSubscribedToInStore(201));
        inStore.performClick();
        assertFalse(notifications.isUserSubscribedToInStore(201));
        assertTrue(channels().contains("ChainRegion-201"));
    }

    @Test
    public void showAllListsMovesTheChannelsAndCombineMovesThemBack() throws Exception {
        saveStore(101);
        waitForChannel("ChainRegion-101", true);

        Activity settings = AppDriver.start(SettingsActivity.class);
        clickRow(settings, "Show All Sale Lists");
        waitForChannel("ChainRegion-Published-101", true);
        waitForChannel("ChainRegion-101", false);

        clickRow(settings, "Combine Sale Lists");
        waitForChannel("ChainRegion-101", true);
        waitForChannel("ChainRegion-Published-101", false);
    }

    private static Injector injector() {
        return RoboGuice.getOrCreateBaseApplicationInjector(RuntimeEnvironment.getApplication());
    }

    /** Saves a store found near the test zip as AddStoreActivity's list does. */
    private static Store saveStore(long chainRegionId) {
        for (Store store : injector().getInstance(StoreManager.class).lookupStoresByLocation(39.9612, -82.9988)) {
            if (store.getChainRegionId() == chainRegionId) {
                store.setId(0);
                injector().getInstance(UserManager.class).addMyStore(store);
                return store;
            }
        }
        throw new AssertionError("no region " + chainRegionId);
    }

    /** Waits until the installation on parse-server has (or lacks) the channel. */
    private static void waitForChannel(final String channel, final boolean subscribed) {
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return channels().contains(channel) == subscribed;
            }
        });
    }

    /** The channels of the app's installation, read from parse-server with the master key. */
    private static List<String> channels() throws Exception {
        List<String> channels = new ArrayList<String>();
        String id = ParseInstallation.getCurrentInstallation().getObjectId();
        if (id == null) {
            return channels;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8080/parse/installations/" + id).openConnection();
        connection.setRequestProperty("X-Parse-Application-Id", "grocery-app-id");
        connection.setRequestProperty("X-Parse-Master-Key", "grocery-master-key");
        InputStream in = connection.getInputStream();
        JSONArray list = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optJSONArray("channels");
        in.close();
        for (int i = 0; list != null && i < list.length(); i++) {
            channels.add(list.getString(i));
        }
        return channels;
    }

    /** The tappable box of the first store row's checkbox. */
    private static View checkbox(Activity page, int id) {
        AppDriver.settle(0);
        ListView list = (ListView) page.findViewById(R.id.my_store_page_list);
        return list.getChildAt(0).findViewById(id).findViewById(R.id.checkbox_view_checkbox);
    }

    private static void clickRow(Activity settings, String title) {
        ListView list = (ListView) settings.findViewById(R.id.settings_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.menu_row_title)).getText().toString())) {
                row.performClick();
                AppDriver.settle(50);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
