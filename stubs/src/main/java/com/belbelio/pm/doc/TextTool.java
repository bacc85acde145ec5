// Stand-in for the portal's text tool: the localized texts of a resource bundle for templates.
package com.belbelio.pm.doc;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class TextTool {
	private final ResourceBundle _bundle;

	public TextTool(ResourceBundle bundle) {
		_bundle = bundle;
	}

	public ResourceBundle getBundle() {
		return _bundle;
	}

	/** The text of the key, or the key itself where the bundle has none. */
	public String get(String key) {
		try {
			return _bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
