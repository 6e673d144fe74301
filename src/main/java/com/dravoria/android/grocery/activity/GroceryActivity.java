/*
 * Base activity for the app's screens. It binds views on setContentView, builds a custom action
 * bar title, and runs feedback and event sessions across onStart and onStop. Through the
 * application object it tracks when the app goes to the background and back: on return it counts a
 * launch and, for a logged-in user, runs a remote sync behind a loading dialog. SimpleAsyncTask
 * ties background work to the current activity, and the single syncLoadingDialog field is shared
 * by every sync path.
 */
package com.dravoria.android.grocery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.dravoria.android.grocery.GroceryApp;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.api.cache.ApiCacheManager;
import com.dravoria.android.grocery.base.async.BaseAsyncTask;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.base.robo.RoboActionBarActivity;
import com.dravoria.android.grocery.config.Config;
import com.dravoria.android.grocery.deal.MyDealManager;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.exception.manager.ExceptionManager;
import com.dravoria.android.grocery.feedback.FeedbackManager;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.sync.RemotePreferencesManager;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.dialog.CustomLoadingDialog;

public abstract class GroceryActivity extends RoboActionBarActivity implements GroceryActivityHelper {

    @Inject
    protected DataStore dataStore;

    @Inject
    protected ExceptionManager exceptionManager;

    @Inject
    protected Logger log;

    /**
     * Set in onCreate, so it is null before that; onStart, onResume and onPause rely on it.
     */
    protected GroceryApp app;

    @Inject
    protected StoreManager storeManager;

    @Inject
    protected UserManager userManager;

    @Inject
    protected MyDealManager myDealManager;

    @Inject
    protected FeedbackManager feedbackManager;

    @Inject
    protected ApiCacheManager apiCacheManager;

    @Inject
    protected RemotePreferencesManager remotePreferencesManager;

    @Inject
    protected EventManager eventManager;

    @Inject
    protected Config config;

    /**
     * Reassigned by each sync path; onDestroy cancels whichever dialog is still showing.
     */
    protected CustomLoadingDialog syncLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (GroceryApp) getApplication();
        getWindow().setFormat(PixelFormat.RGBA_8888);

        // Calls getActionBarTitle, so a subclass override runs here before that subclass's own
        // onCreate body continues.
        setUpActionBar();
    }

    @Override
    public void setContentView(int layoutResourceID) {
        super.setContentView(layoutResourceID);
        // Injection runs after super.setContentView so the layout's views exist to be found;
        // ButterKnife debug logging is on only in the development config.
        ButterKnife.setDebug(config.isDevelopment());
        ButterKnife.inject(this);
    }

    public void setContentView(View view) {
        super.setContentView(view);
        ButterKnife.inject(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        app.setCurrentActivity(this);
        feedbackManager.startSession(this);
        eventManager.startSession(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        eventManager.endSession(this);
        feedbackManager.endSession(this);
        // Flushes cached API data at LONG_TTL each time any activity stops.
        apiCacheManager.flush(ApiCacheManager.LONG_TTL);
    }

    @Override
    protected void onResume() {
        super.onResume();

        remotePreferencesManager.startSyncSession();

        // comes from background and if so, increment number of launches
        if (isTransitionTimerEnabled() && app.wasInBackground) {
            dataStore.incrementNumLaunches();
            onForeground();
        }
        // wasInBackground is read above before this call stops the transition timer on the app.
        app.stopActivityTransitionTimer();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isTransitionTimerEnabled()) {
            // The Runnable calls onBackground, which ends the remote preferences sync session and
            // updates event user info; when it runs is decided by the app object.
            app.startActivityTransitionTimer(new Runnable() {
                @Override
                public void run() {
                    onBackground();
                }
            });
        }
    }

    protected void onForeground()
    {
        log.d( GroceryActivity.class, "OnResume: App Came From Background" );

        // logOpenEvent is an empty hook here, so an open event is logged only by a subclass that
        // overrides it.
        if(app.logOpen) {
            logOpenEvent();
        }
        performSyncTask(true);
    }

    private void onBackground()
    {
        remotePreferencesManager.endSyncSession();
        eventManager.updateUserInfo(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if( syncLoadingDialog != null && syncLoadingDialog.isShowing() )
        {
            syncLoadingDialog.cancel();
        }
    }

    protected void logOpenEvent() {
    }


    public boolean isNetworkAvailable()
    {
        // True only when the app reports a network and the data store reports connected.
        return app.isNetworkAvailable() && dataStore.isConnected();
    }

    public void hideKeyboard()
    {
        try
        {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the resulting exception is
            // caught and logged as a warning.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        catch( Exception e )
        {
            log.w(GroceryActivity.class, "Error hiding keyboard", e);
        }
    }

    public void setUpActionBar()
    {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);

            actionBar.setCustomView(R.layout.ab_custom_title);
            actionBar.setDisplayShowCustomEnabled(true);
            TextView title = ((TextView) actionBar.getCustomView().findViewById(R.id.custom_title_part_one));
            title.setText( getActionBarTitle() );

            actionBar.setIcon(R.drawable.ic_icon_ab);
        }
    }

    public void updateTitle(String newTitle){
        ActionBar actionBar = getSupportActionBar();
        // Uses the custom view installed by setUpActionBar.
        TextView titleTextView = ((TextView) actionBar.getCustomView().findViewById(R.id.custom_title_part_one));
        titleTextView.setText(newTitle);
    }

    public String getActionBarTitle()
    {
        return getResources().getString(R.string.app_name);
    }

    public void refresh()
    {
        finish();
        final Intent intent = getIntent();
        // setFlags replaces every flag on the intent with FLAG_ACTIVITY_NO_ANIMATION before the
        // same intent is relaunched.
        intent.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
        startActivity( intent );
    }

    public boolean isTransitionTimerEnabled() {
        // A subclass returning false skips launch counting, onForeground and onBackground.
        return true;
    }

    public void performSyncTask(boolean fullSync)
    {
        // After a sync this default callback syncs stores for a user who is not logged in, clears
        // expired deals, reselects items and updates event user info.
        performSyncTask(fullSync, new Runnable() {
            @Override
            public void run() {
                updateDealLists();
                myDealManager.clearExpiredItems();
                storeManager.updateSelectedItems(userManager.showAllDealLists());
                eventManager.updateUserInfo(GroceryActivity.this);
            }
        });
    }

    public void performSyncTask(final boolean fullSync, final Runnable callback)
    {
        // For a user who is not logged in, no dialog or task is created and the callback runs at
        // once on the calling thread.
        if( !userManager.isLoggedIn() )
        {
            if( callback != null )
            {
                callback.run();
            }
            return;
        }

        // Created even when the activity is finishing, but shown and followed by the task only
        // when it is not.
        syncLoadingDialog = new CustomLoadingDialog( this, getString(R.string.syncing_prompt) );

        if( !isFinishing() ) {
            try {
                syncLoadingDialog.show();
            } catch (WindowManager.BadTokenException e) {
                // The dialog could not be attached to the window; continue without it.
            }

            final SimpleAsyncTask syncTask = new SimpleAsyncTask()
            {
                // Written by exceptionalLabor on the worker thread and read later in
                // onPostSuccess.
                private boolean didSync;

                @Override
                protected void onPostSuccess()
                {
                    // didSync true with no callback dismisses and relaunches this activity through
                    // refresh. didSync true with a callback, or false with a callback, runs the
                    // callback. Either way the dialog is dismissed at the end; onForeground always
                    // passes a callback, so it never reaches refresh.
                    if( didSync )
                    {
                        if( callback == null )
                        {
                            syncLoadingDialog.dismiss();
                            refresh();
                        }
                        else
                        {
                            callback.run();
                        }
                    }
                    else if( callback != null )
                    {
                        callback.run();
                    }

                    syncLoadingDialog.dismiss();
                }

                @Override
                protected void onPostFailure()
                {
                    // On failure only the dialog is dismissed and the callback is not run.
                    syncLoadingDialog.dismiss();
                }

                @Override
                public void exceptionalLabor() throws Exception
                {
                    // Waits one second on the worker thread before syncing.
                    Thread.sleep(1000);
                    // sync preferences
                    didSync = remotePreferencesManager.sync(fullSync);
                    // sync stores
                    storeManager.syncStores();
                    // update data source
                    storeManager.updateSelectedItems(userManager.showAllDealLists());
                }
            };
            syncTask.executeTask();
        }
    }

    private void updateDealLists() {
        // Runs only for a user who is not logged in and only while app.wasInBackground is set; in
        // the logged-in flow the callback that calls this does nothing here.
        if( !userManager.isLoggedIn() && app.wasInBackground) { // not logged in user
            syncLoadingDialog = new CustomLoadingDialog(this, getString(R.string.syncing_prompt_store));

            final SimpleAsyncTask storeUpdateTask = new SimpleAsyncTask() {
                @Override protected void onPostSuccess() {
                    syncLoadingDialog.dismiss();
                }
                @Override public void exceptionalLabor() throws Exception {
                    try
                    {
                        storeManager.syncStores();
                    }
                    catch(Exception e)
                    {
                        // syncStores failures are recorded here and not rethrown, so
                        // exceptionalLabor completes normally.
                        exceptionManager.recordException(getClass(), "Error syncing deal lists for nonlogged in user.", e );
                    }
                }
            };

            syncLoadingDialog.show();
            storeUpdateTask.executeTask();
        }
    }

    /**
     * Ties BaseAsyncTask to this activity through getActivity; each task here supplies
     * exceptionalLabor for the worker thread and onPostSuccess for the result.
     */
    public abstract class SimpleAsyncTask extends BaseAsyncTask
    {
        @Override
        protected Activity getActivity()
        {
            return GroceryActivity.this;
        }
    }
}
