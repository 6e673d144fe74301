/*
 * Exercises the Delete stores screen: rows are picked by the text they show, Done asks for
 * confirmation, and the positive button removes the picked stores from the saved list. The @Before
 * saves the same three stores for each test, and selecting all three is refused with a toast that
 * leaves all three saved. The helpers settle pending UI work before reading texts or clicking, so
 * assertions see the screen after each action.
 */
package com.dravoria.android.grocery.store;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.store.activity.DeleteChainRegionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Removing saved stores from Settings, "Delete stores".
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteStoresJobTest {

    @Before
    public void saveStores() {
        // One region per chain, as AddStoreActivity saves them near zip 43215: 101, 201 and 301.
        AppDriver.saveStores(101, 201, 301);
    }

    @Test
    public void selectedStoresAreRemovedAfterConfirmation() {
        DeleteChainRegionActivity page = AppDriver.start(DeleteChainRegionActivity.class);
        // Rows come in name order, not in the saved order 101, 201, 301, and the remove action's
        // label is the last visible text.
        assertEquals(Arrays.asList("CareDrug", "FreshMart", "ValuGrocer", "Remove Stores"), texts(page));

        row(page, "FreshMart").performClick();
        row(page, "CareDrug").performClick();
        // Each tapped row joins the selection, and the count appears as text on the screen.
        assertTrue(texts(page).contains("2 selected"));
        clickText(page, "Done");

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to remove these 2 stores?", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
        confirm.findViewById(R.id.positive_button).performClick();

        // Confirming two of the three leaves only region 201 saved, and the list drops the removed
        // rows.
        assertEquals(Arrays.asList(201L), AppDriver.userManager().getMyStoresIDs());
        assertEquals(Arrays.asList("ValuGrocer", "Remove Stores"), texts(page));
    }

    @Test
    public void oneStoreMustRemain() {
        DeleteChainRegionActivity page = AppDriver.start(DeleteChainRegionActivity.class);
        row(page, "FreshMart").performClick();
        row(page, "ValuGrocer").performClick();
        row(page, "CareDrug").performClick();
        clickText(page, "Done");

        // With every store selected, Done shows the keep-one toast instead of the dialog, and
        // nothing is removed.
        assertEquals("You need to keep at least one store.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, AppDriver.userManager().getMyStores().size());
    }

    private static List<String> texts(Activity activity) {
        AppDriver.settle(0);
        return AppDriver.visibleTexts(activity);
    }

    /** The row of the store list that shows this text. */
    private static View row(Activity page, String text) {
        AppDriver.settle(0);
        ListView list = (ListView) page.findViewById(R.id.my_store_page_list);
        // Only the rows the ListView has as children are scanned, so a row not laid out is not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        // The failure lists the visible texts, which shows what the screen held when a row name
        // does not match.
        throw new AssertionError("no row " + text + " in " + AppDriver.visibleTexts(page));
    }

    private static void clickText(Activity page, String text) {
        AppDriver.settle(0);
        // Searching from the decor view covers the whole window, so texts outside the list, such
        // as Done, are found too.
        View view = AppDriver.findText(page.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + AppDriver.visibleTexts(page));
        }
        view.performClick();
        // Settling after the click lets a dialog or toast it opens be there for the next
        // assertion.
        AppDriver.settle(0);
    }
}
