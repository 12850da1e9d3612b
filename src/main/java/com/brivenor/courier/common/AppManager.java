/*
 * Holds one eagerly created, process-wide map from request signatures to answers. Both accessors
 * lock the instance, so every thread shares one consistent map. Nothing here ever removes an
 * entry.
 */
package com.brivenor.courier.common;

import java.util.HashMap;

/** In-memory cache of server answers, keyed by the request signature. */
public class AppManager {
	private static final AppManager instance = new AppManager();
	private final HashMap<String, Object> cache = new HashMap<>();

	public static AppManager getInstance() {
		return instance;
	}

	public synchronized Object getCache(String key) {
		return cache.get(key);
	}

	public synchronized void putCache(String key, String value) {
		cache.put(key, value);
	}
}
