/*
 * Wraps one remote preference record for a single chain region, whose object id is the region id
 * in decimal. Its only property is whether the store is selected. One constructor builds a record
 * from a local store for upload; the other wraps a fetched record.
 */
package com.dravoria.android.grocery.sync;

import com.dravoria.android.grocery.store.Store;

import java.util.Map;

public class ChainRegionRemotePreference extends RemotePreference
{
	public ChainRegionRemotePreference(String userid, Store store)
	{
		super();
		setUserId(userid);
		setNamespace("ChainRegionPreference");
		setObjectId(String.format("%d", store.getChainRegionId()));
		setSelected(store.isSelected());
		setVersion(store.getSyncVersion());
	}

	public ChainRegionRemotePreference(RemotePreference preference)
	{
		super(preference);
	}
	
	public Long getChainRegionId() 
	{
		return Long.decode(getObjectId());
	}

	public void setSelected(boolean selected) 
	{
		Map<String, String> properties = getProperties();
		// Clearing first means a record built here carries only the selection flag, and any other
		// property is dropped.
		properties.clear();
		properties.put("selectedInSalesPage", selected+"");
	}
	
	public boolean isSelected()
	{
		return Boolean.parseBoolean(getProperties().get("selectedInSalesPage"));
	}
}
