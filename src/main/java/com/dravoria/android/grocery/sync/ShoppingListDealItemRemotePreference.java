/*
 * Represents a shopping list deal's strike-through state as a remote preference in the
 * "ShoppingListDealItemPreference" namespace. It is keyed by the deal id written as a string and
 * carries the deal's sync version.
 */
package com.dravoria.android.grocery.sync;

import com.dravoria.android.grocery.deal.MyDeal;

import java.util.Map;

public class ShoppingListDealItemRemotePreference extends RemotePreference {

    public ShoppingListDealItemRemotePreference(String userId, MyDeal deal) {
        setUserId(userId);
        setObjectId(deal.getDealId() + "");
        setNamespace("ShoppingListDealItemPreference");
        setStrikeThrough(deal.isStrikeThrough());
        setVersion(deal.getSyncVersion());
    }

    public ShoppingListDealItemRemotePreference(RemotePreference preference) {
        super(preference);
    }

    public Long getDealId() {
        // Parses back the decimal id string that the deal constructor wrote into the object id.
        return Long.decode(getObjectId());
    }

    public void setStrikeThrough(boolean strikeThrough) {
        Map<String, String> properties = getProperties();
        // Clearing first leaves strikeThrough as the only property, replacing anything already in
        // the map.
        properties.clear();
        properties.put("strikeThrough", strikeThrough + "");
    }

    public boolean isStrickThrough() {
        return Boolean.parseBoolean(getProperties().get("strikeThrough"));
    }
}
