/*
 * Checks, through AppDriver and Robolectric, that a user's preferences sync to the backend and
 * back. The first test seeds a new user's stores, selection, shopping list, custom item and
 * favorite, and opens a screen so the sync runs. It reads each uploaded record back through
 * AppDriver.stub, wipes the database and prefs, logs in through the login screen and checks that
 * the local data is restored. The second test starts a session, logs out for a while, logs back in
 * and waits for a new favorite to reach GlobalPreferences.
 */
package com.dravoria.android.grocery.sync;

import android.app.Activity;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.LoginOrSignupActivity;
import com.dravoria.android.grocery.base.persistence.database.DatabaseManager;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.deal.MyDeal;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.deal.activity.ShoppingListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A logged-in user's stores, list selections, shopping list and favorites go up to the
 * backend stand-in while a screen is open, and come back on a second install that logs in as the
 * same user.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesSyncJobTest {

    /**
     * Ends the AppDriver process after each test; the first test also calls it directly, mid-test.
     */
    @After
    public void endProcess() {
        AppDriver.endProcess();
    }

    @Test
    public void preferencesUploadAndComeBackOnASecondInstall() throws Exception {
        // A random address gives each run its own user, so records left by earlier runs do not
        // match.
        String email = "sync-" + UUID.randomUUID() + "@example.com";
        // Sign-up as LoginOrSignupActivity's task does it.
        AppDriver.userManager().logout();
        AppDriver.userManager().signup(email, "secret1", "Sync", "43215", "", "", false);
        AppDriver.instance(DataStore.class).setLastUpdateTime(0L);
        AppDriver.userManager().updateUserLoggedInState(true);
        String userId = AppDriver.userManager().getUser().getUserId();

        // Stores 101, 201 and 301 with only 201 selected, two deals (one struck), a custom item
        // and a favorite.
        AppDriver.saveStores(101, 201, 301);
        AppDriver.storeManager().setStoreSelected(AppDriver.storeManager().getSavedStore(201), true);
        AppDriver.addToShoppingList(5001, 5019);
        MyDeal milk = AppDriver.shoppingListItem(5001);
        milk.setStrikeThrough(true);
        AppDriver.userManager().updateShoppingListItem(milk);
        AppDriver.userManager().addToShoppingList("Paper towels");
        AppDriver.userManager().addFavorite(6L);
        // Reading get(0) relies on "Paper towels" being the only custom item; its identifier is
        // the object id of its remote record.
        String towels = AppDriver.userManager().getShoppingCustomItemList().get(0).getStringUniqueIdentifier();

        // Any screen's onResume starts the upload session.
        ActivityController<ShoppingListActivity> list = Robolectric.buildActivity(ShoppingListActivity.class).setup();
        // The upload runs asynchronously, so the test polls until DataStore reports the global
        // sync state as true before reading remote records.
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.instance(DataStore.class).getGlobalSyncState();
            }
        });
        JSONObject global = remote(userId, "GlobalPreferences", "1");
        // The comma-separated ids are sorted first because the test does not fix their order; "6"
        // is a single favorite, so it has no comma.
        assertEquals(Arrays.asList("101", "201", "301"), sortedCsv(global.getString("chainRegionIds")));
        assertEquals("6", global.getString("favoriteIds"));
        assertEquals(Arrays.asList("5001", "5019"), sortedCsv(global.getString("shoppingListDealIds")));
        assertEquals(towels, global.getString("shoppingListCustomIds"));
        // Each store has its own ChainRegionPreference record, keyed by store id, whose selection
        // flag is stored as the string "true" or "false".
        assertEquals("true", remote(userId, "ChainRegionPreference", "201").getString("selectedInSalesPage"));
        assertEquals("false", remote(userId, "ChainRegionPreference", "101").getString("selectedInSalesPage"));
        assertEquals("true", remote(userId, "ShoppingListDealItemPreference", "5001").getString("strikeThrough"));
        assertEquals("Paper towels", remote(userId, "ShoppingListCustomItemPreference", towels).getString("item"));

        // A second install: this one's process ends, and the app starts again with no session,
        // database or prefs.
        list.pause().stop().destroy();
        endProcess();
        // Deleting the database file and then initializing it gives an empty schema; the check
        // below confirms that no stores survived.
        RuntimeEnvironment.getApplication().deleteDatabase("savingsgrocery.db");
        AppDriver.instance(DatabaseManager.class).initializeDatabase(RuntimeEnvironment.getApplication());
        AppDriver.instance(DataStore.class).clear();
        assertTrue(AppDriver.userManager().getMyStores().isEmpty());

        LoginOrSignupActivity login = AppDriver.start(LoginOrSignupActivity.class);
        // Switches the screen from sign-up to login; settle(0) runs the UI work this posts before
        // the fields are filled.
        login.findViewById(R.id.signup_have_account).performClick();
        AppDriver.settle(0);
        ((TextView) login.findViewById(R.id.login_email_field)).setText(email);
        ((TextView) login.findViewById(R.id.login_password_field)).setText("secret1");
        login.findViewById(R.id.login_button_login).performClick();
        // The class name is the failure message, so a wrong next screen shows which activity
        // opened instead.
        Activity sales = AppDriver.next();
        assertTrue(sales.getClass().getName(), sales instanceof SalesActivity);

        // Sorted because the restored ids come back in an order the test does not rely on.
        assertEquals(Arrays.asList(101L, 201L, 301L), sorted(AppDriver.userManager().getMyStoresIDs()));
        // Only store 201 should come back selected, matching the "false" flag uploaded for store
        // 101.
        assertEquals(Collections.singletonList(201L), AppDriver.storeManager().getSelectedStoreIds());
        assertEquals(Arrays.asList(5001L, 5019L), sorted(AppDriver.userManager().getShoppingListIds()));
        assertTrue(AppDriver.shoppingListItem(5001).isStrikeThrough());
        assertEquals(towels, AppDriver.userManager().getShoppingCustomItemList().get(0).getStringUniqueIdentifier());
        assertEquals("Paper towels", AppDriver.userManager().getShoppingCustomItemList().get(0).getDeal().getItem());
        assertEquals(Collections.singletonList(6L), AppDriver.userManager().getFavoriteItems());
    }

    @Test
    public void uploadsGoOnAfterATickWithoutAUser() throws Exception {
        String email = "sync-" + UUID.randomUUID() + "@example.com";
        AppDriver.userManager().logout();
        AppDriver.userManager().signup(email, "secret1", "Sync", "43215", "", "", false);
        final String userId = AppDriver.userManager().getUser().getUserId();
        // Starts the session directly, without any activity's onResume.
        AppDriver.instance(RemotePreferencesManager.class).startSyncSession();

        // The user logs out while the session runs, so a tick finds no user.
        AppDriver.userManager().logout();
        // Advances scheduled work by 2500 ms while no one is logged in.
        AppDriver.settle(2500);

        AppDriver.userManager().login(email, "secret1");
        AppDriver.userManager().addFavorite(7L);
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Passes only once the record's raw JSON holds favoriteIds "7", which shows
                // uploads still run after the tick that found no user.
                return AppDriver.stub("/api/v1/preferences/user/" + userId + "/namespace/GlobalPreferences/objects/1").contains("\"favoriteIds\":\"7\"");
            }
        });
    }

    /** The properties of the user's record on the backend stand-in. */
    private static JSONObject remote(String userId, String namespace, String objectId) throws Exception {
        String path = "/api/v1/preferences/user/" + userId + "/namespace/" + namespace + "/objects/" + objectId;
        // Expects the stub's answer to be a JSON array and returns the properties of its first
        // element; anything else throws JSONException.
        return new JSONArray(AppDriver.stub(path)).getJSONObject(0).getJSONObject("properties");
    }

    private static List<String> sortedCsv(String csv) {
        // For example, "301,101,201" becomes [101, 201, 301]; an empty string yields a single
        // empty element.
        List<String> ids = new ArrayList<String>(Arrays.asList(csv.split(",")));
        Collections.sort(ids);
        return ids;
    }

    /**
     * Sorts the given list in place and returns that same list, so the caller's list is reordered
     * too.
     */
    private static List<Long> sorted(List<Long> ids) {
        Collections.sort(ids);
        return ids;
    }
}
