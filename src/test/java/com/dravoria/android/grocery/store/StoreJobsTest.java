/*
 * Covers the add-store screen: finding stores by zip or by the device's last known location,
 * picking a chain's location from its dialog, the selection mode that saves and unsaves stores,
 * the sales screen's first choice of sale lists, and the request-a-store form. A Geocoder shadow
 * answers zip 43215 and its exact coordinates with one Columbus address and records every lookup
 * made on the main looper; the tests assert that record stays empty. Because the record is static,
 * forgetLookups clears it before each test. The helpers populate a ListView before reading its
 * rows, then collect the visible non-empty texts of each row.
 */
package com.dravoria.android.grocery.store;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.store.activity.AddStoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Find and add stores (then choose their sale lists on the sales screen), change the location by zip, request a missing store, on the
 * backend stand-in (zip 43215 is Columbus, OH).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StoreJobsTest.ZipGeocoder.class)
public class StoreJobsTest {

    /**
     * getFromLocation compares these with ==, so only these exact doubles resolve to the Columbus
     * address.
     */
    private static final double LAT = 39.9612;
    private static final double LON = -82.9988;
    /**
     * The chains the list shows for zip 43215, in their order on screen.
     */
    private static final List<String> COLUMBUS_CHAINS = Arrays.asList("CareDrug", "FreshMart", "ValuGrocer");

    @Before
    public void forgetLookups() {
        // The main-thread record is a static list shared by all tests, so it is emptied before
        // each one.
        ZipGeocoder.onMainThread.clear();
    }

    @Test
    public void findStoresByZipThenAddAndRemoveThemKeepingOne() {
        // IS_WELCOME set to true opens the screen with the welcome popup, which is dismissed once
        // the results show.
        Intent welcome = new Intent(RuntimeEnvironment.getApplication(), AddStoreActivity.class).putExtra(AddStoreActivity.IS_WELCOME, true);
        AddStoreActivity activity = AppDriver.start(AddStoreActivity.class, welcome);
        // A four-digit zip is refused with the zip error toast.
        enterZip(activity, "4321");
        assertEquals(activity.getString(R.string.zip_error), ShadowToast.getTextOfLatestToast());

        // The count of FindStores events before this search, so the wait below passes only once
        // the search adds one more.
        final int finds = AppDriver.receivedEvents("FindStores", null);
        enterZip(activity, "43215");
        ListView list = waitForList(activity);
        assertEquals(COLUMBUS_CHAINS, rowTexts(list));
        ShadowDialog.getLatestDialog().dismiss(); // the welcome popup
        // The zip and the location name were looked up off the UI thread; the zip search is logged.
        assertEquals(new ArrayList<String>(), ZipGeocoder.onMainThread);
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.receivedEvents("FindStores", null) > finds;
            }
        });

        // FreshMart has two regions: its nearest locations of both, a page of 20 of region 101's 25 and region 102's 3.
        row(list, "FreshMart").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final ListView locations = (ListView) dialog.findViewById(R.id.store_location_list_view);
        // The location dialog's list fills asynchronously; an attached adapter marks that its
        // locations have arrived.
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return locations.getAdapter() != null;
            }
        });
        // 23 is the page of 20 from region 101 plus all 3 of region 102.
        assertEquals(23, locations.getCount());
        // Each neighbouring pair is compared, so the merged list of both regions must be in
        // ascending distance.
        for (int i = 1; i < locations.getCount(); i++) {
            assertTrue(((StoreLocation) locations.getItemAtPosition(i - 1)).getDistance() <= ((StoreLocation) locations.getItemAtPosition(i)).getDistance());
        }
        // populateItems creates the row views, so getChildAt(0) exists.
        shadowOf(locations).populateItems();
        assertEquals(Arrays.asList("120 N High St", "Columbus, OH 43215", "0.25 mi"), texts(locations.getChildAt(0)));
        locations.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        // After a location is picked, that row shows the location's street and its zip+4 line in
        // place of the chain name.
        assertEquals(Arrays.asList("CareDrug", "120 N High St", "Columbus, OH 43215-1234", "ValuGrocer"), rowTexts(list));
        // Picking a location also selects the store, so the selection count starts at 1.
        assertEquals("1 selected", title(activity));

        // Tapping an unselected row selects it and tapping it again deselects it, and each tap
        // updates the count in the bar title.
        row(list, "CareDrug").performClick();
        assertEquals("2 selected", title(activity));
        row(list, "CareDrug").performClick();
        assertEquals("1 selected", title(activity));
        // Only region 101, from the picked location, is saved; CareDrug was added and removed
        // again.
        assertEquals(Arrays.asList(101L), savedStoreIds(activity));

        // Removing the last store ends the selection, and the screen stays: one store must be kept.
        row(list, "120 N High St").performClick();
        // Settles so the selection's end and the toast are processed before the checks.
        AppDriver.settle(0);
        assertEquals(new ArrayList<Long>(), savedStoreIds(activity));
        assertEquals(activity.getString(R.string.my_store_list_remove_limit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        row(list, "ValuGrocer").performClick();
        // With region 201 saved, closing the action mode finishes the screen and starts the next
        // one.
        activity.findViewById(R.id.action_mode_close_button).performClick();
        AppDriver.settle(0);
        assertEquals(Arrays.asList(201L), savedStoreIds(activity));
        assertTrue(activity.isFinishing());

        // The sales screen opens on the choice of sale lists, as the saved store is not chosen yet.
        final Activity sales = AppDriver.open(shadowOf(activity).getNextStartedActivity());
        assertTrue(sales instanceof SalesActivity);
        Dialog selection = ShadowDialog.getLatestDialog();
        assertTrue(selection.isShowing());
        // Choosing the saved store and pressing Go loads its sale lists; the text All (6)
        // appearing ends the wait.
        row((ListView) selection.findViewById(R.id.store_selection_list_view), "ValuGrocer").performClick();
        selection.findViewById(R.id.store_selection_go).performClick();
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.visibleTexts(sales).contains("All (6)");
            }
        });
    }

    @Test
    public void locateMeThenChangeTheLocationByZip() {
        // The permission is granted first so Locate me reads the last known GPS location without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A point in northern Michigan, where one chain is found.
        Location northMichigan = new Location(LocationManager.GPS_PROVIDER);
        northMichigan.setLatitude(44.7630);
        northMichigan.setLongitude(-85.6050);
        northMichigan.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, northMichigan);

        final AddStoreActivity activity = AppDriver.start(AddStoreActivity.class);
        AppDriver.settle(0);
        activity.findViewById(R.id.add_store_locate_me).performClick();
        ListView list = waitForList(activity);
        assertEquals(Arrays.asList("Northwoods Market"), rowTexts(list));
        TextView locationName = (TextView) activity.findViewById(R.id.add_store_location_name);
        // Results found by location are headed with You rather than a place name.
        assertEquals("Stores near You", locationName.getText().toString());

        // Tapping the location name opens the zip dialog; an invalid zip keeps it open and shows
        // the error toast.
        locationName.performClick();
        Dialog zipDialog = ShadowDialog.getLatestDialog();
        EditText zip = (EditText) zipDialog.findViewById(R.id.dialog_zip_code_zip);
        zip.setText("4321");
        zipDialog.findViewById(R.id.dialog_zip_code_submit).performClick();
        assertEquals(activity.getString(R.string.zip_error), ShadowToast.getTextOfLatestToast());
        assertTrue(zipDialog.isShowing());

        zip.setText("43215");
        zipDialog.findViewById(R.id.dialog_zip_code_submit).performClick();
        // A valid zip closes the dialog at once; the list container becoming visible marks the new
        // results.
        assertFalse(zipDialog.isShowing());
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.add_store_list_container).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(COLUMBUS_CHAINS, rowTexts(list));
        // The heading now names the zip's place instead of You.
        assertEquals("Stores near Columbus, OH", locationName.getText().toString());
    }

    @Test
    public void screenRestoredAtAPlaceWithoutStoresStillTakesAZip() {
        // The state a rotated screen saved after locating the user far from any store.
        Bundle saved = new Bundle();
        // Coordinates 10, 10 have no stores, and the geocoder shadow knows no address for them.
        saved.putDouble("latitude", 10.0);
        saved.putDouble("longitude", 10.0);
        // setup(saved) runs the lifecycle with this bundle as saved instance state, as a recreated
        // screen would get it.
        final AddStoreActivity activity = Robolectric.buildActivity(AddStoreActivity.class).setup(saved).get();
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getString(R.string.add_store_none_found).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the none-found toast, the get-location view is visible so a zip can still be
        // entered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.add_store_get_location).getVisibility());

        enterZip(activity, "43215");
        assertEquals(COLUMBUS_CHAINS, rowTexts(waitForList(activity)));
    }

    @Test
    public void requestMissingStoreReachesTheBackend() {
        AddStoreActivity activity = AppDriver.start(AddStoreActivity.class);
        enterZip(activity, "43215");
        ListView list = waitForList(activity);
        shadowOf(list).populateItems();
        // After populateItems the footer is the last child; tapping it opens the request dialog.
        list.getChildAt(list.getChildCount() - 1).performClick(); // the footer
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Submitting with no name shows the error toast and keeps the dialog open.
        dialog.findViewById(R.id.dialog_request_store_submit).performClick();
        assertEquals(activity.getString(R.string.add_store_request_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // nanoTime makes the name unique, so a request left on the server by an earlier run cannot
        // satisfy the wait.
        final String name = "Corner Grocer " + System.nanoTime();
        ((EditText) dialog.findViewById(R.id.dialog_request_store_name)).setText(name);
        dialog.findViewById(R.id.dialog_request_store_submit).performClick();
        assertEquals(activity.getString(R.string.add_store_request_success), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return AppDriver.stub("/stub/requests").contains(name);
            }
        });
        // The coordinates of the zip, and the zip found again from them.
        assertTrue(AppDriver.stub("/stub/requests").contains("{\"name\":\"" + name + "\",\"latitude\":39.9612,\"longitude\":-82.9988,\"zip\":\"43215\"}"));
        // Both the zip lookup and the reverse lookup of its coordinates ran off the main thread.
        assertEquals(new ArrayList<String>(), ZipGeocoder.onMainThread);
    }

    /** Types the zip on the add-store screen and submits it. */
    private static void enterZip(AddStoreActivity activity, String zip) {
        ((EditText) activity.findViewById(R.id.add_store_zip_field)).setText(zip);
        activity.findViewById(R.id.add_store_enter_zip).performClick();
    }

    /** Waits until the screen shows the stores found. */
    private static ListView waitForList(AddStoreActivity activity) {
        // An attached adapter is taken as the sign that the search results have arrived.
        final ListView list = (ListView) activity.findViewById(R.id.add_store_list_view);
        AppDriver.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    private static List<Long> savedStoreIds(AddStoreActivity activity) {
        // Reads the saved ids from the StoreManager in the activity's RoboGuice injector.
        return roboguice.RoboGuice.getInjector(activity).getInstance(StoreManager.class).getSavedStoreIds();
    }

    /** The title of the selection bar. */
    private static String title(AddStoreActivity activity) {
        return ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString();
    }

    /** The list row that shows the given text. */
    private static View row(ListView list, String text) {
        // populateItems first, so the row children exist before they are searched.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts the store rows show, without the request footer. */
    private static List<String> rowTexts(ListView list) {
        shadowOf(list).populateItems();
        List<String> found = new ArrayList<String>();
        // Footer rows come after the store rows, so stopping footer-count short leaves the request
        // footer's text out.
        for (int i = 0; i < list.getChildCount() - list.getFooterViewsCount(); i++) {
            found.addAll(texts(list.getChildAt(i)));
        }
        return found;
    }

    /** The shown, non-empty texts in a view. */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        // A hidden view is skipped together with all its descendants.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        // Empty text views add nothing, so rows with unset fields contribute no blank entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    /**
     * The one address the geocoder shadow returns, for the name 43215 or the exact coordinates
     * LAT, LON.
     */
    private static Address columbus() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Capitol Sq");
        address.setAddressLine(1, "Columbus, OH 43215");
        address.setPostalCode("43215");
        address.setLatitude(LAT);
        address.setLongitude(LON);
        return address;
    }

    /**
     * Robolectric's own Geocoder shadow serves neither the blocking lookup by name (on SDK 35 that
     * goes through the platform service, which never answers, and times out after 15 s) nor a
     * Geocoder the app creates itself (its results are set per instance). This one knows the
     * backend stand-in's zip 43215.
     */
    @Implements(Geocoder.class)
    public static class ZipGeocoder {

        /** The lookups made on the UI thread, which a slow network would freeze. */
        static final List<String> onMainThread = Collections.synchronizedList(new ArrayList<String>());

        /**
         * Only the exact string 43215 gives a result, anything else an empty list; maxResults is
         * ignored.
         */
        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            recordIfOnMainThread(locationName);
            List<Address> found = new ArrayList<Address>();
            if ("43215".equals(locationName)) {
                found.add(columbus());
            }
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates joined by a comma are what gets recorded, and only an exact match
            // with LAT and LON returns the address.
            recordIfOnMainThread(latitude + "," + longitude);
            List<Address> found = new ArrayList<Address>();
            if (latitude == LAT && longitude == LON) {
                found.add(columbus());
            }
            return found;
        }

        private static void recordIfOnMainThread(String lookup) {
            // A thread with no looper gets null from myLooper, which never equals the main looper,
            // so its lookups are not recorded.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                onMainThread.add(lookup);
            }
        }
    }
}
