/*
 * Handles a tap on a push notification. On start it marks the shared app object as resuming from
 * the background and runs a background sync of stores and selected deal items. It then passes the
 * notification's URI to the deep-link manager, logs the open and closes itself. The open is logged
 * twice: once through the inherited open event and once as a Parse push-open record for the same
 * intent. Sync failures are recorded inside the task and are not rethrown.
 */
package com.dravoria.android.grocery.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.inject.Inject;
import com.dravoria.android.grocery.base.parse.ParseManager;
import com.dravoria.android.grocery.deepLink.DeepLinkManager;

public class PushNotificationReceiverActivity extends OpenActivity
{

    @Inject
    private ParseManager parseManager;

    @Inject
    private DeepLinkManager deepLinkManager;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setUpActionBar();

        log.i(PushNotificationReceiverActivity.class, "App Push Open");


    }

    @Override
    public void onStart()
    {
        super.onStart();
        Intent incomingIntent = getIntent();
        app.wasInBackground = true;
        app.logOpen = false;

        if(incomingIntent != null)
        {
            log.i(PushNotificationReceiverActivity.class, "Got push intent: " + incomingIntent.getData());

            // Captured as final so the anonymous task can still read it after onStart returns; a
            // notification intent without data gives a null URI here.
            final Uri data = incomingIntent.getData();

            SimpleAsyncTask storeUpdateTask = new SimpleAsyncTask()
            {
                @Override
                protected void onPostSuccess()
                {
                    // Runs only after the sync step, so the deep-linked screen sees freshly synced
                    // stores and selected items; finish() then removes this pass-through screen
                    // from the back stack.
                    deepLinkManager.processUrl(getActivity(), data, "Push");
                    logOpenEvent();
                    finish();
                }

                @Override
                public void exceptionalLabor() throws Exception
                {
                    try
                    {
                        // Stores are synced before selected items are recomputed, and the
                        // recompute depends on the user's show-all-deal-lists setting.
                        storeManager.syncStores();
                        storeManager.updateSelectedItems(userManager.showAllDealLists());
                    }
                    catch(Exception e)
                    {
                        exceptionManager.recordException(getClass(), "Error syncing deal lists for nonlogged in user.", e);
                    }
                }
            };
            storeUpdateTask.executeTask();
        }

    }

    @Override
    protected void logOpenEvent()
    {
        super.logOpenEvent();
        // Adds a Parse push-open record on top of the inherited open logging, keyed on the intent
        // that launched this screen.
        parseManager.logPushOpen(getIntent());
    }

}
