/*
 * Checks that rows in settings and help, and the question-mark links of deal detail, start the web
 * info screen with the right page address and action bar title. Each test taps a row or link and
 * takes the intent it started; openPage asserts the target class and opens it, and assertPage
 * compares the WebView's last loaded URL and the title. The h2000dp qualifier gives a tall screen,
 * so more menu rows are laid out as child views at once.
 */
package com.dravoria.android.grocery.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.deal.activity.DealDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web info pages (from settings and the "?" links of deal detail) and help.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InfoPagesJobTest {

    @Test
    public void privacyRowLoadsItsPageUnderItsTitle() {
        Activity settings = AppDriver.start(SettingsActivity.class);
        // clickMenuRow returns the intent the row started, and openPage turns it into the running
        // web screen.
        WebInfoActivity privacy = openPage(AppDriver.clickMenuRow(settings, "Privacy Policy"));
        assertPage(privacy, "http://www.shopper.example/app-privacy/", "Privacy Policy");

        // The spinner gives way to the page once it has loaded.
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.web_view_progress).getVisibility());
        WebView webView = (WebView) privacy.findViewById(R.id.info_web_view);
        // The Robolectric WebView shadow does not load pages, so the screen's own WebViewClient is
        // told by hand that loading ended.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://www.shopper.example/app-privacy/");
        assertEquals(View.GONE, privacy.findViewById(R.id.web_view_progress).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Started without a page, it loads nothing.
        WebInfoActivity empty = AppDriver.start(WebInfoActivity.class);
        // With no url extra the last loaded URL stays null, meaning loadUrl was never called on
        // this screen.
        assertNull(shadowOf((WebView) empty.findViewById(R.id.info_web_view)).getLastLoadedUrl());
    }

    @Test
    public void questionMarksOfDealDetailOpenFaqAndGlossary() {
        AppDriver.saveStores(301);
        // Deal 5030: store credit, a rebate and a stackable coupon; opened as its sales row does.
        Intent toDetail = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class)
                .putExtra("dealId", 5030L).putExtra("chainRegionId", 301L).putExtra("dealListId", 3001L).putExtra("isFavorite", false);
        final DealDetailActivity detail = AppDriver.start(DealDetailActivity.class, toDetail);
        // Deal detail loads asynchronously; the progress view going GONE marks the end, after
        // which the coupon groups and their links exist.
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.deal_detail_progress).getVisibility() == View.GONE;
            }
        });

        detail.findViewById(R.id.deal_detail_store_credit_faq).performClick();
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own intent and not an earlier one.
        assertPage(openPage(shadowOf(detail).getNextStartedActivity()),
                "http://www.bargainly.example/glossary/#cashBackType_storeCredit", "FAQ");

        ViewGroup coupons = (ViewGroup) detail.findViewById(R.id.deal_detail_coupon_list);
        // A coupon group without a glossary entry has no "?".
        assertEquals(View.GONE, groupHelp(coupons, "Mail in Rebate").getVisibility());
        // The stackable group links to the glossary page anchored at coupon_stacks, with the title
        // Glossary rather than FAQ.
        groupHelp(coupons, "Stackable Coupons").performClick();
        assertPage(openPage(shadowOf(detail).getNextStartedActivity()),
                "http://www.grocerydeals.example/glossary/#coupon_stacks", "Glossary");
    }

    @Test
    public void helpRowsOpenFaqGlossaryAndFeedback() {
        // The id argument names the list the row is looked up in, here the drawer items of the
        // settings screen.
        Activity help = AppDriver.open(AppDriver.clickMenuRow(AppDriver.start(SettingsActivity.class), R.id.left_drawer_items, "Help"));
        assertEquals(Arrays.asList("FAQ", "Glossary", "Send Feedback"), AppDriver.menuRowTitles(help));

        assertPage(openPage(AppDriver.clickMenuRow(help, "FAQ")), "http://www.grocery-app.example/faq/", "FAQ");
        assertPage(openPage(AppDriver.clickMenuRow(help, "Glossary")), "http://www.grocery-app.example/glossary/", "Glossary");

        // Send Feedback starts no activity, so clickMenuRow returns null; it shows a dialog
        // instead, recognised by its help view.
        assertNull(AppDriver.clickMenuRow(help, "Send Feedback"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_send_feedback_help) != null);
    }

    /**
     * Fails when the intent targets another class, then opens it; the cast relies on that class
     * check.
     */
    private static WebInfoActivity openPage(Intent started) {
        assertEquals(WebInfoActivity.class.getName(), started.getComponent().getClassName());
        return (WebInfoActivity) AppDriver.open(started);
    }

    private static void assertPage(WebInfoActivity page, String url, String title) {
        // Compares the address the WebView was last told to load, not one it finished loading.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.info_web_view)).getLastLoadedUrl());
        assertEquals(title, page.getSupportActionBar().getTitle().toString());
    }

    /** The "?" of the coupon group with the given name. */
    private static View groupHelp(ViewGroup coupons, String group) {
        // Scans the direct children of the coupon list; a child without a group-name view is
        // skipped by the null check.
        for (int i = 0; i < coupons.getChildCount(); i++) {
            TextView name = (TextView) coupons.getChildAt(i).findViewById(R.id.deal_detail_coupon_group_name);
            if (name != null && group.equals(name.getText().toString())) {
                return coupons.getChildAt(i).findViewById(R.id.deal_detail_coupon_group_faq);
            }
        }
        // Failing with the group's name points at the missing group, where a null return would
        // only end in a NullPointerException at the caller.
        throw new AssertionError("no coupon group " + group);
    }
}
