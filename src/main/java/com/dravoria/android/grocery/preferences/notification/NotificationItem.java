/*
 * Base for persisted notification subscriptions, storing a type tag and a subscribed flag that
 * starts false; subclasses supply the channel name.
 */
package com.dravoria.android.grocery.preferences.notification;

import com.dravoria.android.grocery.base.model.PersistentEntity;
import com.dravoria.android.grocery.base.persistence.database.Column;

public abstract class NotificationItem extends PersistentEntity {
    public enum NotificationTypes {
        STORE
    }

    @Column
    protected boolean isSubscribed = false;

    @Column
    protected String type;

    /**
     * The type is stored as the enum constant's name, so STORE is saved as the string "STORE".
     */
    public NotificationItem(NotificationTypes type) {
        this.type = type.toString();
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setSubscribed(boolean subscribed) {
        isSubscribed = subscribed;
    }

    public abstract String getChannelName();

}
