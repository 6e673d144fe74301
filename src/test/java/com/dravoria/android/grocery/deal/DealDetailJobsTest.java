/*
 * Each test starts DealDetailActivity with the extras a deal row sends, usually waits through
 * AppDriver.waitUntil until the progress view is gone, and then reads views by id, clicks them,
 * and checks the dialog, toast or intent that results. Stores 101, 201 and 301 are saved before
 * every test, so deals in those chain regions load, while a deal in region 401 makes the screen
 * close itself. Helpers find coupon rows by their text and list the coupon section in display
 * order, so the assertions can compare whole sequences.
 */
package com.dravoria.android.grocery.deal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.persistence.database.DatabaseManager;
import com.dravoria.android.grocery.deal.activity.DealDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Deal detail and share a deal, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DealDetailJobsTest {

    /**
     * Runs before every test, so each deal opened below belongs to a saved store unless its region
     * is outside these three.
     */
    @Before
    public void saveStores() {
        // As AddStoreActivity saves the stores a user taps near zip 43215.
        AppDriver.saveStores(101, 201, 301);
    }

    @Test
    public void dealRowOpensDetailWithCouponsAndFinalPrice() {
        // Deal 5029 in region 301, list 3001, is opened as a favourite; that flag is why the
        // favourite icon is expected to be visible.
        DealDetailActivity detail = openLoaded(5029, 301, 3001, true);

        // The leading spaces are part of the expected text; the comparison is exact.
        assertEquals("    Shampoo, 12 oz", text(detail, R.id.deal_detail_item_product_name));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.deal_detail_item_fav_icon).getVisibility());
        assertEquals("$4.99", text(detail, R.id.deal_detail_item_price));
        // A final price starts the savings collapsed behind it.
        assertEquals("$1.99", text(detail, R.id.deal_detail_item_final_price_simple));
        assertEquals(View.GONE, detail.findViewById(R.id.deal_detail_more_savings_section_expanded).getVisibility());

        // Clicking expand switches the savings section from GONE to VISIBLE, which the next line
        // checks.
        detail.findViewById(R.id.deal_detail_expand).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.deal_detail_more_savings_section_expanded).getVisibility());
        // Group headers and coupon rows come back in one list, so "Mail in Rebate" is a header and
        // the entry after it is that group's only coupon.
        assertEquals(Arrays.asList("Mail in Rebate", "$3.00 back Shine Shampoo"), couponTexts(detail));
        // containsAll ignores position, so the final price and the rebate note only need to appear
        // somewhere among the visible texts.
        assertTrue(AppDriver.visibleTexts(detail).containsAll(Arrays.asList("$1.99", "after $3.00 rebate")));

        // A rebate coupon opens its URL.
        couponView(detail, "$3.00 back Shine Shampoo").performClick();
        // getNextStartedActivity hands back the intent the coupon click started; its action and
        // data are compared below.
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://rebates.example.com/shine", started.getDataString());

        detail.findViewById(R.id.deal_detail_policy_button).performClick();
        // latestDialogMessage also asserts the policy dialog is showing before reading its text.
        assertEquals("CareDrug store coupons stack with one manufacturer coupon per item.", latestDialogMessage());
    }

    @Test
    public void savingsPartsShowStacksLastStoreCreditCashBackExpiredAndPrintableCouponsAndFree() {
        // The stackable coupon comes first from the server but is shown last, in its own group.
        DealDetailActivity stacked = openLoaded(5030, 301, 3001, false);
        // The expected list shows the stackable group after the rebate group, even though the
        // server sends that coupon first.
        assertEquals(Arrays.asList("Mail in Rebate", "$3.00 back Shine Shampoo", "Stackable Coupons", "$1.00 off CareDrug Shampoo"),
                couponTexts(stacked));
        assertEquals("$2 CareCash", text(stacked, R.id.deal_detail_cashback_group));

        // The cash-back deal comes from list 3002, not 3001, in the same region 301.
        DealDetailActivity cashBack = openLoaded(5036, 301, 3002, false);
        assertEquals("Earn $5 CareCash back when you spend $25 on participating items.",
                text(cashBack, R.id.deal_detail_sale_list_description));
        assertEquals(View.VISIBLE, cashBack.findViewById(R.id.deal_detail_cashback).getVisibility());

        DealDetailActivity expired = openLoaded(5006, 101, 1001, false);
        TextView expiredCoupon = couponView(expired, "EXPIRED: $0.50 off Golden Grain Bread");
        // Only the strike-through bit of the paint flags is tested; any other flags may be set.
        assertTrue((expiredCoupon.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // A coupon with a URL that is no rebate explains printables instead of opening it.
        DealDetailActivity printable = openLoaded(5001, 101, 1001, false);
        couponView(printable, "$1.00 off Acme Dairy Milk, 1 gal").performClick();
        assertEquals(printable.getString(R.string.about_printables), latestDialogMessage());
        // A null result means the click started no activity; it only showed the dialog.
        assertNull(shadowOf(printable).getNextStartedActivity());

        DealDetailActivity free = openLoaded(5008, 101, 1001, false);
        // A zero final price shows the word "Free" instead of a dollar amount.
        assertEquals("Free", text(free, R.id.deal_detail_item_final_price_simple));
    }

    @Test
    public void dealLeftWhileLoadingIsShownOnReturn() {
        // Only dealId is put in, unlike open, which also sets region, list and favourite extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class).putExtra("dealId", 5003L);
        ActivityController<DealDetailActivity> controller;
        // The fetch waits for the database, which this thread holds, so the user leaves before it ends.
        synchronized (AppDriver.instance(DatabaseManager.class)) {
            controller = Robolectric.buildActivity(DealDetailActivity.class, intent).setup();
            controller.pause().stop();
        }
        // The wait afterwards checks that the result of the load reaches the screen after it comes
        // back from the stopped state.
        controller.restart().resume();
        final DealDetailActivity detail = controller.get();
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.deal_detail_progress).getVisibility() == View.GONE;
            }
        });
        assertEquals("Ground Coffee, 12 oz", text(detail, R.id.deal_detail_item_product_name));
    }

    @Test
    public void dealOfUnsavedStoreClosesWithExpiredMessage() {
        // open is used rather than openLoaded, because openLoaded asserts the screen is not
        // finishing, and for region 401 the test expects exactly that.
        final DealDetailActivity detail = open(5040, 401, 4001, false);
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals("This deal is no longer available.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheDealTextThroughAChooserAndLogsIt() {
        // The event count is taken first, so events logged by other tests don't matter; only the
        // increase of one is checked.
        final int sharedBefore = AppDriver.receivedEvents("ShareDeal", 5003L);
        DealDetailActivity detail = openLoaded(5003, 101, 1001, false);

        detail.findViewById(R.id.deal_detail_share_button).performClick();

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the start of the shared text is checked: name, sale line and lowest price, each
        // followed by a blank line.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Ground Coffee, 12 oz\n\n"
                + "On sale this week at FreshMart for $6.99\n\n"
                + "Get it as low as $4.99 after coupons\n\n"));
        // The event can arrive after the click returns, so the count is polled until it is one
        // more than before.
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.receivedEvents("ShareDeal", 5003L) == sharedBefore + 1;
            }
        });
    }

    /** Opens the detail screen with the extras a deal row sends (AbstractExpandableDealListAdapterBuilder). */
    private static DealDetailActivity open(long dealId, long chainRegionId, long dealListId, boolean isFavorite) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class);
        intent.putExtra("dealId", dealId);
        intent.putExtra("chainRegionId", chainRegionId);
        intent.putExtra("dealListId", dealListId);
        intent.putExtra("isFavorite", isFavorite);
        return AppDriver.start(DealDetailActivity.class, intent);
    }

    /**
     * Waits for the progress view to go, then asserts the screen did not close itself, so a deal
     * from an unsaved store fails here instead of in a later view lookup.
     */
    private static DealDetailActivity openLoaded(long dealId, long chainRegionId, long dealListId, boolean isFavorite) {
        final DealDetailActivity detail = open(dealId, chainRegionId, dealListId, isFavorite);
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.deal_detail_progress).getVisibility() == View.GONE;
            }
        });
        assertTrue(!detail.isFinishing());
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The group names and coupon rows of the coupon section, in order. */
    private static List<String> couponTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.deal_detail_coupon_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.deal_detail_coupon_group_name);
            // A row with a group-name view is a header and contributes that name; every other row
            // contributes its coupon text.
            texts.add((name != null ? name : (TextView) row.findViewById(R.id.deal_detail_coupon)).getText().toString());
        }
        return texts;
    }

    private static TextView couponView(Activity activity, String text) {
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.deal_detail_coupon_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View coupon = row.findViewById(R.id.deal_detail_coupon);
            // Header rows have no coupon view, so the null check skips them; the first row whose
            // text matches exactly is returned.
            if (coupon != null && text.equals(((TextView) coupon).getText().toString())) {
                return (TextView) coupon;
            }
        }
        // The failure message lists every row's text, so a mismatch shows what the section held
        // instead.
        throw new AssertionError("no coupon " + text + " in " + couponTexts(activity));
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }
}
