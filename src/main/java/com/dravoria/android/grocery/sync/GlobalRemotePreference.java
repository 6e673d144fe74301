/*
 * Holds a user's single global preference record, which stores four id lists as comma-separated
 * properties: chain regions, favorites, shopping-list deal ids and custom item identifiers.
 * Setters join lists with Spring's StringUtils. Getters parse them back, Long lists through
 * StringUtil.getLongListFromCSV and custom ids by splitting on commas. The userId constructor
 * builds a record for upload, and the copy constructor wraps a fetched one.
 */
package com.dravoria.android.grocery.sync;

import com.dravoria.android.grocery.base.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.util.StringUtils;

public class GlobalRemotePreference extends RemotePreference
{
	public GlobalRemotePreference(String userId)
	{
		super();
		setUserId(userId);
		setNamespace("GlobalPreferences");
		// A user has a single global preference record
		setObjectId("1");
	}
	
	public GlobalRemotePreference(RemotePreference preference)
	{
		super(preference);
	}
	
	public void setChainRegioIds(List<Long> chainRegionIds) 
	{
		Map<String, String> properties = getProperties();
		// For example, ids [12, 40] are stored as "12,40".
		properties.put("chainRegionIds", StringUtils.arrayToCommaDelimitedString(chainRegionIds.toArray()));
	}
	
	public void setFavoriteIds(List<Long> favoriteIds) 
	{
		Map<String, String> properties = getProperties();
		properties.put("favoriteIds", StringUtils.arrayToCommaDelimitedString(favoriteIds.toArray()));
	}
	
	public void setShoppingListDealIds(List<Long> shoppingListDealIds) 
	{
		Map<String, String> properties = getProperties();
		properties.put("shoppingListDealIds", StringUtils.arrayToCommaDelimitedString(shoppingListDealIds.toArray()));
	}
	
	public void setShoppingListCustomIds(List<String> shoppingListCustomIds) 
	{
		Map<String, String> properties = getProperties();
		properties.put("shoppingListCustomIds", StringUtils.arrayToCommaDelimitedString(shoppingListCustomIds.toArray()));
	}
	
	public List<Long> getChainRegionIds()
	{
		String chainRegionIdStr =  getProperties().get("chainRegionIds");
		return StringUtil.getLongListFromCSV(chainRegionIdStr);
	}
	
	public List<Long> getFavoriteIds()
	{
		String favoriteIdsStr =  getProperties().get("favoriteIds");
		return StringUtil.getLongListFromCSV(favoriteIdsStr);
	}
	
	public List<Long> getShoppingListDealIds()
	{
		String shoppingListDealIdsStr =  getProperties().get("shoppingListDealIds");
		return StringUtil.getLongListFromCSV(shoppingListDealIdsStr);
	}
	
	public List<String> getShoppingListCustomIds()
	{
		String shoppingListCustomIdsStr =  getProperties().get("shoppingListCustomIds");
		// A missing or empty property gives an empty ArrayList. Otherwise Arrays.asList returns a
		// fixed-size list; for example, "a,b" becomes [a, b].
		return StringUtil.isNullOrEmpty(shoppingListCustomIdsStr)? 
									new ArrayList<String>() :
									Arrays.asList(shoppingListCustomIdsStr.split(","));
	}
}
