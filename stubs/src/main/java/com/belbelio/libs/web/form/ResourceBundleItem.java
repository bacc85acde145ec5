// Stand-in for the form library's item whose label is a resource bundle key (the key is the value).
package com.belbelio.libs.web.form;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceBundleItem implements Item {

	private final String _key;

	public ResourceBundleItem(String key) {
		_key = key;
	}

	public String getValue() {
		return _key;
	}

	public String getKey() {
		return _key;
	}

	/** The bundle's text of the key, or the key itself where the bundle has none. */
	public String getText(ResourceBundle bundle) {
		try {
			return bundle == null ? _key : bundle.getString(_key);
		} catch (MissingResourceException e) {
			return _key;
		}
	}

	public String toString() {
		return "ResourceBundleItem[" + _key + "]";
	}
}
