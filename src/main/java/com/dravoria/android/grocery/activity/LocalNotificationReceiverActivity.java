/*
 * Screen with no layout of its own for a tapped local notification. On start it marks the app as
 * coming from the background, turns off the regular open log, and passes the intent's data to
 * DeepLinkManager tagged "Local Notification". It then logs an open event and finishes.
 */
package com.dravoria.android.grocery.activity;

import android.content.Intent;
import android.os.Bundle;

import com.google.inject.Inject;
import com.dravoria.android.grocery.deepLink.DeepLinkManager;

/**
 * A no ui class to process incoming local notifications in a background fashion.
 */
public class LocalNotificationReceiverActivity extends OpenActivity {
    @Inject
    private DeepLinkManager deepLinkManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpActionBar();

        log.i(PushNotificationReceiverActivity.class, "App Local Notification Open");
    }

    @Override
    public void onStart() {
        super.onStart();
        final Intent incomingIntent = getIntent();
        // Both app flags are set before the deep link is processed.
        app.wasInBackground = true;
        app.logOpen = false;


        if (incomingIntent != null) {
            log.i(PushNotificationReceiverActivity.class, "Got local notification intent: " + incomingIntent.getData());
            deepLinkManager.processUrl(this, incomingIntent.getData(), "Local Notification");
            logOpenEvent();
        }

        // Finishes even when there is no intent, so this screen never stays visible.
        finish();
    }
}
