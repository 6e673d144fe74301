/*
 * Contract for recording analytics: starting and ending a session, pushing user and device
 * details, screen views by enum or raw name, and a fixed set of named user actions such as
 * searches, list additions and shares.
 */
package com.dravoria.android.grocery.event;

import android.content.Context;

public interface EventManager {
    public static enum TrackerName {
        APP_TRACKER
    }

    public void startSession(Context context);

    public void updateUserInfo(Context context);

    public void endSession(Context context);

    public void logScreenView(EventName screenName);

    public void logScreenView(String screenName);

    public void logEventKeywordSearch(String keyword);

    public void logEventAddToList(long dealId);

    public void logEventShareDeal(long dealId);

    public void logEventShareApp();

    public void logEventClickFindStoresZipCode(String zip);
}
