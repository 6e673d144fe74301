package com.dravoria.android.grocery.feedback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.HelpActivity;
import com.dravoria.android.grocery.activity.StartupActivity;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.deal.activity.DealDetailActivity;
import com.dravoria.android.grocery.deal.activity.SalesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rating prompts on the sales screen, the contact-share popup and the final-price
 * popup on drawer screens, each after the launches, days or detail views its settings ask for.
 * A launch is a run of the startup screen; days pass by moving the app's stored times back.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptsJobTest {

    @Test
    public void preRatingWaitsForLaunchesAndDaysAndNotSoMuchOpensFeedback() {
        AppDriver.saveStores(101, 201); // so a launch opens the sales screen
        launch();
        daysPass(3);
        // Two launches of the three ratingsDelayLaunches asks for.
        loadedSales(launch());
        assertFalse(shownTitles().contains(string(R.string.pre_ratings_title)));

        loadedSales(launch());
        Dialog preRating = dialogTitled(string(R.string.pre_ratings_title));
        assertEquals(string(R.string.pre_ratings_dismiss), click(preRating, R.id.negative_button));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_send_feedback_help).isShown());
    }

    @Test
    public void ratingChosenFromThePreRatingIsKeptAcrossAnUpgrade() {
        AppDriver.saveStores(101, 201);
        launch();
        launch();
        daysPass(3);
        Activity sales = loadedSales(launch());
        click(dialogTitled(string(R.string.pre_ratings_title)), R.id.positive_button);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(string(R.string.dontAsk), string(R.string.notRightNow)),
                Arrays.asList(text(rating, R.id.negative_button), text(rating, R.id.middle_button)));
        click(rating, R.id.positive_button);
        Intent market = shadowOf(sales).getNextStartedActivity();
        assertEquals("market://details?id=" + sales.getPackageName(), market.getDataString());

        // After an upgrade the prompts start over, unless the user has rated or dismissed.
        dataStore().setStringValue(DefaultFeedbackManager.RATINGS_CURRENT_APP_VERSION, "0.9");
        launch();
        launch();
        daysPass(3);
        loadedSales(launch());
        assertFalse(shownTitles().contains(string(R.string.pre_ratings_title)));
    }

    @Test
    public void contactSharePopupAfterMoreLaunchesThanItsDelayThenOnceMoreAfterTwiceTheDays() {
        // Without saved stores a launch ends on sign-up, so no rating prompt joins in.
        launch();
        launch();
        launch();
        daysPass(3);
        String title = string(R.string.app_share_popup_title);
        AppDriver.start(HelpActivity.class);
        assertFalse(shownTitles().contains(title));

        launch();
        AppDriver.start(HelpActivity.class);
        assertEquals(string(R.string.notRightNow), click(dialogTitled(title), R.id.negative_button));
        AppDriver.start(HelpActivity.class);
        assertFalse(shownTitles().contains(title));

        daysPass(3);
        Activity help = AppDriver.start(HelpActivity.class);
        Dialog popup = dialogTitled(title);
        assertEquals(string(R.string.dontAsk), text(popup, R.id.negative_button));
        click(popup, R.id.positive_button);
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        daysPass(30);
        AppDriver.start(HelpActivity.class);
        assertFalse(shownTitles().contains(title));
    }

    @Test
    public void finalPricePopupOnceAfterTenDealDetailViews() {
        AppDriver.saveStores(101, 201);
        ActivityController<SalesActivity> sales = Robolectric.buildActivity(SalesActivity.class).setup();
        String title = string(R.string.final_price_popup_title);
        viewDeals(sales, 9);
        assertFalse(shownTitles().contains(title));

        viewDeals(sales, 1);
        click(dialogTitled(title), R.id.negative_button);
        viewDeals(sales, 1);
        assertFalse(shownTitles().contains(title));
    }

    private static DataStore dataStore() {
        return AppDriver.instance(DataStore.class);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Runs the startup screen, which counts the launch, and returns the screen it goes on to. */
    private static Intent launch() {
        AppDriver.start(StartupActivity.class);
        final Intent[] next = new Intent[1];
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Moves the install time and the last rating prompt back, as if the days had passed. */
    private static void daysPass(int days) {
        long shift = days * 24L * 60 * 60 * 1000;
        DataStore dataStore = dataStore();
        for (String key : new String[]{"first_installed_time", DefaultFeedbackManager.RATINGS_DATE_LAST_SEEN}) {
            long time = dataStore.getLongValue(key, -1L);
            if (time != -1) {
                dataStore.setLongValue(key, time - shift);
            }
        }
    }

    /** Opens the sales screen a launch went on to and waits for its deals. */
    private static Activity loadedSales(Intent intent) {
        assertEquals(SalesActivity.class.getName(), intent.getComponent().getClassName());
        final Activity sales = AppDriver.open(intent);
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return sales.findViewById(R.id.sales_spinner).getVisibility() == View.GONE;
            }
        });
        return sales;
    }

    /** Leaves the sales screen for a deal's detail screen the given times, then comes back. */
    private static void viewDeals(ActivityController<SalesActivity> sales, int times) {
        sales.pause().stop();
        for (int i = 0; i < times; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DealDetailActivity.class);
            intent.putExtra("dealId", 5003L);
            intent.putExtra("chainRegionId", 101L);
            intent.putExtra("dealListId", 1001L);
            Robolectric.buildActivity(DealDetailActivity.class, intent).setup().pause().stop().destroy();
        }
        sales.restart().start().resume();
        AppDriver.settle(50);
    }

    /** Titles of the titled dialogs (not the sale-list selection) showing once the screen has settled. */
    private static List<String> shownTitles() {
        AppDriver.settle(100);
        List<String> titles = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.alertTitle) != null) {
                titles.add(text(dialog, R.id.alertTitle));
            }
        }
        return titles;
    }

    private static Dialog dialogTitled(final String title) {
        final Dialog[] found = new Dialog[1];
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog.isShowing() && dialog.findViewById(R.id.alertTitle) != null && title.equals(text(dialog, R.id.alertTitle))) {
                        found[0] = dialog;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps a dialog button and returns its label. */
    private static String click(Dialog dialog, int id) {
        String label = text(dialog, id);
        dialog.findViewById(id).performClick();
        AppDriver.settle(100);
        return label;
    }
}
