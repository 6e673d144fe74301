/*
 * Drives the favorites settings screen through the app driver, toggles item favorites by tapping
 * rows, then checks that the result is kept by the user manager and shown on the sales screen's
 * Faves filter. The favorites screen and the sales screen share state only through what the
 * toggles save, so the sales screen is started after the toggles and the brands-tab switch have
 * run.
 */
package com.dravoria.android.grocery.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.deal.activity.SalesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The favorites screen lists the stand-in's favorites by tab; a tap toggles a favorite, which
 * is kept and drives the Faves view of the sales screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

    @Test
    public void toggledFavoritesAreKeptAndFillTheFavesView() {
        // Region 201 is saved before any screen starts, since the sales screen below opens on that
        // same region.
        AppDriver.saveStores(201);

        Activity favorites = AppDriver.start(FavoritesSettingsActivity.class);
        final ListView list = (ListView) favorites.findViewById(R.id.settings_fav_list);
        // The list fills asynchronously, so rows are read only once a child view exists; reading
        // earlier would give an empty title list.
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        });
        assertEquals(Arrays.asList("milk", "eggs", "coffee", "bananas", "shampoo"), rowTitles(list));
        // Coffee is toggled once and milk twice, so milk ends off again and a single favorite
        // remains, the id 6 checked below.
        AppDriver.clickText(list, "coffee");
        AppDriver.clickText(list, "milk");
        AppDriver.clickText(list, "milk");
        // The brands tab reuses the same list view, which is why rowTitles reads brand names from
        // it after a short settle.
        favorites.findViewById(R.id.settings_fav_brands).performClick();
        AppDriver.settle(200);
        assertEquals(Arrays.asList("Acme Dairy", "Golden Grain", "SunFarm"), rowTitles(list));

        assertEquals(Arrays.asList(6L), AppDriver.userManager().getFavoriteItems());

        // The sales screen, with region 201 selected as its deep link does, on the Faves tab.
        Intent toSales = new Intent(RuntimeEnvironment.getApplication(), SalesActivity.class).putExtra("chainRegionId", 201L);
        final Activity sales = AppDriver.start(SalesActivity.class, toSales);
        sales.findViewById(R.id.sales_filter_faves).performClick();
        // The tab label carries the count, (1) from the single coffee favorite; waiting on the
        // label waits for the filtered deals to load.
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.visibleTexts(sales).contains("Faves (1)");
            }
        });
        // A tap on the one category group opens it.
        ExpandableListView deals = (ExpandableListView) sales.findViewById(R.id.sales_deal_list);
        // Position 0 with id 0 addresses the only group; its child rows are laid out only after
        // the click and a settle.
        deals.performItemClick(deals.getChildAt(0), 0, 0);
        AppDriver.settle(200);
        assertTrue(AppDriver.visibleTexts(sales).contains("Coffee Pods, 12 ct"));
    }

    /**
     * Collects the name of each laid-out row in display order; a ListView holds child views only
     * for rows on screen.
     */
    private static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.favorite_item_name)).getText().toString());
        }
        return titles;
    }
}
