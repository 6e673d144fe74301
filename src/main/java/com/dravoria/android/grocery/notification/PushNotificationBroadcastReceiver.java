package com.dravoria.android.grocery.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands each incoming push to PushNotificationService, holding a wake lock until the service calls
 * completeWakefulIntent.
 */
public class PushNotificationBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(),
                PushNotificationService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
