// Stand-in for the InMarket beacon SDK's listener, which no registry here serves: the callbacks the
// app implements.
package com.inmarket.m2m;

import org.json.JSONObject;

/**
 * Registered with M2MBeaconMonitor.registerListener; called on the main thread.
 */
public interface M2MListener {

    /**
     * The service started after M2MBeaconMonitor.startService().
     */
    void onStartM2MService();

    /**
     * Answer to M2MBeaconMonitor.getAvailableOpps(): the opportunities found near the device, as
     * {"data": {"locations": [{"place_id": ..., "chain_name": ...}, ...]}}.
     */
    void onAvailableOpps(JSONObject jsonObject);

    void onError(JSONObject jsonObject);
}
