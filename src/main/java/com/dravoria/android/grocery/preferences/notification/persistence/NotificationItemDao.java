/*
 * A DAO typed to NotificationItem, so instances of every subclass are read and written through one
 * type.
 */
package com.dravoria.android.grocery.preferences.notification.persistence;

import com.dravoria.android.grocery.base.persistence.database.Dao;
import com.dravoria.android.grocery.preferences.notification.NotificationItem;

public class NotificationItemDao extends Dao<NotificationItem> {
}
