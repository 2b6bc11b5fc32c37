package com.brasavia.android;

import java.util.HashMap;

/*
* A global registry of named items. Thread safe.
* get() returns false for keys that were never put.
*/
public class Registry
{
	private static final Registry instance = new Registry();
	private HashMap<String,Object> registryMap = new HashMap<String, Object>();
	
	private Registry() {
		// protect creation of this class (Singleton)
	}
	
	public static Registry getInstance () 
	{
		return instance;
	}
	
	/**
	 * Returns the singleton so calls can be chained.
	 */
	public Registry put(String key, Object value)
	{
		synchronized(registryMap)
		{
			registryMap.put(key, value);
		}
		
		return instance;
	}

	public Object get(String key)
	{
		// A key stored with a null value returns null, not false. Use has() to tell the two cases
		// apart.
		Object o = false;
		// Every access locks the same map, so reads never see a put that is half done.
		synchronized(registryMap)
		{
			if (registryMap.containsKey(key)) {
				o = registryMap.get(key);
			}
		}
		
		return o;
	}
	
	public boolean has(String key)
	{
		synchronized(registryMap)
		{
			return registryMap.containsKey(key);
		}
	}
}
