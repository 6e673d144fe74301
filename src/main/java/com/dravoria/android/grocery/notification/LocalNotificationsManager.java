/*
 * Declares the operations for filtering store-based local notifications, reading their chain
 * region id, and driving location permission and beacon monitoring.
 * DefaultLocalNotificationsManager implements it.
 */
package com.dravoria.android.grocery.notification;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.Map;

public interface LocalNotificationsManager {
    public boolean shouldDisplayNotification(String data);
    public Long getChainRegionIdFromNotificationData(String data);
    public Long getChainRegionIdFromNotificationData(Map<String,String> data);
    public Map<String, String> parseData(String data);
    public void updateLocationNotificationSubscriptions();
    public void initLocationMonitoring(Context context);
    public void requestLocationMonitoring(Activity context);
    public void registerChainRegionForLocationMonitoring(Activity activity, List<String> chainNames);
    void locationMoinitoringRequestResult(Context context, int requestCode, String[] permissions, int[] grantResults);

    void start();

    /**
     * Prepares state used by later calls, such as the chain name aliases in the default
     * implementation.
     */
    void initialize(Context context);
}
