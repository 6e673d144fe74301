package com.dravoria.android.grocery.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.LocalNotificationReceiverActivity;
import com.dravoria.android.grocery.base.logging.Logger;

import java.util.Map;

import roboguice.RoboGuice;
import roboguice.service.RoboIntentService;

/**
 * Receives the in-store messages the beacon service hands to the app. The "data" extra is the
 * message's JSON: the text under "message" and its store as "chainRegionId" or as a "url" deep
 * link. A message is shown only when LocalNotificationsManager.shouldDisplayNotification allows it
 * for its store; the tap opens LocalNotificationReceiverActivity with the link.
 */
public class M2MKeepAliveService extends RoboIntentService {

    public static final String EXTRA_DATA = "data";

    /**
     * Push notifications use 1. Each new in-store message replaces the one shown before it.
     */
    public static final int NOTIFICATION_ID = 2;

    @Inject
    protected LocalNotificationsManager localNotificationsManager;

    @Inject
    protected Logger logger;

    public M2MKeepAliveService() {
        super("M2MKeepAliveService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String data = intent.getStringExtra(EXTRA_DATA);
        if (!localNotificationsManager.shouldDisplayNotification(data)) {
            logger.i(M2MKeepAliveService.class, "In-store message not shown: " + data);
            return;
        }

        Map<String, String> dataMap = localNotificationsManager.parseData(data);
        String url = dataMap.get("url");
        if (url == null) {
            url = "favado://sales/?chainRegionId=" + localNotificationsManager.getChainRegionIdFromNotificationData(dataMap);
        }
        Intent handlerIntent = new Intent(this, LocalNotificationReceiverActivity.class);
        handlerIntent.setData(Uri.parse(url));
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, handlerIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification = RoboGuice.getInjector(this).getInstance(BaseNotificationManager.class).getNotification(
                this,
                getString(R.string.app_name),
                dataMap.get("message"),
                contentIntent
        );
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        logger.debugWithConsole(M2MKeepAliveService.class, "In-store message shown: " + data);
    }
}
