/*
 * A store notification subscription that tracks a store id, a view counter and an in-store
 * subscription flag, and derives its channel name from the store id.
 */
package com.dravoria.android.grocery.preferences.notification;

public class StoreNotificationItem extends NotificationItem {
    private static final String CHANNEL_PREFIX = "ChainRegion-";

    private static final long serialVersionUID = 6453792736917067829L;


    /**
     * The -1 default is always replaced, because the one constructor shown sets the store id.
     */
    private long storeId = -1;

    private long numTimesViewed;

    /**
     * Starts true, unlike the inherited isSubscribed flag, which starts false.
     */
    private boolean inStoreSubscribed = true;

    public StoreNotificationItem(long storeId) {
        super(NotificationTypes.STORE);
        this.storeId = storeId;
    }

    public long getStoreId() {
        return storeId;
    }

    public void setStoreId(long storeId) {
        this.storeId = storeId;
    }

    public long getNumTimesViewed() {
        return numTimesViewed;
    }

    public void setNumTimesViewed(long numTimesViewed) {
        this.numTimesViewed = numTimesViewed;
    }

    public void incrementTimesViewed() {
        ++numTimesViewed;
    }

    public boolean isInStoreSubscribed() {
        return inStoreSubscribed;
    }

    public void setInStoreSubscribed(boolean inStoreSubscribed) {
        this.inStoreSubscribed = inStoreSubscribed;
    }


    /**
     * Appends the store id to the prefix, so store 17 yields "ChainRegion-17".
     */
    @Override
    public String getChannelName() {
        return CHANNEL_PREFIX + storeId;
    }

    /**
     * Prints only id, store id, view count and the inherited subscribed flag; inStoreSubscribed
     * and type are not included.
     */
    @Override
    public String toString() {
        return "StoreNotificationItem{" +
                "id= " + id +
                ", storeId=" + storeId +
                ", numTimesViewed=" + numTimesViewed +
                ", isSubscribed=" + isSubscribed +
                "}";
    }
}
