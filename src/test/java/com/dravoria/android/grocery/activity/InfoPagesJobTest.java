package com.dravoria.android.grocery.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.deal.activity.DealDetailActivity;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.user.UserManager;
import com.google.inject.Injector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J30 the web info pages (from settings and the "?" links of deal detail) and J31 help.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InfoPagesJobTest {

    @Test
    public void privacyRowLoadsItsPageUnderItsTitle() {
        Activity settings = AppDriver.start(SettingsActivity.class);
        WebInfoActivity privacy = openPage(click(settings, "Privacy Policy"));
        assertPage(privacy, "http://www.shopper.example/app-privacy/", "Privacy Policy");

        // The spinner gives way to the page once it has loaded.
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.web_view_progress).getVisibility());
        WebView webView = (WebView) privacy.findViewById(R.id.info_web_view);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://www.shopper.example/app-privacy/");
        assertEquals(View.GONE, privacy.findViewById(R.id.web_view_progress).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Started without a page, it loads nothing.
        WebInfoActivity empty = AppDriver.start(WebInfoActivity.class);
        assertNull(shadowOf((WebView) empty.findViewById(R.id.info_web_view)).getLastLoadedUrl());
    }

    @Test
    public void questionMarksOfDealDetailOpenFaqAndGlossary() {
        Injector injector = RoboGuice.getOrCreateBaseApplicationInjector(RuntimeEnvironment.getApplication());
        for (Store store : injector.getInstance(StoreManager.class).lookupStoresByLocation(39.9612, -82.9988)) {
            if (store.getChainRegionId() == 301) {
                store.setId(0);
                injector.getInstance(UserManager.class).addMyStore(store);
            }
        }
        // Deal 5030: store credit, a rebate and a stackable coupon; opened as its sales row does.
        Intent toDetail = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class)
                .putExtra("dealId", 5030L).putExtra("chainRegionId", 301L).putExtra("dealListId", 3001L).putExtra("isFavorite", false);
        final DealDetailActivity detail = AppDriver.start(DealDetailActivity.class, toDetail);
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.deal_detail_progress).getVisibility() == View.GONE;
            }
        });

        detail.findViewById(R.id.deal_detail_store_credit_faq).performClick();
        assertPage(openPage(shadowOf(detail).getNextStartedActivity()),
                "http://www.bargainly.example/glossary/#cashBackType_storeCredit", "FAQ");

        ViewGroup coupons = (ViewGroup) detail.findViewById(R.id.deal_detail_coupon_list);
        // A coupon group without a glossary entry has no "?".
        assertEquals(View.GONE, groupHelp(coupons, "Mail in Rebate").getVisibility());
        groupHelp(coupons, "Stackable Coupons").performClick();
        assertPage(openPage(shadowOf(detail).getNextStartedActivity()),
                "http://www.grocerydeals.example/glossary/#coupon_stacks", "Glossary");
    }

    @Test
    public void helpRowsOpenFaqGlossaryAndFeedback() {
        Activity help = AppDriver.open(click(AppDriver.start(SettingsActivity.class), R.id.left_drawer_items, "Help"));
        assertEquals(Arrays.asList("FAQ", "Glossary", "Send Feedback"), rowTitles(help));

        assertPage(openPage(click(help, "FAQ")), "http://www.grocery-app.example/faq/", "FAQ");
        assertPage(openPage(click(help, "Glossary")), "http://www.grocery-app.example/glossary/", "Glossary");

        assertNull(click(help, "Send Feedback"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_send_feedback_help) != null);
    }

    private static WebInfoActivity openPage(Intent started) {
        assertEquals(WebInfoActivity.class.getName(), started.getComponent().getClassName());
        return (WebInfoActivity) AppDriver.open(started);
    }

    private static void assertPage(WebInfoActivity page, String url, String title) {
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.info_web_view)).getLastLoadedUrl());
        assertEquals(title, page.getSupportActionBar().getTitle().toString());
    }

    /** The "?" of the coupon group with the given name. */
    private static View groupHelp(ViewGroup coupons, String group) {
        for (int i = 0; i < coupons.getChildCount(); i++) {
            TextView name = (TextView) coupons.getChildAt(i).findViewById(R.id.deal_detail_coupon_group_name);
            if (name != null && group.equals(name.getText().toString())) {
                return coupons.getChildAt(i).findViewById(R.id.deal_detail_coupon_group_faq);
            }
        }
        throw new AssertionError("no coupon group " + group);
    }

    private static List<String> rowTitles(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.settings_list);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.menu_row_title)).getText().toString());
        }
        return titles;
    }

    /** Taps the settings row with the given title; returns the screen it starts, if any. */
    private static Intent click(Activity screen, String title) {
        return click(screen, R.id.settings_list, title);
    }

    /** Taps the row with the given title in the list (settings rows or drawer); returns the screen it starts, if any. */
    private static Intent click(Activity screen, int listId, String title) {
        ListView list = (ListView) screen.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.menu_row_title)).getText().toString())) {
                // Screens started before (e.g. by a screen opened earlier) are not this tap's.
                while (shadowOf(screen).getNextStartedActivity() != null) {
                }
                row.performClick();
                AppDriver.settle(50);
                return shadowOf(screen).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title);
    }
}
