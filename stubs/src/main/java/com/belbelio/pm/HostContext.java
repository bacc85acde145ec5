// Stand-in for the portal's per-host settings: the languages the host offers.
package com.belbelio.pm;

import java.util.List;
import java.util.Locale;

public class HostContext {
	private final List _languages;

	/** The first language is the one given for any other. */
	public HostContext(List languages) {
		_languages = languages;
	}

	public Locale getValidLocale(Locale requested) {
		if (requested != null && _languages.contains(requested.getLanguage())) {
			return requested;
		}
		return new Locale((String) _languages.get(0));
	}
}
