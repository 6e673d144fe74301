/*
 * Wraps the remote record for one custom shopping-list item, keyed by the item's string
 * identifier. It stores the item text and a strike-through flag as string properties. One
 * constructor builds a record from a local item for upload; the other wraps a fetched record.
 */
package com.dravoria.android.grocery.sync;

import com.dravoria.android.grocery.deal.CustomListItem;

import java.util.Map;

public class ShoppingListCustomItemRemotePreference extends RemotePreference
{
	public ShoppingListCustomItemRemotePreference(String userId, CustomListItem myDeal)
	{
		super();
		setUserId(userId);
		setObjectId(myDeal.getStringUniqueIdentifier());
		setNamespace("ShoppingListCustomItemPreference");
		setItem(myDeal.getDeal().getItem());
		setStrikeThrough(myDeal.isStrikeThrough());
		setVersion(myDeal.getSyncVersion());
	}
	
	public ShoppingListCustomItemRemotePreference(RemotePreference preference)
	{
		super(preference);
	}
	
	public void setStrikeThrough(boolean strikeThrough) 
	{
		Map<String, String> properties = getProperties();
		// Stored as "true" or "false". isStrickThrough parses it back, and a missing property
		// reads as false.
		properties.put("strikeThrough",strikeThrough+"");
	}
	
	public void setItem(String item) 
	{
		getProperties().put("item",item);
	}
	
	public boolean isStrickThrough()
	{
		return Boolean.parseBoolean(getProperties().get("strikeThrough"));
	}
	
	public String getItem()
	{
		return getProperties().get("item");
	}
}
