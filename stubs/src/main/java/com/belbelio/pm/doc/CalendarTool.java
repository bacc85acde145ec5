// Stand-in for the portal's calendar tool: dates formatted for a locale.
package com.belbelio.pm.doc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalendarTool {
	private final Locale _locale;

	public CalendarTool(Locale locale) {
		_locale = locale;
	}

	public Date getNow() {
		return new Date();
	}

	public String format(String pattern, Date date) {
		return date == null ? "" : new SimpleDateFormat(pattern, _locale).format(date);
	}
}
