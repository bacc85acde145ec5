// Stand-in for the portal's configuration: a properties text, asking a fallback configuration for the keys it lacks.
package com.belbelio.pm.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

public class Config {
	private final Properties _values = new Properties();
	private Config _fallback;

	public Config(String definition) {
		if (definition != null) {
			try {
				_values.load(new StringReader(definition));
			} catch (IOException e) {
				throw new IllegalArgumentException("cannot read config: " + e.getMessage());
			}
		}
	}

	public String getValue(String key) {
		String value = _values.getProperty(key);
		return value == null && _fallback != null ? _fallback.getValue(key) : value;
	}

	public void setFallback(Config fallback) {
		_fallback = fallback;
	}

	public String toString() {
		return "Config" + _values + (_fallback == null ? "" : " fallback " + _fallback);
	}
}
