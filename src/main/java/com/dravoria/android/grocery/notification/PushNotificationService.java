/*
 * Handles push intents from PushNotificationBroadcastReceiver as an IntentService. It reads the
 * message from one of three payload formats, builds a tap intent that opens
 * PushNotificationReceiverActivity, and posts the notification. Every path ends with
 * completeWakefulIntent so the receiver's wake lock is released. Intents whose extras contain
 * "data" are acknowledged without showing anything.
 */
package com.dravoria.android.grocery.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.PushNotificationReceiverActivity;
import com.dravoria.android.grocery.base.logging.DevConsoleManager;
import com.dravoria.android.grocery.base.logging.Logger;
import com.dravoria.android.grocery.base.util.InfoUtil;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.base.util.URLUtil;
import com.dravoria.android.grocery.user.UserManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.service.RoboIntentService;

public class PushNotificationService extends RoboIntentService {

    /**
     * Every push uses this id, so a new push replaces the one already shown.
     */
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mAndroidNotificationManager;

    @Inject
    protected BaseNotificationManager mBaseNotificationManager;

    @Inject
    protected DevConsoleManager devConsoleManager;

    @Inject
    protected Logger log;

    @Inject
    protected UserManager userManager;

    public PushNotificationService() {
        super("PushNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        // Empty extras produce no notification; the wakeful intent is still completed below.
        if (!extras.isEmpty()) {
            if (extras.containsKey("data")) {
                // Completed here because the early return skips the final completeWakefulIntent
                // call below.
                PushNotificationBroadcastReceiver.completeWakefulIntent(intent);
                return;
            }
            sendNotification(extras);

            log.i(PushNotificationService.class, "Received: " + extras.toString());
        }
        PushNotificationBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * A missing or empty message is only logged as a warning and nothing is shown.
     */
    private void sendNotification(Bundle extras) {
        String message = getMessage(extras);
        if (StringUtil.isNullOrEmpty(message)) {
            log.w(PushNotificationService.class, "Push had no message");
        } else {
            mAndroidNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent handlerIntent = getRedirectIntent(extras);
            // FLAG_CANCEL_CURRENT with the fixed request code 0 discards any earlier pending
            // intent, so a tap opens this push's redirect rather than stale data.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, handlerIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Notification notification = mBaseNotificationManager.getNotification(
                    this,
                    getString(R.string.app_name),
                    message,
                    contentIntent
            );
            mAndroidNotificationManager.notify(NOTIFICATION_ID, notification);
            log.debugWithConsole(PushNotificationService.class, String.format(
                    "Push Handled: message = %s extras = %s", message, InfoUtil.dumpIntent(handlerIntent)));
        }
    }

    /**
     * Checks keys in a fixed order: mp_message, then the alert field of the com.parse.Data JSON,
     * then message. Invalid Parse JSON or a missing alert leaves the result null, so no
     * notification is posted.
     */
    private String getMessage(Bundle extras) {
        String message = null;
        if (extras.containsKey("mp_message")) {
            message = extras.getString("mp_message");
        } else if (extras.containsKey("com.parse.Data")) {
            try {
                JSONObject json = new JSONObject(extras.getString("com.parse.Data"));
                message = json.getString("alert");
            } catch (JSONException ex) {
            }
        } else if (extras.containsKey("message")) {
            // GCM
            message = extras.getString("message");
        }
        return message;
    }

    private Intent getRedirectIntent(Bundle extras) {
        Intent intent;
        if (!userManager.getMyStores().isEmpty() && extras.containsKey("url")) {
            //Redirect to landing page
            String URL = extras.getString("url");
            intent = new Intent(this, PushNotificationReceiverActivity.class);
            intent.setData(Uri.parse(URL));
        } else if (!userManager.getMyStores().isEmpty() && extras.containsKey("com.parse.Data")) {
            //Parse Message TODO:  Wrap this in a method
            intent = new Intent(getApplicationContext(), PushNotificationReceiverActivity.class);
            // If the Parse JSON or its url cannot be read, the intent keeps the sales screen and
            // no chainRegionId extra.
            intent.setData(Uri.parse("favado://sales/"));
            try {
                JSONObject json = new JSONObject(extras.getString("com.parse.Data"));
                String URL = json.getString("url");
                Uri uri = Uri.parse(URL);
                // The url from the Parse JSON replaces the sales fallback as the intent's data.
                intent.setData(Uri.parse(URL.toString()));
                Map<String, String> params = URLUtil.parseParameters(uri);
                //Add the chain region id to the extras as well
                if (params.containsKey("chainRegionId")) {
                    // Copied as a String extra alongside the data url.
                    intent.putExtra("chainRegionId", params.get("chainRegionId"));
                }
            } catch (Exception ex) {
                log.e(PushNotificationService.class, "Error getting data from parse notification", ex);
            }

        } else {
            // No saved stores or no url: open the sales screen
            intent = new Intent(getApplicationContext(), PushNotificationReceiverActivity.class);
            intent.setData(Uri.parse("favado://sales/"));
        }
        log.d(PushNotificationService.class, "Intent Created: " + intent.toString());
        return intent;

    }
}
