package com.dravoria.android.grocery.sync;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One remote preference record of a user, identified by namespace and object id. Its values are
 * string properties; the subclasses give them meaning for each namespace.
 */
public class RemotePreference
{
	private String userId;
	private String namespace;
	private String objectId;
	/**
	 * The local sync version of the item the record was built from.
	 */
	private long version;
	/**
	 * Server time of the record's last change; 0 until one is known.
	 */
	private long updateTime;
	/**
	 * Starts empty, so subclasses can put properties right after construction.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	public RemotePreference()
	{
	}

	/**
	 * Copies every field of the given record; the properties are copied into a map of their own.
	 */
	public RemotePreference(RemotePreference preference)
	{
		this.userId = preference.userId;
		this.namespace = preference.namespace;
		this.objectId = preference.objectId;
		this.version = preference.version;
		this.updateTime = preference.updateTime;
		this.properties = new HashMap<String, String>(preference.properties);
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public void setNamespace(String namespace)
	{
		this.namespace = namespace;
	}

	public String getObjectId()
	{
		return objectId;
	}

	public void setObjectId(String objectId)
	{
		this.objectId = objectId;
	}

	public long getVersion()
	{
		return version;
	}

	public void setVersion(long version)
	{
		this.version = version;
	}

	public long getUpdateTime()
	{
		return updateTime;
	}

	public void setUpdateTime(long updateTime)
	{
		this.updateTime = updateTime;
	}

	public Map<String, String> getProperties()
	{
		return properties;
	}

	public void setProperties(Map<String, String> properties)
	{
		this.properties = properties;
	}

	/**
	 * Uses the keys the parser reads back, plus the version. updateTime is left out while it is 0.
	 * Returns null if the record cannot be written as JSON, so that it is skipped.
	 */
	public JSONObject toJson()
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("userId", userId);
			json.put("namespace", namespace);
			json.put("objectId", objectId);
			json.put("version", version);
			if (updateTime != 0L)
			{
				json.put("updateTime", updateTime);
			}
			json.put("properties", new JSONObject(properties));
			return json;
		}
		catch (JSONException e)
		{
			return null;
		}
	}
}
