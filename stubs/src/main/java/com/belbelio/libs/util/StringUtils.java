// Stand-in for the shared library's string helpers.
package com.belbelio.libs.util;

import org.apache.commons.lang.StringEscapeUtils;

public class StringUtils {
	/** Escapes for HTML as the templates' escape tool ($esc.html) does; null stays null. */
	public static String encodeAsHtml(String text) {
		return StringEscapeUtils.escapeHtml(text);
	}
}
