package com.dravoria.android.grocery.api;

import com.dravoria.android.grocery.exception.SavingsApiErrorException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/**
 * An error status with the backend's JSON error object reaches the caller as the API error, with
 * the server's message, for a GET and a POST alike (the backend stand-in has no deal 999999).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiErrorTest {

    @Test
    public void errorObjectsReachTheCallerWithTheServersMessage() {
        final GroceryApiService api = RoboGuice.getOrCreateBaseApplicationInjector(RuntimeEnvironment.getApplication()).getInstance(GroceryApiService.class);

        SavingsApiErrorException get = assertThrows(SavingsApiErrorException.class, () -> api.getDealDetails(999999, 0));
        assertEquals("Deal not found", get.getErrorStatus().getMessages().get(0).getText());

        SavingsApiErrorException post = assertThrows(SavingsApiErrorException.class, () -> api.dealVote(999999));
        assertEquals("Deal not found", post.getErrorStatus().getMessages().get(0).getText());
    }
}
