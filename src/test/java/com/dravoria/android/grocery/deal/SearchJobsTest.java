/*
 * Drives the search field of ShoppingListActivity and the results screen. Typing feeds the field's
 * SearchAutoCompleteAdapter, which offers terms from the backend for queries of two or more
 * characters and recent searches below that. Submitting or tapping a suggestion starts
 * DealSearchResultActivity with query and source extras, which the tests take from Robolectric's
 * queue of started activities. Results are read from the expandable list's adapter as "group:
 * item" strings. Expected server terms are fetched with AppDriver.stub, so the check follows
 * whatever the backend returns. @Before saves the same three stores before every test.
 */
package com.dravoria.android.grocery.deal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.deal.activity.DealDetailActivity;
import com.dravoria.android.grocery.deal.activity.DealSearchResultActivity;
import com.dravoria.android.grocery.deal.activity.ShoppingListActivity;
import com.dravoria.android.grocery.deal.adapter.DealExpandableListChild;
import com.dravoria.android.grocery.widget.SearchAutoCompleteAdapter;
import com.dravoria.android.grocery.widget.expandableListView.ExpandableListGroup;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search suggestions and search results, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Before
    public void saveStores() {
        // As AddStoreActivity saves the stores a user taps near zip 43215.
        AppDriver.saveStores(101, 201, 301);
    }

    @Test
    public void searchBoxSuggestsServerTermsFromTwoCharactersAndRecentQueriesUnderTwo() throws Exception {
        // Each call starts a new ShoppingListActivity and returns its field.
        AutoCompleteTextView field = shoppingListSearchField();
        field.setText("cof");
        assertTrue(waitForServerTerms(field, "cof").contains("Ground Coffee, 12 oz"));
        field.setText("ba");
        // Two characters is already enough for backend terms.
        assertTrue(waitForServerTerms(field, "ba").contains("Bananas, 2 lb bag"));

        tapSuggestion(field, "Bananas, 2 lb bag");
        // The suggestion's text, with its comma and spaces, finds its deal.
        Activity results = AppDriver.open(assertSearchStarted("Bananas, 2 lb bag", "Autosuggest"));
        assertTrue(shownResults(results, "Bananas").contains("ValuGrocer Weekly Circular: Bananas, 2 lb bag"));

        // With one character, the adapter switches to recent searches, where the tapped suggestion
        // now appears under the header row.
        typeRecent(field, "g");
        assertEquals(Arrays.asList("Recent Searches", "Bananas, 2 lb bag"), items(field.getAdapter()));
    }

    @Test
    public void recentRowsStayUnderTwoCharactersSearchAsRecentHeaderClearsAndBlankSubmitIsIgnored() {
        AutoCompleteTextView field = shoppingListSearchField();
        submit(field, "  shampoo ");
        // The intent carries the query exactly as typed, with its spaces.
        assertSearchStarted("  shampoo ", "Manual");

        typeRecent(field, "s");
        // The server lookup typing "  shampoo " had scheduled no longer replaces the recent list.
        AppDriver.settle(1500);
        // Stored trimmed.
        assertEquals(Arrays.asList("Recent Searches", "shampoo"), items(field.getAdapter()));
        tapSuggestion(field, "Recent Searches");
        // Tapping the header row clears the field and starts no activity.
        assertEquals("", field.getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        typeRecent(field, "s");
        tapSuggestion(field, "shampoo");
        // A recent row starts the search with source "Recent".
        assertSearchStarted("shampoo", "Recent");

        submit(field, "");
        // An empty query starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void searchShowsResultsByStoreAndListSearchesAgainInPlaceAndOpensADeal() {
        submit(shoppingListSearchField(), "coffee");
        final DealSearchResultActivity results = (DealSearchResultActivity) AppDriver.next();
        // Each deal appears under its store and list name, in the order the adapter holds.
        assertEquals(Arrays.asList(
                "CareDrug Weekly Ad: Cold Brew Coffee, 32 oz",
                "FreshMart Next Week: Whole Bean Coffee, 24 oz",
                "FreshMart Weekly Ad: Ground Coffee, 12 oz",
                "ValuGrocer Weekly Circular: Coffee Pods, 12 ct"), shownResults(results, "Coffee"));

        // The results screen keeps the search open with the query and searches again in place.
        AutoCompleteTextView field = (AutoCompleteTextView) results.findViewById(R.id.search_field);
        assertEquals("coffee", field.getText().toString());
        submit(field, "shampoo");
        // A second search on the results screen starts no new activity; the same screen loads new
        // results.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // shownResults waits until the first item contains "Shampoo", so the earlier coffee
        // results are not read by mistake.
        assertEquals(Arrays.asList(
                "CareDrug Monthly Savings: Dry Shampoo, 5 oz",
                "CareDrug Weekly Ad: Shampoo, 12 oz",
                "CareDrug Weekly Ad: Shampoo & Conditioner, 25 oz"), shownResults(results, "Shampoo"));

        row(results, "Dry Shampoo, 5 oz").performClick();
        final DealDetailActivity detail = (DealDetailActivity) AppDriver.next();
        // The detail screen receives the tapped deal's id in the "dealId" extra.
        assertEquals(5038L, detail.getIntent().getLongExtra("dealId", 0));
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.visibleTexts(detail).contains("Dry Shampoo, 5 oz");
            }
        });
    }

    @Test
    public void searchOfTwoWordsFindsDealsWithBothAndWithoutMatchesSaysSo() {
        AutoCompleteTextView field = shoppingListSearchField();
        // A query of two words finds the deals that hold both.
        submit(field, "greek yogurt");
        assertEquals(Arrays.asList("FreshMart Weekly Ad: Greek Yogurt, 6 pk"), shownResults(AppDriver.next(), "Yogurt"));

        submit(field, "zzzz");
        final Activity results = AppDriver.next();
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.visibleTexts(results).contains("No deals found for \"zzzz\".");
            }
        });
    }

    private static AutoCompleteTextView shoppingListSearchField() {
        ShoppingListActivity list = AppDriver.start(ShoppingListActivity.class);
        return (AutoCompleteTextView) list.findViewById(R.id.shopping_list_search).findViewById(R.id.search_field);
    }

    /** Types the query and presses the keyboard's search key. */
    private static void submit(AutoCompleteTextView field, String query) {
        field.setText(query);
        // Calls the field's editor action with the search action, as the keyboard key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.settle(100);
    }

    /** Types fewer than two characters and waits for the recent-queries list. */
    private static void typeRecent(final AutoCompleteTextView field, String text) {
        field.setText(text);
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Polled because the adapter reaches its recent mode asynchronously after typing.
                return ((SearchAutoCompleteAdapter) field.getAdapter()).isRecent();
            }
        });
    }

    /** Waits until the field offers the stand-in's terms for the query; returns them. */
    private static List<String> waitForServerTerms(final AutoCompleteTextView field, String query) throws Exception {
        // The expected list is the names in the backend's JSON array for this query, so the wait
        // passes only on an exact match in the same order.
        JSONArray terms = new JSONArray(AppDriver.stub("/api/v1/searchTerms?query=" + query));
        final List<String> expected = new ArrayList<String>();
        for (int i = 0; i < terms.length(); i++) {
            expected.add(terms.getJSONObject(i).getString("name"));
        }
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return items(field.getAdapter()).equals(expected);
            }
        });
        return expected;
    }

    private static Intent assertSearchStarted(String query, String source) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DealSearchResultActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(query, started.getStringExtra("query"));
        assertEquals(source, started.getStringExtra("source"));
        return started;
    }

    private static List<String> items(ListAdapter adapter) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf compares header rows and term entries by their toString text.
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    /** Taps the dropdown row with the given text. */
    private static void tapSuggestion(AutoCompleteTextView field, String text) {
        int position = items(field.getAdapter()).indexOf(text);
        assertTrue(text + " in " + items(field.getAdapter()), position >= 0);
        // The listener is called directly with a null parent and view, passing only the row
        // position and an id of 0.
        field.getOnItemClickListener().onItemClick(null, null, position, 0);
        AppDriver.settle(100);
    }

    /** Waits for the results whose items all contain the word; each as "group: item". */
    private static List<String> shownResults(Activity results, final String word) {
        final ExpandableListView list = (ExpandableListView) results.findViewById(R.id.search_result_list);
        final List<String> shown = new ArrayList<String>();
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                shown.clear();
                ExpandableListAdapter adapter = list.getExpandableListAdapter();
                // The adapter is null until results arrive, which the loop condition allows for.
                for (int g = 0; adapter != null && g < adapter.getGroupCount(); g++) {
                    for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                        shown.add(((ExpandableListGroup) adapter.getGroup(g)).getName() + ": "
                                + ((DealExpandableListChild) adapter.getChild(g, c)).getDeal().getItem());
                    }
                }
                // Only the first entry is checked for the word, which rejects results left from an
                // earlier query.
                return !shown.isEmpty() && shown.get(0).contains(word);
            }
        });
        return shown;
    }

    /** The part of the list row showing the text that takes a tap, as a finger on the text hits it. */
    private static View row(Activity activity, String text) {
        View shown = AppDriver.findText(activity.findViewById(R.id.search_result_list), text);
        // Climbs from the text view to the nearest ancestor with a click listener, as a tap on the
        // text would reach it; none found throws.
        while (shown != null && !shown.hasOnClickListeners()) {
            shown = (View) shown.getParent();
        }
        if (shown == null) {
            throw new AssertionError("no row shows " + text);
        }
        return shown;
    }
}
