// Part of the portal stand-in: a URL of the same document for a window: /portal/<doc>?_w=<window>&_p=a|r&_m=<mode>&<parameters>.
package com.belbelio.pm.portlet.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.portlet.PortletURL;
import javax.portlet.WindowState;

public class PortalURL implements PortletURL {
	public static final String WINDOW = "_w";
	public static final String PHASE = "_p";
	public static final String MODE = "_m";
	public static final String ACTION = "a";

	private final String _documentUrl;
	private final String _window;
	private final boolean _action;
	private PortletMode _mode;
	private final Map _parameters = new LinkedHashMap();

	PortalURL(String documentUrl, String window, boolean action) {
		_documentUrl = documentUrl;
		_window = window;
		_action = action;
	}

	/**
	 * Ignored, as setSecure is below, so the URL never carries a window state and keeps the scheme
	 * of the document URL.
	 */
	public void setWindowState(WindowState state) {
	}

	public void setPortletMode(PortletMode mode) {
		_mode = mode;
	}

	/**
	 * No null check, unlike the PortletURL contract, which throws IllegalArgumentException for a
	 * null name or value.
	 */
	public void setParameter(String name, String value) {
		_parameters.put(name, new String[] { value });
	}

	public void setParameter(String name, String[] values) {
		_parameters.put(name, values);
	}

	public void setParameters(Map parameters) {
		_parameters.clear();
		_parameters.putAll(parameters);
	}

	public void setSecure(boolean secure) {
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(_documentUrl);
		sb.append('?').append(WINDOW).append('=').append(encode(_window));
		sb.append('&').append(PHASE).append('=').append(_action ? ACTION : "r");
		if (_mode != null) {
			sb.append('&').append(MODE).append('=').append(_mode);
		}
		for (Iterator i = _parameters.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			Object value = e.getValue();
			String[] values = value instanceof String[] ? (String[]) value : new String[] { String.valueOf(value) };
			for (int j = 0; j < values.length; j++) {
				sb.append('&').append(encode((String) e.getKey())).append('=').append(encode(values[j]));
			}
		}
		return sb.toString();
	}
}
