/*
 * Keeps per-store notification preferences in NotificationItem rows from a DAO and mirrors the
 * push flag onto channels through parseManager. Most store operations go through
 * getOrCreateStoreNotificationItem, which reloads the store items from the DAO, then change that
 * item and write it back with save. Channel names depend on userManager.showAllDealLists(), so
 * swapSubscriptions moves existing channels when that setting changes. getNotification ignores
 * stored state and only assembles the system notification.
 */
package com.dravoria.android.grocery.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.DeepLinkReceiverActivity;
import com.dravoria.android.grocery.base.parse.ParseManager;
import com.dravoria.android.grocery.preferences.notification.NotificationItem;
import com.dravoria.android.grocery.preferences.notification.StoreNotificationItem;
import com.dravoria.android.grocery.preferences.notification.persistence.NotificationItemDao;
import com.dravoria.android.grocery.user.UserManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Singleton
public class DefaultBaseNotificationManager implements BaseNotificationManager {

    /**
     * Channel for a store in the default mode, e.g. store 42 becomes ChainRegion-42; the Published
     * form is used when all deal lists are shown.
     */
    private static final String CHANNEL_PREFIX = "ChainRegion-";
    private static final String CHANNEL_ALL_PREFIX = CHANNEL_PREFIX + "Published-";
    @Inject
    private NotificationItemDao dao;

    @Inject
    private ParseManager parseManager;

    @Inject
    private UserManager userManager;

    /**
     * Persists nothing: an unknown store yields a fresh unsaved item, so the answer is that new
     * item's default flag.
     */
    @Override
    public boolean isUserSubscribedToPush(long storeId) {
        StoreNotificationItem item = getOrCreateStoreNotificationItem(storeId);
        return item.isSubscribed();
    }

    @Override
    public boolean isUserSubscribedToInStore(long storeId) {
        StoreNotificationItem item = getOrCreateStoreNotificationItem(storeId);
        return item.isInStoreSubscribed();
    }

    @Override
    public void subscribeToStorePush(long storeId) {
        StoreNotificationItem item = getOrCreateStoreNotificationItem(storeId);
        subscribeToNotification(item);
    }

    @Override
    public void unsubscribeToStorePush(long storeId) {
        StoreNotificationItem item = getOrCreateStoreNotificationItem(storeId);
        unsubscribeToNotification(item);
    }

    /**
     * Only the local flag changes here, and no channel is touched; saving also stores an item that
     * getOrCreate had just built.
     */
    @Override
    public void subscribeToStoreInStore(long storeId) {
        StoreNotificationItem item = getOrCreateStoreNotificationItem(storeId);
        item.setInStoreSubscribed(true);
        save(item);
    }

    @Override
    public void unsubscribeToStoreInStore(long storeId) {
        StoreNotificationItem item = getOrCreateStoreNotificationItem(storeId);
        item.setInStoreSubscribed(false);
        save(item);
    }

    /**
     * Order is flag, save, then channel, so the stored row is already written if the remote call
     * throws.
     */
    @Override
    public void subscribeToNotification(NotificationItem item) {
        item.setSubscribed(true);
        save(item);
        parseManager.subscribeToNotification(getChannelName(
                item, userManager.showAllDealLists()));
    }

    @Override
    public void unsubscribeToNotification(NotificationItem item) {
        item.setSubscribed(false);
        save(item);
        parseManager.unsubscribeToNotification(getChannelName(
                item, userManager.showAllDealLists()));
    }

    /**
     * Walks every stored item of any type, not only stores; each one is unsubscribed and saved
     * with its flag cleared.
     */
    @Override
    public void clearAllSubscriptions(Context context) {
        for (NotificationItem item : getNotificationItems()) {
            unsubscribeToNotification(item);
        }
    }

    /**
     * Linear scan over a fresh DAO query on each call, and the first matching id wins. A missing
     * store gets a new item that is stored only once a caller passes it to save.
     */
    @Override
    public StoreNotificationItem getOrCreateStoreNotificationItem(long storeId) {
        List<StoreNotificationItem> items = getStoreNotificationItems();
        for (StoreNotificationItem itemIter : items) {
            if (itemIter.getStoreId() == storeId) {
                return itemIter;
            }
        }

        return new StoreNotificationItem(storeId);
    }

    @Override
    public void incrementViewCountForStoreNotificationItem(long storeId) {
        StoreNotificationItem item = getOrCreateStoreNotificationItem(storeId);
        item.incrementTimesViewed();
        save(item);
    }

    @Override
    public List<StoreNotificationItem> getStoreNotificationItems() {
        // Filters on the STORE constant's string form; the cast below relies on the DAO returning
        // StoreNotificationItem objects for that type.
        List<NotificationItem> items = dao.getList("type = '" + NotificationItem.NotificationTypes.STORE + "'");
        List<StoreNotificationItem> storeItems = new ArrayList<>();
        for (NotificationItem item : items) {
            storeItems.add((StoreNotificationItem) item);
        }

        return storeItems;
    }

    /**
     * Only the first match is removed, so a duplicate row for the same store would remain.
     */
    @Override
    public void removeStoreNotificationItem(long storeId) {
        List<StoreNotificationItem> items = getStoreNotificationItems();
        for (StoreNotificationItem item : items) {
            if (item.getStoreId() == storeId) {
                dao.remove(item.getId());
                break;
            }
        }
    }

    private List<NotificationItem> getNotificationItems() {
        return dao.getList();
    }

    private List<NotificationItem> getSubscribedNotificationItems() {
        return dao.getList("isSubscribed=1");
    }

    @Override
    public void save(NotificationItem item) {
        dao.save(NotificationItem.class, item);
    }

    /**
     * Re-applies each store's flag to its channel, which also re-saves each item, and collects the
     * channels of subscribed stores under the current mode. The whole set then goes to
     * syncSubscriptions; with no subscribed stores it is empty.
     */
    @Override
    public void syncNotificationItems() {
        List<StoreNotificationItem> items = getStoreNotificationItems();
        Set<String> notifcationChannels = new HashSet<>();
        for (StoreNotificationItem item : items) {
            if (item.isSubscribed()) {
                subscribeToNotification(item);
                notifcationChannels.add(getChannelName(item, userManager.showAllDealLists()));
            } else {
                unsubscribeToNotification(item);
            }
        }
        parseManager.syncSubscriptions(notifcationChannels);
    }

    @Override
    public Notification getNotification(Context context, String title,
                                        String message, PendingIntent pendingIntent) {
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.icon_main);

        // adding normal fields
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);
        mBuilder.setOnlyAlertOnce(true);

        Intent settingsIntent = new Intent(context, DeepLinkReceiverActivity.class);
        settingsIntent.setData(Uri.parse("favado://settings/edit-stores/?source=notification"));
        settingsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification built here shares one
        // settings PendingIntent, which is updated in place.
        final PendingIntent actionIntent = PendingIntent.getActivity(context, 0, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.addAction(R.drawable.ic_action_gear,
                context.getString(R.string.settings_notifications), actionIntent);

        RemoteViews customNotifView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
        customNotifView.setTextViewText(R.id.notification_title, title);
        customNotifView.setTextViewText(R.id.notification_message, message);
        customNotifView.setImageViewResource(R.id.notification_image, R.drawable.icon_main);

        customNotifView.setOnClickPendingIntent(R.id.notification_settings, actionIntent);

        Notification notification = mBuilder.build();
        // Assigned after build, so the custom layout replaces the builder's collapsed view; its
        // settings button fires the same actionIntent.
        notification.contentView = customNotifView;
        return notification;
    }

    /**
     * For each subscribed store, drops the channel of the opposite mode and then subscribes under
     * the current one. Run after showAllDealLists flips, store 42 moves from ChainRegion-42 to
     * ChainRegion-Published-42 or back.
     */
    @Override
    public void swapSubscriptions() {
        List<StoreNotificationItem> items = getStoreNotificationItems();
        for (StoreNotificationItem item : items) {
            if(item.isSubscribed()) {
                parseManager.unsubscribeToNotification(getChannelName(item, !userManager.showAllDealLists()));
                subscribeToNotification(item);
            }
        }
    }

    /**
     * Any item that is not a StoreNotificationItem yields null.
     */
    private String getChannelName(NotificationItem item, boolean showAllLists) {
        String channelName = null;
        if (StoreNotificationItem.class.isInstance(item)) {
            StoreNotificationItem storeItem = (StoreNotificationItem) item;
            channelName = showAllLists ? CHANNEL_ALL_PREFIX +
                    storeItem.getStoreId() : CHANNEL_PREFIX + storeItem.getStoreId();
        }
        return channelName;
    }
}
