package com.dravoria.android.grocery.activity;

import android.app.Activity;

import com.dravoria.android.grocery.AppDriver;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The launcher screen runs the startup sync, then opens sign-up (no saved stores) or Sales.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupJobTest {

    @Test
    public void startupSyncsThenOpensSignUpWithoutStoresAndSalesWithStores() {
        Activity startup = AppDriver.start(StartupActivity.class);
        assertTrue(AppDriver.next() instanceof LoginOrSignupActivity);
        assertTrue(startup.isFinishing());

        // A saved store whose local copy is out of date: the startup sync refreshes it from the backend.
        StoreManager storeManager = AppDriver.storeManager();
        Store store = new Store("Old name");
        store.setChainRegionId(301);
        storeManager.save(store);

        AppDriver.start(StartupActivity.class);
        assertTrue(AppDriver.next() instanceof SalesActivity);
        Store synced = storeManager.getSavedStore(301);
        assertEquals("CareDrug", synced.getName());
        assertEquals("CareDrug Ohio", synced.getChainRegionName());
        assertTrue(synced.hasLists());
    }
}
