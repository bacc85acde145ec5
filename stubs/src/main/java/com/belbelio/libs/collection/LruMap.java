// Stand-in for the shared library's LRU map: a synchronized map that drops its least recently used entry beyond its capacity.
package com.belbelio.libs.collection;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruMap extends LinkedHashMap {
	private final int _capacity;

	public LruMap(int capacity) {
		super(16, 0.75f, true);
		_capacity = capacity;
	}

	protected boolean removeEldestEntry(Map.Entry eldest) {
		return size() > _capacity;
	}

	public synchronized Object put(Object key, Object value) {
		return super.put(key, value);
	}

	public synchronized Object get(Object key) {
		return super.get(key);
	}

	public synchronized Object remove(Object key) {
		return super.remove(key);
	}
}
