/*
 * Builds one store with three deal lists through the injected GroceryApiParser: one ended two days
 * ago, one ends today and one has no dates. Each list gets one deal. The tests then check that
 * lists and MyDeal items expire only after the end date. They also check that
 * MyDealManager.clearExpiredItems keeps the non-expired deals and a custom item, and raises the
 * DataStore's deleted-expired counter by one. setUp runs before each test, so each test gets
 * freshly parsed objects from RoboGuice's base injector for the Robolectric application.
 */
package com.dravoria.android.grocery.deal;

import com.google.inject.Injector;
import com.dravoria.android.grocery.api.GroceryApiParser;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Deal lists and shopping-list items expire once their list's end date is over (dates as the
 * API sends them), and clearExpiredItems drops just those items from the shopping list.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiryTest {

    private Injector injector;
    private Store store;
    private StoreDealList ended;
    private StoreDealList lastDay;
    private StoreDealList open;
    private List<Deal> deals;

    @Before
    public void setUp() throws Exception {
        // Kept as a field because the second test also takes MyDealManager and DataStore from it.
        injector = RoboGuice.getOrCreateBaseApplicationInjector(RuntimeEnvironment.getApplication());
        GroceryApiParser parser = injector.getInstance(GroceryApiParser.class);
        // Dates come from day(), relative to the clock, so the expiry split holds on any run date.
        // The order of the JSON array fixes the indexes 0, 1 and 2 read below.
        store = parser.parseStore(new JSONObject("{id:101, chainName:'FreshMart', name:'FreshMart Central', dealLists:["
                + "{id:1000, shortTitle:'Last Week', startDate:'" + day(-9) + "', endDate:'" + day(-2) + "'},"
                + "{id:1001, shortTitle:'Weekly Ad', startDate:'" + day(-7) + "', endDate:'" + day(0) + "'},"
                + "{id:1003, shortTitle:'Digital'}]}"));
        ended = store.getLists().get(0);
        lastDay = store.getLists().get(1);
        open = store.getLists().get(2);
        // Each deal's dealListId matches one list, so deals.get(i) pairs with the list at index i.
        deals = parser.parseDeals(new JSONArray("[{id:5000, dealListId:1000, item:'Butter'},"
                + " {id:5001, dealListId:1001, item:'Milk, 1 gal'}, {id:5009, dealListId:1003, item:'Rice'}]"));
    }

    @Test
    public void listAndItemExpireOnlyAfterTheListsEndDate() {
        assertTrue(ended.isExpired());
        // An end date equal to today is not expired; the end date counts as a valid day.
        assertFalse(lastDay.isExpired());
        // A list with no end date is not expired.
        assertFalse(open.isExpired());

        assertTrue(new MyDeal(store, ended, deals.get(0)).isExpired());
        assertFalse(new MyDeal(store, lastDay, deals.get(1)).isExpired());
        assertFalse(new MyDeal(store, open, deals.get(2)).isExpired());
    }

    @Test
    public void clearExpiredItemsRemovesExpiredDealsOnly() {
        MyDealManager myDealManager = injector.getInstance(MyDealManager.class);
        DataStore dataStore = injector.getInstance(DataStore.class);
        // The counter is read first and the final check is relative, so a value already stored
        // does not matter.
        int removedBefore = dataStore.getCountDeletedExpiredItems();
        myDealManager.addDeal(store, ended, deals.get(0), false);
        myDealManager.addDeal(store, lastDay, deals.get(1), false);
        myDealManager.addDeal(store, open, deals.get(2), true);
        myDealManager.addCustomItem("Paper towels");

        myDealManager.clearExpiredItems();

        // The order of the returned ids is not asserted, so they are sorted first; 5000 from the
        // ended list is gone.
        assertEquals(Arrays.asList(5001L, 5009L), sorted(myDealManager.getDealIdsInShoppingListDealItems()));
        assertEquals(Collections.singletonList("Paper towels"), myDealManager.getValuesForShoppingListCustomItems());
        // One item was removed, so the counter rises by exactly one.
        assertEquals(removedBefore + 1, dataStore.getCountDeletedExpiredItems());
    }

    private static List<Long> sorted(List<Long> ids) {
        // Sorts the caller's list in place and returns that same list.
        Collections.sort(ids);
        return ids;
    }

    /** The API's yyyy-MM-dd for today plus the given number of days. */
    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, offset);
        // Calendar and SimpleDateFormat both use the default time zone, so the string names the
        // same calendar day that was computed.
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }
}
