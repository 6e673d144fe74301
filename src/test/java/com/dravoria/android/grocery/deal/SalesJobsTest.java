/*
 * Drives SalesActivity under Robolectric through AppDriver. Stores looked up by location are
 * saved, and the selector can be switched to deal-list mode in settings. The test then picks
 * entries in the selection dialog and reads the deal list's rows to check counts, order, views,
 * and add and remove from a row. Dialog rows and list rows are found by scanning the current child
 * views, so only laid-out rows are seen; the h3000dp qualifier makes the screen tall enough for
 * every row. Asynchronous loading is awaited with AppDriver.waitUntil until the expected text
 * shows.
 */
package com.dravoria.android.grocery.deal;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.FavoritesSettingsActivity;
import com.dravoria.android.grocery.activity.SettingsActivity;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.preferences.favorites.FavoriteManager;
import com.dravoria.android.grocery.store.SalesListSelectionItem;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.widget.CheckboxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Choosing the sale lists to compare, the sales screen and adding a deal to the
 * shopping list from a row, against the backend stand-in. A tall screen shows every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class SalesJobsTest {

    /**
     * Must match the text of the show-more row exactly, because clickText and rows() compare
     * strings.
     */
    private static final String SHOW_MORE = "Show More Top Deals";

    @Test
    public void chosenListsAreKeptAndReloadTheSalesScreenUpToFive() {
        // Both calls add to the same saved stores, so the second location adds list 4001 and more
        // than five lists can be offered.
        saveStoresNear(39.9612, -82.9988); // 101, 102, 201, 301
        saveStoresNear(44.7630, -85.6050); // 401
        showAllSaleLists();

        SalesActivity sales = AppDriver.start(SalesActivity.class);
        Dialog dialog = openSelector(sales);
        // The first five taps check five lists; the sixth, 3002, goes over the limit and only
        // raises the toast.
        for (long listId : new long[]{1001, 1011, 2001, 3001, 4001, 3002}) {
            clickList(dialog, listId);
        }
        assertEquals("You can choose up to 5 sale lists.", ShadowToast.getTextOfLatestToast());
        // A second tap on 4001 unchecks it, leaving four lists.
        clickList(dialog, 4001);
        // checkedLists reads the dialog from top to bottom, so this is row order, not tap order.
        assertEquals(Arrays.asList(3001L, 1001L, 1011L, 2001L), checkedLists(dialog));
        dialog.findViewById(R.id.store_selection_go).performClick();

        // 10 + 5 + 6 + 6 deals; the bar shows the four lists and an edit slot.
        waitForText(sales, "All (27)");
        // Four slots carry list titles, and the fifth is shown without a title, which
        // selectorSlots reports as "edit".
        assertEquals(Arrays.asList("Weekly Ad", "Weekly Ad", "Weekly Ad", "Weekly Circular", "edit"), selectorSlots(sales));

        // A new screen reads the kept choice.
        SalesActivity again = AppDriver.start(SalesActivity.class);
        waitForText(again, "All (27)");
        assertEquals(Arrays.asList(3001L, 1001L, 1011L, 2001L), checkedLists(openSelector(again)));
    }

    @Test
    public void salesScreenShowsBestAllAndFavesViews() {
        saveStoresNear(39.9612, -82.9988);
        showAllSaleLists();
        // Built through a controller so the test can later pause, stop and restart this same
        // instance around the favorites screen.
        ActivityController<SalesActivity> controller = Robolectric.buildActivity(SalesActivity.class).setup();
        SalesActivity sales = controller.get();
        // Because showAllSaleLists ran, these ids are deal lists, not stores.
        choose(sales, 1001, 1002, 2001);
        waitForText(sales, "All (21)");

        // Best: each store's deals by score (the stand-in's votes move it), ten at first.
        List<String> best = rows(sales);
        // Rows are the first store's header at index 0, ten deals at 1 to 10, show-more at 11,
        // then the second store's header at 12. With its six deals that gives 1 + 10 + 1 + 1 + 6 =
        // 19 rows.
        assertEquals(Arrays.asList("FreshMart", SHOW_MORE, "ValuGrocer"), Arrays.asList(best.get(0), best.get(11), best.get(12)));
        assertEquals(19, best.size());
        List<Integer> scores = scores(sales);
        // scores() skips headers and show-more rows, so indexes 0 to 9 are the first store's ten
        // shown deals and 10 to 15 the second store's six.
        assertDescending(scores.subList(0, 10));
        assertDescending(scores.subList(10, 16));
        // Rank labels run from "#1" to "#10", and the top score appears as "N added".
        assertTrue(AppDriver.visibleTexts(sales).containsAll(Arrays.asList("#1", "#10", scores.get(0) + " added")));
        AppDriver.clickText(list(sales), SHOW_MORE);
        // All 15 of FreshMart's deals, and no more to show.
        assertEquals(Arrays.asList("FreshMart", "ValuGrocer"), Arrays.asList(rows(sales).get(0), rows(sales).get(16)));

        // All: the deals by category, groups closed until opened.
        sales.findViewById(R.id.sales_filter_all).performClick();
        // Lets the work queued by the filter click run before rows are read.
        AppDriver.settle(100);
        // Only group headers appear while groups are closed; their counts add up to 7 + 4 + 4 + 3
        // + 3 = 21, the All total.
        assertEquals(Arrays.asList("Dairy (7)", "Pantry (4)", "Produce (4)", "Meat & Seafood (3)", "Bakery (3)"), rows(sales));
        tapGroup(sales, "Pantry (4)");
        // With Pantry open, index 0 is Dairy, 1 is Pantry and 2 to 5 are Pantry's four deals.
        assertEquals(Arrays.asList("Ground Coffee, 12 oz", "Cereal, 14 oz", "Whole Bean Coffee, 24 oz", "Coffee Pods, 12 ct"),
                rows(sales).subList(2, 6));

        // Faves: without favorites the screen offers to add some; a chosen favorite fills it.
        sales.findViewById(R.id.sales_filter_faves).performClick();
        AppDriver.settle(100);
        assertTrue(AppDriver.visibleTexts(sales).contains("Faves (0)"));
        sales.findViewById(R.id.sales_empty_button).performClick();
        // Robolectric does not move this activity's lifecycle when another one starts, so the test
        // pauses and stops it here and restarts it after Back.
        controller.pause().stop();
        Activity favorites = AppDriver.next();
        assertTrue(favorites instanceof FavoritesSettingsActivity);
        AppDriver.settle(1000);
        AppDriver.clickText((ViewGroup) favorites.findViewById(R.id.settings_fav_list), "coffee");
        favorites.onBackPressed();
        controller.restart().start().resume();
        waitForText(sales, "Faves (3)");
        // In Faves the group is already open, and deal names are read with four leading spaces.
        assertEquals(Arrays.asList("Pantry (3)", "    Ground Coffee, 12 oz", "    Whole Bean Coffee, 24 oz", "    Coffee Pods, 12 ct"),
                rows(sales));
    }

    @Test
    public void dealAddedFromARowIsVotedLoggedCountedAndRemoved() {
        saveStoresNear(39.9612, -82.9988);
        SalesActivity sales = AppDriver.start(SalesActivity.class);
        choose(sales, 201);
        waitForText(sales, "All (6)");
        // Baselines are read before the tap, so the wait below looks for an increase rather than
        // an absolute count.
        final int votes = votes(5022);
        final int adds = AppDriver.receivedEvents("AddToList", 5022L);

        // Searching within the row limits the click to this deal's own button.
        AppDriver.clickText(row(sales, "Coffee Pods, 12 ct"), "Add");
        assertEquals("Added", addButtonText(sales, "Coffee Pods, 12 ct"));
        assertEquals("1", myListCount(sales));
        // The vote and the AddToList event arrive asynchronously after the tap, so both are
        // polled.
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return votes(5022) > votes && AppDriver.receivedEvents("AddToList", 5022L) > adds;
            }
        });

        // The same button, now reading "Added", takes the deal off the list and the count returns
        // to 0.
        AppDriver.clickText(row(sales, "Coffee Pods, 12 ct"), "Added");
        assertEquals("Add", addButtonText(sales, "Coffee Pods, 12 ct"));
        assertEquals("0", myListCount(sales));
    }

    @Test
    public void favesShowTheTagHeaderOverTheirOwnFirstTaggedDeal() {
        saveStoresNear(39.9612, -82.9988);
        AppDriver.instance(FavoriteManager.class).addFavorite(5); // eggs
        SalesActivity sales = AppDriver.start(SalesActivity.class);
        choose(sales, 101);
        waitForText(sales, "Faves (1)");
        // Under All, milk is the first of the Dairy Days deals; under Faves, eggs are.
        sales.findViewById(R.id.sales_filter_all).performClick();
        AppDriver.settle(100);
        sales.findViewById(R.id.sales_filter_faves).performClick();
        AppDriver.settle(100);
        tapGroup(sales, "Dairy (1)");
        assertEquals(Arrays.asList("Dairy (1)", "    Large Eggs, 12 ct"), rows(sales));
        // The tag header shows above eggs, the first tagged deal among the Faves rows.
        assertTrue(AppDriver.visibleTexts(sales).contains("Dairy Days"));
    }

    /** Saves the stores found near a place as AddStoreActivity's list does for a user who is no developer. */
    private static void saveStoresNear(double latitude, double longitude) {
        for (Store store : AppDriver.storeManager().lookupStoresByLocation(latitude, longitude)) {
            if (store.getChainRegionId() != 134556) {
                store.setId(0);
                AppDriver.userManager().addMyStore(store);
            }
        }
    }

    /** Turns on "show all sale lists" in the settings screen: the selector's rows become deal lists. */
    private static void showAllSaleLists() {
        Activity settings = AppDriver.start(SettingsActivity.class);
        // clickText reports whether the text was found, so a missing settings row fails here.
        assertTrue(AppDriver.clickText((ViewGroup) settings.getWindow().getDecorView(), "Show All Sale Lists"));
    }

    /** The selection dialog: the one the screen opens with no sale list chosen, else the one a tap on the selector bar opens. */
    private static Dialog openSelector(Activity sales) {
        // The latest dialog may already be dismissed, so it is reused only while it is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            sales.findViewById(R.id.deal_list_selector).performClick();
            AppDriver.settle(100);
            dialog = ShadowDialog.getLatestDialog();
        }
        return dialog;
    }

    /** Chooses the stores, or the deal lists, with the selector and closes it. */
    private static void choose(Activity sales, long... ids) {
        Dialog dialog = openSelector(sales);
        for (long id : ids) {
            clickList(dialog, id);
        }
        dialog.findViewById(R.id.store_selection_go).performClick();
    }

    /** Taps the dialog row of a store (store mode) or a deal list (all-lists mode). */
    private static void clickList(Dialog dialog, long id) {
        // Child i is the row at adapter position firstVisible + i; rows that are not laid out are
        // never checked, and a missing id throws.
        ListView list = (ListView) dialog.findViewById(R.id.store_selection_list_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof SalesListSelectionItem && ((SalesListSelectionItem) item).getId() == id) {
                list.getChildAt(i).performClick();
                // Lets the tap's check state or toast settle before the next tap.
                AppDriver.settle(50);
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** The titles of the selector bar's shown slots; "edit" for the slot without one. */
    private static List<String> selectorSlots(Activity sales) {
        List<String> slots = new ArrayList<String>();
        for (int id : new int[]{R.id.deal_list_selector_item_1, R.id.deal_list_selector_item_2, R.id.deal_list_selector_item_3,
                R.id.deal_list_selector_item_4, R.id.deal_list_selector_item_5}) {
            View slot = sales.findViewById(id);
            // A hidden slot is left out; a shown slot with a hidden title counts as "edit".
            TextView title = (TextView) slot.findViewById(R.id.deal_list_selector_item_text);
            if (slot.isShown()) {
                slots.add(title.isShown() ? title.getText().toString() : "edit");
            }
        }
        return slots;
    }

    private static List<Long> checkedLists(Dialog dialog) {
        ListView list = (ListView) dialog.findViewById(R.id.store_selection_list_view);
        List<Long> ids = new ArrayList<Long>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without this checkbox are skipped, and the ids follow row order.
            CheckboxView checkbox = (CheckboxView) list.getChildAt(i).findViewById(R.id.select_deal_list_item_checkbox);
            if (checkbox != null && checkbox.isChecked()) {
                ids.add(((SalesListSelectionItem) list.getItemAtPosition(list.getFirstVisiblePosition() + i)).getId());
            }
        }
        return ids;
    }

    private static ViewGroup list(Activity sales) {
        return (ViewGroup) sales.findViewById(R.id.sales_deal_list);
    }

    /** The group titles, deal names and show-more rows of the deal list, in order. */
    private static List<String> rows(Activity sales) {
        // Runs queued layout first so rows reflect the last click.
        AppDriver.settle(50);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list(sales).getChildCount(); i++) {
            View row = list(sales).getChildAt(i);
            // A row may hold a header, a deal name or a show-more view; only the shown ones are
            // recorded, so hidden views in a reused layout do not add entries.
            for (int id : new int[]{R.id.sale_group_header_title, R.id.deal_list_item_product_name, R.id.deal_list_item_show_more}) {
                View view = row.findViewById(id);
                if (view != null && view.isShown()) {
                    rows.add(((TextView) view).getText().toString());
                }
            }
        }
        return rows;
    }

    /** Taps a group header of the deal list, which opens or closes it. */
    private static void tapGroup(Activity sales, String title) {
        ExpandableListView list = (ExpandableListView) list(sales);
        for (int i = 0; i < list.getChildCount(); i++) {
            View header = list.getChildAt(i).findViewById(R.id.sale_group_header_title);
            if (header != null && title.equals(((TextView) header).getText().toString())) {
                int position = list.getFirstVisiblePosition() + i;
                // Groups are opened and closed through the list's performItemClick with the flat
                // position and id; a plain performClick on the header view would not reach the
                // list's group handling.
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                AppDriver.settle(100);
                return;
            }
        }
        throw new AssertionError("no group " + title);
    }

    /** The scores ("N added") of the deal rows, in order. */
    private static List<Integer> scores(Activity sales) {
        List<Integer> scores = new ArrayList<Integer>();
        for (int i = 0; i < list(sales).getChildCount(); i++) {
            View votes = list(sales).getChildAt(i).findViewById(R.id.deal_list_item_votes_display);
            if (votes != null && votes.isShown()) {
                // Text such as "12 added" is split on spaces and its first word parsed, giving 12.
                scores.add(Integer.parseInt(((TextView) votes).getText().toString().split(" ")[0]));
            }
        }
        return scores;
    }

    private static void assertDescending(List<Integer> values) {
        // A sorted descending copy equals the input only if values never rise; ties pass.
        List<Integer> sorted = new ArrayList<Integer>(values);
        Collections.sort(sorted, Collections.<Integer>reverseOrder());
        assertEquals(sorted, values);
    }

    private static ViewGroup row(Activity sales, String dealName) {
        for (int i = 0; i < list(sales).getChildCount(); i++) {
            View name = list(sales).getChildAt(i).findViewById(R.id.deal_list_item_product_name);
            if (name != null && dealName.equals(((TextView) name).getText().toString())) {
                return (ViewGroup) list(sales).getChildAt(i);
            }
        }
        // The failure message includes the current rows to show what was there instead.
        throw new AssertionError("no row " + dealName + " in " + rows(sales));
    }

    private static String addButtonText(Activity sales, String dealName) {
        return ((TextView) row(sales, dealName).findViewById(R.id.add_button)).getText().toString();
    }

    /** The count on the action bar's my-list icon. */
    private static String myListCount(Activity sales) {
        // The counter sits in the action bar, so it is looked up from the decor view rather than
        // the content.
        return ((TextView) sales.getWindow().getDecorView().findViewById(R.id.ab_list_count)).getText().toString();
    }

    private static void waitForText(final Activity activity, final String text) {
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.visibleTexts(activity).contains(text);
            }
        });
    }

    /** Votes the stand-in has counted for the deal. */
    private static int votes(long dealId) {
        // Finds "id":n in the body returned by AppDriver.stub; for example, a body with "5022":3
        // yields 3, and no match yields 0.
        Matcher matcher = Pattern.compile("\"" + dealId + "\":(\\d+)").matcher(AppDriver.stub("/stub/votes"));
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }
}
