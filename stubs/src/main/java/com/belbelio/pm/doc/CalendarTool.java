// Stand-in for the portal's calendar tool for templates; the portlets only hand it on, so it offers nothing yet.
package com.belbelio.pm.doc;

import java.util.Locale;

public class CalendarTool {
	private final Locale _locale;

	public CalendarTool(Locale locale) {
		_locale = locale;
	}
}
