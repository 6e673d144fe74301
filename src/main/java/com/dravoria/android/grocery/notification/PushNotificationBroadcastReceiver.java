package com.dravoria.android.grocery.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands each incoming push to PushNotificationService, holding a wake lock until the service calls
 * completeWakefulIntent. Parse's OPEN and DELETE, which concern notifications Parse posts itself,
 * are ignored: the app posts its own.
 */
public class PushNotificationBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.parse.push.intent.RECEIVE".equals(intent.getAction())) {
            return;
        }
        ComponentName service = new ComponentName(context.getPackageName(),
                PushNotificationService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
