// Part of the portal stand-in: the preferences of a window, kept in memory while the server runs.
package com.belbelio.pm.portlet.request;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletPreferences;

public class PortalPreferences implements PortletPreferences {
	private final Map _defaults;
	private final Map _values;

	PortalPreferences(Map defaults) {
		_defaults = defaults;
		_values = new HashMap(defaults);
	}

	public boolean isReadOnly(String key) {
		return false;
	}

	public synchronized String getValue(String key, String def) {
		String[] values = (String[]) _values.get(key);
		return values == null || values.length == 0 ? def : values[0];
	}

	public synchronized String[] getValues(String key, String[] def) {
		String[] values = (String[]) _values.get(key);
		return values == null ? def : values;
	}

	public synchronized void setValue(String key, String value) {
		_values.put(key, new String[] { value });
	}

	public synchronized void setValues(String key, String[] values) {
		_values.put(key, values);
	}

	public synchronized java.util.Enumeration getNames() {
		return Collections.enumeration(new HashMap(_values).keySet());
	}

	public synchronized Map getMap() {
		return new HashMap(_values);
	}

	public synchronized void reset(String key) {
		if (_defaults.containsKey(key)) {
			_values.put(key, _defaults.get(key));
		} else {
			_values.remove(key);
		}
	}

	/**
	 * Does nothing, whereas PortletPreferences.store persists the values and throws
	 * IllegalStateException when called during a render request.
	 */
	public void store() {
	}
}
