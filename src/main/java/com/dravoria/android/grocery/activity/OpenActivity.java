/*
 * Base for the splash screen: it sets the splash layout, then either shows the app version with
 * verbose Parse logging for development configs or starts Crashlytics through Fabric otherwise. It
 * then migrates favorites, refreshes the stored logged-in state and initializes local
 * notifications, in that order, on each creation. On each start it asks the feedback manager to
 * reset rating conditions when needed, and it hides the action bar instead of configuring it.
 */
package com.dravoria.android.grocery.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.parse.Parse;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.util.InfoUtil;
import com.dravoria.android.grocery.notification.LocalNotificationsManager;
import com.dravoria.android.grocery.preferences.favorites.FavoriteManager;

import io.fabric.sdk.android.Fabric;

public abstract class OpenActivity extends GroceryActivity {

    /**
     * Shown only when the config is a development one; otherwise it keeps the layout's visibility.
     */
    protected TextView version;

    @Inject protected Logger log;
    @Inject protected FavoriteManager favoriteManager;
    @Inject protected LocalNotificationsManager localNotificationsManager;

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        if (config.isDevelopment()) {
            version.setText(InfoUtil.getAppVersionName(this));
            version.setVisibility(View.VISIBLE);
            // Show Logs.
            Parse.setLogLevel(Parse.LOG_LEVEL_VERBOSE);
        } else {
            // enable Crashlytics, if we're not a dev
            try {
                // A failure to start crash reporting is logged and startup continues.
                Fabric.with(this, new Crashlytics());
            } catch (Exception e) {
                log.e(getClass(), "unable to start Fabric", e);
            }
        }

        // migrate favorites out of the datastore
        favoriteManager.migrateFavoritesFromDatastore();

        // Writes the current session state back so the stored flag matches whether a user is
        // logged in right now.
        userManager.updateUserLoggedInState(userManager.isLoggedIn());

        // set up local notifications
        localNotificationsManager.initialize(this);
    }

    @Override
    public boolean isTransitionTimerEnabled() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        feedbackManager.resetRatingConditionsIfNecessary();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the activity has no action bar, so hiding is
        // skipped in that case.
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
}
