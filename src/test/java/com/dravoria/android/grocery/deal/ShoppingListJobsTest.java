/*
 * Drives ShoppingListActivity under Robolectric. @Before saves three stores and adds four deals.
 * The tests cover grouping, strike-through, swipe-to-remove with undo, offline taps, expired items
 * removed at startup, the custom-item form and delete mode. Saved state is checked through
 * AppDriver.shoppingListItem and the user manager, and the screen is read from shown views after
 * AppDriver.settle(0). Rows are found among the list's current children, so h1200dp keeps all of
 * them laid out. swipe() sends touch events and then idles the main looper for a second.
 */
package com.dravoria.android.grocery.deal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.StartupActivity;
import com.dravoria.android.grocery.deal.activity.DealDetailActivity;
import com.dravoria.android.grocery.deal.activity.ShoppingListActivity;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreDealList;
import com.dravoria.android.grocery.widget.expandableListView.ExpandableListGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shopping list, adding a custom item and delete mode, with deals from the
 * backend stand-in added as a deal row's "+" adds them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ShoppingListJobsTest {

    @Before
    public void saveStoresAndAddDeals() {
        // One region per chain, as AddStoreActivity saves them near zip 43215: 101, 201 and 301.
        AppDriver.saveStores(101, 201, 301);
        // These four ids are the deals whose names the tests find on screen.
        AppDriver.addToShoppingList(5001, 5003, 5019, 5029);
    }

    @Test
    public void listGroupsByStoreAndListStrikesSwipesUndoesAndOpensDetail() {
        ActivityController<ShoppingListActivity> controller = Robolectric.buildActivity(ShoppingListActivity.class).setup();
        ShoppingListActivity list = controller.get();
        // The custom group comes first even with no items, followed by one group per store list.
        assertEquals(Arrays.asList("My Own Items", "CareDrug Weekly Ad", "FreshMart Weekly Ad", "ValuGrocer Weekly Circular"),
                groupNames(list));
        // A header pairs the list name with its item count, so "(2)" is the list holding two of
        // the deals.
        assertShows(list, "Weekly Ad (1)", "Weekly Ad (2)", "Weekly Circular (1)");

        // The row's checkbox marks the saved item as struck through.
        row(list, "Milk, 1 gal").findViewById(R.id.checkbox_view_checkbox).performClick();
        assertTrue(AppDriver.shoppingListItem(5001).isStrikeThrough());

        // A swiped item waits behind an undo row; it goes once the screen is left.
        swipe(content(row(list, "Ground Coffee, 12 oz")));
        assertShows(list, "Item removed");
        shown(list, R.id.shopping_list_undo_button).performClick();
        assertFalse(texts(list).contains("Item removed"));
        swipe(content(row(list, "Ground Coffee, 12 oz")));
        // While the undo row shows, the swiped item is still saved.
        assertTrue(AppDriver.shoppingListItem(5003) != null);
        // The pending removal is carried out when the activity pauses, so resuming shows the item
        // gone.
        controller.pause().resume();
        assertTrue(AppDriver.shoppingListItem(5003) == null);
        assertFalse(texts(list).contains("Ground Coffee, 12 oz"));

        content(row(list, "Shampoo, 12 oz")).performClick();
        Activity detail = AppDriver.next();
        assertTrue(detail instanceof DealDetailActivity);
        // The detail screen gets the tapped deal's id in the "dealId" extra.
        assertEquals(5029, detail.getIntent().getLongExtra("dealId", 0));
    }

    @Test
    public void swipingAnotherItemRemovesTheFirstAndLeavesTheSecondPending() {
        AppDriver.addToShoppingList(5004); // FreshMart: Milk, Ground Coffee, then Bananas

        ActivityController<ShoppingListActivity> controller = Robolectric.buildActivity(ShoppingListActivity.class).setup();
        ShoppingListActivity list = controller.get();

        swipe(content(row(list, "Milk, 1 gal")));
        swipe(content(row(list, "Ground Coffee, 12 oz")));
        // Swiping a second item removes the first at once; only one item waits for undo at a time.
        assertTrue(AppDriver.shoppingListItem(5001) == null);
        assertTrue(AppDriver.shoppingListItem(5003) != null);
        assertShows(list, "Item removed");

        controller.pause();
        // Pausing removes the pending coffee item too, leaving the other three ids.
        assertEquals(Arrays.asList(5004L, 5019L, 5029L), sorted(AppDriver.userManager().getShoppingListIds()));
    }

    @Test
    public void offlineATappedDealOnlySaysSo() {
        ShoppingListActivity list = AppDriver.start(ShoppingListActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the tap must not open the detail screen.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        content(row(list, "Shampoo, 12 oz")).performClick();

        assertEquals("No internet connection. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void itemsOfAnEndedListLeaveAtStartupAndTheListSaysSoOnce() {
        // Store 201 as saved a week ago, while its list 2002 was current, and a deal added from it.
        Store store = AppDriver.storeManager().getSavedStore(201);
        // A list that ended three days ago is attached to the saved store before its deal is
        // added, so the added item belongs to an ended list.
        StoreDealList lastWeek = new StoreDealList();
        lastWeek.setId(2002);
        lastWeek.setName("Last Week");
        lastWeek.setStartDate(day(-10));
        // Dates come from day() at midnight.
        lastWeek.setEndDate(day(-3));
        store.addList(lastWeek);
        AppDriver.storeManager().save(store);
        AppDriver.addToShoppingList(5025);
        assertTrue(AppDriver.shoppingListItem(5025) != null);

        AppDriver.start(StartupActivity.class);
        // Polls until startup has started its next activity; by then the item from the ended list
        // is gone.
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null;
            }
        });
        assertTrue(AppDriver.shoppingListItem(5025) == null);

        ShoppingListActivity list = AppDriver.start(ShoppingListActivity.class);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("Expired items removed from your list: 1", ((TextView) notice.findViewById(R.id.message)).getText().toString());
        notice.findViewById(R.id.negative_button).performClick();
        assertFalse(notice.isShowing());
        // The four items added in @Before are untouched.
        assertEquals(4, AppDriver.userManager().getShoppingListDealItems().size());

        AppDriver.start(ShoppingListActivity.class);
        // Starting the list again shows no new dialog: the latest is still the dismissed notice.
        assertTrue(ShadowDialog.getLatestDialog() == notice);
    }

    @Test
    public void customGroupPlusAddsTypedItemAndNothingWhenEmpty() {
        ShoppingListActivity list = AppDriver.start(ShoppingListActivity.class);

        shown(list, R.id.add_custom_button).performClick();
        TextView field = (TextView) shown(list, R.id.add_custom_item_field);
        field.setText("Paper towels");
        // The Done action submits the typed text as a new custom item.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(Collections.singletonList("Paper towels"), customItems());
        assertShows(list, "My Own Items (1)", "Paper towels");

        // Done and the erase button on empty text, and Back, close the form, add nothing and leave
        // "+" ready to open it again.
        shown(list, R.id.add_custom_button).performClick();
        field = (TextView) shown(list, R.id.add_custom_item_field);
        // Done on an empty field only closes the form.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(field.isShown());
        shown(list, R.id.add_custom_button).performClick();
        shown(list, R.id.add_custom_item_erase).performClick();
        assertFalse(field.isShown());
        shown(list, R.id.add_custom_button).performClick();
        // A Back key-up is delivered before the input method sees it, as the field receives it
        // with the keyboard open.
        field.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(field.isShown());
        shown(list, R.id.add_custom_button).performClick();
        // The same field view becomes shown again, and the earlier item is still the only one.
        assertTrue(field.isShown());
        assertEquals(Collections.singletonList("Paper towels"), customItems());
    }

    @Test
    public void deleteModePreselectsStruckItemsSelectsAllAndRemovesTheSelection() {
        ShoppingListActivity list = AppDriver.start(ShoppingListActivity.class);
        row(list, "Milk, 1 gal").findViewById(R.id.checkbox_view_checkbox).performClick();
        swipe(content(row(list, "Ground Coffee, 12 oz")));

        // Delete mode takes the swiped item away and starts with the struck one selected.
        shadowOf(list).clickMenuItem(R.id.delete);
        // Entering delete mode carries out the pending swipe removal.
        assertTrue(AppDriver.shoppingListItem(5003) == null);
        assertShows(list, "1 selected");
        assertFalse(texts(list).contains("Item removed"));
        // The search field is hidden while delete mode lasts and returns once it ends.
        assertFalse(searchShown(list));

        content(row(list, "Chocolate Milk, 1/2 gal")).performClick();
        assertShows(list, "2 selected");
        actionItem(list, R.id.my_list_select_all).performClick();
        // Select all covers the three remaining deals: milk, chocolate milk and shampoo.
        assertShows(list, "3 selected");
        content(row(list, "Shampoo, 12 oz")).performClick();
        // Tapping a selected row deselects it.
        assertShows(list, "2 selected");
        actionItem(list, R.id.my_list_remove).performClick();

        // Removing the two selected items leaves only the shampoo deal.
        assertEquals(Collections.singletonList(5029L), AppDriver.userManager().getShoppingListIds());
        assertTrue(searchShown(list));
    }

    @Test
    public void leavingDeleteModeRemovesNothing() {
        ShoppingListActivity list = AppDriver.start(ShoppingListActivity.class);
        shadowOf(list).clickMenuItem(R.id.delete);
        content(row(list, "Shampoo, 12 oz")).performClick();
        assertShows(list, "1 selected");

        // Closing action mode through its close button leaves every item in place.
        list.findViewById(android.support.v7.appcompat.R.id.action_mode_close_button).performClick();

        assertEquals(4, AppDriver.userManager().getShoppingListDealItems().size());
        assertTrue(searchShown(list));
    }

    /** What the screen shows once queued work has run. */
    private static List<String> texts(Activity activity) {
        // Runs queued main-thread work first so texts match the latest state.
        AppDriver.settle(0);
        return AppDriver.visibleTexts(activity);
    }

    private static boolean searchShown(Activity list) {
        AppDriver.settle(0);
        return list.findViewById(R.id.shopping_list_search).isShown();
    }

    private static void assertShows(Activity activity, String... expected) {
        List<String> texts = texts(activity);
        // The failure message lists every shown text.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(expected)));
    }

    private static List<Long> sorted(List<Long> ids) {
        Collections.sort(ids);
        return ids;
    }

    private static List<String> customItems() {
        List<String> names = new ArrayList<String>();
        for (CustomListItem item : AppDriver.userManager().getShoppingCustomItemList()) {
            // A custom item keeps its typed text as its deal's item name.
            names.add(item.getDeal().getItem());
        }
        return names;
    }

    /** The item of the shown action mode bar with this menu id. */
    private static View actionItem(Activity activity, int id) {
        View item = find(activity.getWindow().getDecorView(), id);
        if (item == null) {
            throw new AssertionError("no action item " + id);
        }
        return item;
    }

    private static View find(View view, int id) {
        // A depth-first search from the decor view, since action mode items are not inside the
        // content; it returns the first shown menu item view with this id.
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> groupNames(ShoppingListActivity list) {
        ExpandableListAdapter adapter = listView(list).getExpandableListAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            names.add(((ExpandableListGroup) adapter.getGroup(i)).getName());
        }
        return names;
    }

    private static ExpandableListView listView(Activity list) {
        return (ExpandableListView) list.findViewById(R.id.my_list_deal_list);
    }

    /** The shown row of the item with this name. */
    private static View row(Activity list, String itemName) {
        AppDriver.settle(0);
        ExpandableListView view = listView(list);
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView name = (TextView) view.getChildAt(i).findViewById(R.id.deal_list_item_product_name);
            // Hidden name views are skipped so only a displayed row matches.
            if (name != null && name.isShown() && itemName.equals(name.getText().toString())) {
                return view.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + itemName + " in " + AppDriver.visibleTexts(list));
    }

    /** The shown view with this id in the list. */
    private static View shown(Activity list, int id) {
        ExpandableListView view = listView(list);
        for (int i = 0; i < view.getChildCount(); i++) {
            View found = view.getChildAt(i).findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        throw new AssertionError("nothing shown with id " + id + " in " + AppDriver.visibleTexts(list));
    }

    /** The deal part of a row, which takes taps and swipes. */
    private static View content(View row) {
        // The first child of the item container is the part that takes taps and swipes.
        return ((ViewGroup) row.findViewById(R.id.shopping_list_item)).getChildAt(0);
    }

    /** Today plus the given number of days, at midnight. */
    private static Date day(int offset) {
        Calendar cal = Calendar.getInstance();
        // Clearing the time fields makes the dates fall at the start of a day, so the list's range
        // is whole days.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_YEAR, offset);
        return cal.getTime();
    }

    /** A finger drawn across most of the view's width, then the dismiss animation run out. */
    private static void swipe(View view) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float width = view.getWidth();
        // The finger starts 5 px in and moves 20% of the width every 50 ms; for a 1000 px view it
        // passes 205, 405, 605 and 805, then lifts at 805 after 250 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, MotionEvent.ACTION_MOVE, 5 + width * 0.2f * step, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, 5 + width * 0.8f, y, 0));
        // Advances the main looper's clock by one second so the dismiss animation and any delayed
        // callbacks finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
