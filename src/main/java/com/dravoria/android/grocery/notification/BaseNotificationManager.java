/*
 * Declares how per-store notification subscriptions are tracked, with a push flag and an in-store
 * flag for each store. It also covers saving and removing the stored items, reconciling them with
 * push channels, and building the system Notification shown to the user. Callers work either by a
 * long store id or directly with a NotificationItem.
 */
package com.dravoria.android.grocery.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import com.dravoria.android.grocery.preferences.notification.NotificationItem;
import com.dravoria.android.grocery.preferences.notification.StoreNotificationItem;

import java.util.List;

public interface BaseNotificationManager {

    boolean isUserSubscribedToPush(long storeId);

    boolean isUserSubscribedToInStore(long storeId);

    void subscribeToStorePush(long chainRegionId);

    void unsubscribeToStorePush(long chainRegionId);

    void subscribeToStoreInStore(long chainRegionId);

    void unsubscribeToStoreInStore(long chainRegionId);

    void subscribeToNotification(NotificationItem item);

    void unsubscribeToNotification(NotificationItem item);

    void clearAllSubscriptions(Context context);

    StoreNotificationItem getOrCreateStoreNotificationItem(long chainRegionId);

    void incrementViewCountForStoreNotificationItem(long chainRegionId);

    List<StoreNotificationItem> getStoreNotificationItems();

    void removeStoreNotificationItem(long chainRegionId);

    void save(NotificationItem item);

    /**
     * Reconciles the stored subscription flags with the push channels held remotely.
     */
    void syncNotificationItems();

    Notification getNotification(Context context, String title, String message, PendingIntent pendingIntent);

    void swapSubscriptions();
}
