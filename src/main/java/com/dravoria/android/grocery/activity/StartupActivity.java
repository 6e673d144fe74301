/*
 * Entry screen that runs the startup sync in the background and then routes the user. The task
 * migrates custom deal items and syncs categories, notification items, location subscriptions,
 * remote preferences and stores, in that order. It then clears expired deal items, recomputes
 * selected items and updates event user info. On success it counts the launch, records the first
 * install time and opens login/signup when the user has no stores, or the sales screen otherwise.
 * It then finishes itself.
 */
package com.dravoria.android.grocery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.google.inject.Inject;
import com.dravoria.android.grocery.base.async.BaseAsyncTask;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.category.CategoryManager;
import com.dravoria.android.grocery.deal.MyDealManager;
import com.dravoria.android.grocery.deal.activity.SalesActivity;
import com.dravoria.android.grocery.notification.BaseNotificationManager;
import com.dravoria.android.grocery.notification.LocalNotificationsManager;
import com.dravoria.android.grocery.user.UserManager;

public class StartupActivity extends OpenActivity
{

    @Inject
    private Logger log;

    @Inject
    private BaseNotificationManager baseNotificationManager;

    @Inject
    private CategoryManager categoryManager;

    @Inject
    private LocalNotificationsManager localNotificationsManager;

    @Inject
    private UserManager userManager;

    @Inject
    private MyDealManager myDealManager;


    @Override
    public void onStart()
    {
        super.onStart();

        log.i(StartupActivity.class, "Started startup activity");
        logOpenEvent();

        StartUpAsyncTask startUpAsyncTask = new StartUpAsyncTask();
        startUpAsyncTask.executeTask();
    }

    @Override
    protected void logOpenEvent()
    {
        if(dataStore.getNumLaunches() == 0)
        {
        }
    }


    private class StartUpAsyncTask extends BaseAsyncTask
    {

        @Override
        protected void onPostSuccess()
        {


            // Launch count and install time change only on the success path, after the whole sync
            // chain has run.
            dataStore.incrementNumLaunches();
            dataStore.setFirstInstallTime();
            Intent firstActivity;
            if (userManager.getMyStores().size() == 0)
            {
                firstActivity = new Intent(getApplication(), LoginOrSignupActivity.class);
            }
            else
            {
                firstActivity = new Intent(getApplicationContext(), SalesActivity.class);
            }
            // REORDER_TO_FRONT reuses an existing instance of the target screen; finish() drops
            // the startup screen so Back does not return to it.
            firstActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(firstActivity);
            finish();

        }

        @Override
        public void exceptionalLabor() throws Exception
        {
            // The steps run one after another on the background thread; an exception from any step
            // ends the method and skips every step after it.
            myDealManager.migrateCustomDealItems();
            categoryManager.syncCategories();

            baseNotificationManager.syncNotificationItems();
            localNotificationsManager.updateLocationNotificationSubscriptions();

            remotePreferencesManager.sync(true);
            storeManager.syncStores();
            myDealManager.clearExpiredItems();
            storeManager.updateSelectedItems(userManager.showAllDealLists());
            eventManager.updateUserInfo(StartupActivity.this);

        }

        @Override
        protected Activity getActivity()
        {
            // Hands the task the outer activity as its context.
            return StartupActivity.this;
        }
    }

    private Handler getHander()
    {
        return new Handler();
    }
}
