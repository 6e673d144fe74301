/*
 * Drives the settings menu: its row titles, the screen each row starts, the final-price and
 * sale-list toggles with their effect on the sales screen and store selection, and the share row
 * with its logged ShareApp events. Row taps go through AppDriver.clickMenuRow, which returns the
 * started intent or null; assertOpens checks the intent's target and opens it. Toggle rows change
 * their own titles, so later taps use the new title, such as Combine Sale Lists after Show All
 * Sale Lists.
 */
package com.dravoria.android.grocery.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.util.InfoUtil;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.store.activity.AddStoreActivity;
import com.dravoria.android.grocery.store.activity.DeleteChainRegionActivity;
import com.dravoria.android.grocery.store.activity.StoreNotificationsSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, final prices, all lists or combined, share the app, against
 * the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SettingsJobsTest {

    @Test
    public void settingsShowsItsRowsWithoutDeveloperRowAndEachOpensItsScreen() {
        // Reached as the drawer of another screen leads there.
        Intent toSettings = AppDriver.clickMenuRow(AppDriver.start(HelpActivity.class), R.id.left_drawer_items, "Settings");
        // The drawer link brings an existing settings screen to the front instead of stacking a
        // new one.
        assertTrue((toSettings.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        Activity settings = AppDriver.open(toSettings);
        // The last row's title is built from the installed version name, so the expected list is
        // built the same way.
        String version = "Version " + InfoUtil.getAppVersionName(settings);
        assertEquals(Arrays.asList("Add Stores", "Remove Stores", "Store Notifications", "Favorites", "Show Final Price",
                "Show All Sale Lists", "Grocery Deals Share", "Privacy Policy", "Terms of Use", version), AppDriver.menuRowTitles(settings));

        Intent addStores = AppDriver.clickMenuRow(settings, "Add Stores");
        // The add-stores screen learns it came from settings through the FROM_SETTINGS extra, read
        // with false as the default.
        assertTrue(addStores.getBooleanExtra(AddStoreActivity.FROM_SETTINGS, false));
        assertOpens(addStores, AddStoreActivity.class);
        assertOpens(AppDriver.clickMenuRow(settings, "Remove Stores"), DeleteChainRegionActivity.class);
        assertOpens(AppDriver.clickMenuRow(settings, "Store Notifications"), StoreNotificationsSettingsActivity.class);
        assertOpens(AppDriver.clickMenuRow(settings, "Favorites"), FavoritesSettingsActivity.class);
        Intent terms = AppDriver.clickMenuRow(settings, "Terms of Use");
        // The web screen takes its page address from the url extra.
        assertEquals("http://www.shopper.example/app-terms/", terms.getStringExtra("url"));
        assertOpens(terms, WebInfoActivity.class);
        // The version row is text only: a tap opens nothing.
        assertNull(AppDriver.clickMenuRow(settings, version));
    }

    @Test
    public void finalPricesTurnedOnShowOnDealRowsThatHaveOne() {
        AppDriver.saveStores(101);
        Activity settings = AppDriver.start(SettingsActivity.class);
        AppDriver.clickMenuRow(settings, "Show Final Price");
        // Once final prices are on, the same row reads Hide Final Price.
        assertTrue(AppDriver.menuRowTitles(settings).contains("Hide Final Price"));

        // The sales screen with region 101 selected, as its deep link does.
        final Activity sales = AppDriver.start(SalesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SalesActivity.class).putExtra("chainRegionId", 101L));
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.visibleTexts(sales).contains("Ground Coffee, 12 oz");
            }
        });
        // Rows with a final price show it with the Final price label; the cereal row's final price
        // shows as Free.
        assertEquals("$4.99 Final price", priceOf(sales, "Ground Coffee, 12 oz"));
        assertEquals("Free Final price", priceOf(sales, "Cereal, 14 oz"));
        // A deal without a final price keeps its sale price.
        assertEquals("$2.49 Sale price", priceOf(sales, "Milk, 1 gal"));
    }

    @Test
    public void showAllListsSwapsSelectionBetweenStoresAndTheirWeeklyLists() {
        AppDriver.saveStores(301);
        // Region 301 selected as the sales deep link does: both its started lists.
        AppDriver.start(SalesActivity.class, new Intent(RuntimeEnvironment.getApplication(), SalesActivity.class).putExtra("chainRegionId", 301L));
        StoreManager storeManager = AppDriver.storeManager();
        // Opening region 301 selects both its deal lists, 3001 and 3002.
        assertEquals(Arrays.asList(3001L, 3002L), storeManager.getSelectedStoreDealListIds());

        Activity settings = AppDriver.start(SettingsActivity.class);
        AppDriver.clickMenuRow(settings, "Show All Sale Lists");
        // Show All Sale Lists narrows the selection to the first list, 3001, and renames the row
        // Combine Sale Lists; tapping that restores both ids.
        assertEquals(Arrays.asList(3001L), storeManager.getSelectedStoreDealListIds());
        AppDriver.clickMenuRow(settings, "Combine Sale Lists");
        assertEquals(Arrays.asList(3001L, 3002L), storeManager.getSelectedStoreDealListIds());
        assertTrue(AppDriver.menuRowTitles(settings).contains("Show All Sale Lists"));
    }

    @Test
    public void shareRowAndShareLinkShareTheAppAndLogIt() {
        // Events are counted before the taps, so those from earlier tests do not matter; the row
        // and the deep link add one each, hence before + 2.
        final int before = AppDriver.receivedEvents("ShareApp", null);
        Activity settings = AppDriver.start(SettingsActivity.class);
        Intent chooser = AppDriver.clickMenuRow(settings, "Grocery Deals Share");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Great new grocery App", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("Download the app for iOS or Android here: http://app-share.example/share"));

        // The share deep link opens settings with "fromNotification", which shares at once.
        Activity fromLink = AppDriver.start(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class).putExtra("fromNotification", true));
        // Started with fromNotification, the screen starts the chooser by itself, with no row tap.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(fromLink).getNextStartedActivity().getAction());
        // The events arrive asynchronously, so the count is polled until both shares are logged.
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.receivedEvents("ShareApp", null) >= before + 2;
            }
        });
    }

    /**
     * Checks the class first, then opens the screen and requires it to still be running, so a
     * screen that finishes on start fails.
     */
    private static void assertOpens(Intent started, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        Activity opened = AppDriver.open(started);
        assertTrue(screen.isInstance(opened) && !opened.isFinishing());
    }

    /** The price and its label on the sales row of the given item. */
    private static String priceOf(Activity sales, String item) {
        // Only rows currently laid out are searched, and names are trimmed before they are
        // compared.
        ExpandableListView list = (ExpandableListView) sales.findViewById(R.id.sales_deal_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.deal_list_item_product_name);
            if (name != null && item.equals(name.getText().toString().trim())) {
                // Joins price and label with one space, so $4.99 and Final price give $4.99 Final
                // price.
                return ((TextView) row.findViewById(R.id.deal_list_item_price)).getText() + " "
                        + ((TextView) row.findViewById(R.id.deal_list_item_sale_price_label)).getText();
            }
        }
        throw new AssertionError("no row " + item);
    }
}
