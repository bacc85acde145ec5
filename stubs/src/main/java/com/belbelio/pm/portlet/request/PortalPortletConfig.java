// Part of the portal stand-in: a portlet's entry of portlet.xml, and the preferences of its windows.
package com.belbelio.pm.portlet.request;

import java.util.Collections;
import java.util.HashMap;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;

public class PortalPortletConfig implements PortletConfig {
	private final String _name;
	private final PortletContext _context;
	private final Map _initParams;
	private final Map _defaultPreferences;
	private final Map _preferences = new HashMap();

	/** @param defaultPreferences names to String[] values */
	public PortalPortletConfig(String name, PortletContext context, Map initParams, Map defaultPreferences) {
		_name = name;
		_context = context;
		_initParams = initParams;
		_defaultPreferences = defaultPreferences;
	}

	public String getPortletName() {
		return _name;
	}

	public PortletContext getPortletContext() {
		return _context;
	}

	/**
	 * The locale is ignored and the bundle holds only javax.portlet.title, set to the portlet
	 * name, unlike the Portlet API, which gives the bundle for that locale with the title, short
	 * title and keywords.
	 */
	public ResourceBundle getResourceBundle(Locale locale) {
		return new ListResourceBundle() {
			protected Object[][] getContents() {
				return new Object[][] { { "javax.portlet.title", _name } };
			}
		};
	}

	public String getInitParameter(String name) {
		// A system property portlet.<portlet-name>.<param> overrides the value of portlet.xml.
		return System.getProperty("portlet." + _name + "." + name, (String) _initParams.get(name));
	}

	public java.util.Enumeration getInitParameterNames() {
		return Collections.enumeration(_initParams.keySet());
	}

	synchronized PortalPreferences getPreferences(String window) {
		PortalPreferences prefs = (PortalPreferences) _preferences.get(window);
		if (prefs == null) {
			_preferences.put(window, prefs = new PortalPreferences(_defaultPreferences));
		}
		return prefs;
	}
}
