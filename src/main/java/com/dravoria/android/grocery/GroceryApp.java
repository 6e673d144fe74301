/*
 * Application object that sets up shared app services when the process starts, and tracks whether
 * the user has left the app. onCreate takes the RoboGuice base injector and runs init, which pulls
 * each manager from the injector and starts them in a fixed order: config, version name, crash
 * handler, data store, database, suggestions, Parse and location monitoring. Activities can record
 * themselves as current and drive a 10-second timer. If the timer is not stopped in time, it marks
 * the app as having been in the background and runs an optional callback.
 */
package com.dravoria.android.grocery;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.api.cache.ApiCacheItem;
import com.dravoria.android.grocery.base.parse.ParseManager;
import com.dravoria.android.grocery.base.persistence.database.DatabaseManager;
import com.dravoria.android.grocery.base.persistence.database.SuggestionDatabaseManager;
import com.dravoria.android.grocery.base.persistence.preferences.DataStore;
import com.dravoria.android.grocery.category.Category;
import com.dravoria.android.grocery.config.Config;
import com.dravoria.android.grocery.deal.MyDeal;
import com.dravoria.android.grocery.exception.manager.ExceptionManager;
import com.dravoria.android.grocery.notification.LocalNotificationsManager;
import com.dravoria.android.grocery.preferences.favorites.UserFavoritePreference;
import com.dravoria.android.grocery.preferences.notification.NotificationItem;
import com.dravoria.android.grocery.store.Store;

import java.util.Timer;
import java.util.TimerTask;

import roboguice.RoboGuice;

@Singleton
public class GroceryApp extends Application {

    /**
     * Set to true by the timer task on the Timer's own thread when the delay passes, and reset to
     * false by stopActivityTransitionTimer.
     */
    public boolean wasInBackground;

    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;

    /**
     * Starts true and is set true again whenever the transition timer fires; no code in this class
     * sets it to false.
     */
    public boolean logOpen = true;
    /**
     * Delay before the transition task runs; 10000 ms means the app counts as backgrounded after
     * 10 seconds with no stop call.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 10000; // 10 seconds

    private Activity currentActivity;
    /**
     * Assigned only after init returns, so code run during init that reads it still sees the
     * earlier value.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();

        // isApp is true here, so init also initializes the suggestion database.
        init(RoboGuice.getOrCreateBaseApplicationInjector(this), true);

        context = getApplicationContext();
    }

    /**
     * Every service is fetched from the given injector rather than created here. Passing isApp as
     * false skips only the suggestion database setup; every other step still runs.
     */
    public void init(Injector inj, boolean isApp) {
        final DataStore dataStore = inj.getInstance(DataStore.class);
        final DatabaseManager dbManager = inj.getInstance(DatabaseManager.class);
        final ExceptionManager exceptionManager = inj.getInstance(ExceptionManager.class);
        final ParseManager parseManager = inj.getInstance(ParseManager.class);
        LocalNotificationsManager localNotificationsManager = inj.getInstance(LocalNotificationsManager.class);

        SuggestionDatabaseManager suggestionDatabaseManager = inj.getInstance(SuggestionDatabaseManager.class);

        Config config = inj.getInstance(Config.class);
        config.initialize(this);


        String appVersion = "";
        try {
            // Builds the name plus code, for example versionName "2.1" and versionCode 45 give
            // "2.1(45)". If the package lookup throws, the value stays empty, or holds the name
            // alone if only the second lookup fails.
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            appVersion += "(" + versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) { }

        exceptionManager.setVersionName(appVersion);

        // The previous handler is captured before it is replaced, so a crash is first recorded and
        // then still handed to it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable exception) {
                // Inside this anonymous class, getClass() is the handler's own class, not
                // GroceryApp.
                exceptionManager.recordException(getClass(), "Unhandled Exception", exception);
                defaultHandler.uncaughtException(thread, exception);
            }
        });

		/*
         * Store any data you have, in your Applications onCreate()
		 */
        dataStore.initialize(this);

		/*
		 * Database Manager
		 */
        dbManager.registerPersistentEntities(
                Store.class, MyDeal.class,
                NotificationItem.class, Category.class, ApiCacheItem.class,
                UserFavoritePreference.class);
        dbManager.initializeDatabase(this);

        if (isApp)
            suggestionDatabaseManager.init(this);

		/*
		 * ParseManager Initialization for Parse.com SDK
		 */
        parseManager.init(this);

        localNotificationsManager.initLocationMonitoring(this);
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, and that case yields
        // false instead of throwing.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Each call makes a fresh Timer and task that run once after MAX_ACTIVITY_TRANSITION_TIME_MS
     * unless stopActivityTransitionTimer cancels them first. The logout callback may be null, and
     * then only the flags are set.
     */
    public void startActivityTransitionTimer(final Runnable logout) {
        this.mActivityTransitionTimer = new Timer();

        this.mActivityTransitionTimerTask =
                new TimerTask() {
                    public void run() {
                        wasInBackground = true;
                        logOpen = true;
                        if(logout!=null)
                            logout.run();
                    }
                };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    /**
     * The null checks let this run before any timer was started. Cancelling the task stops its
     * pending run, and cancelling the Timer ends its thread.
     */
    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        this.wasInBackground = false;
    }
}
