// Part of the portal stand-in: a portlet placed on a page (its portlet, config, id and preferences).
package com.belbelio.pm.portlet.request;

import com.belbelio.pm.portlet.PortletId;

import javax.portlet.Portlet;

public class PortalWindow {
	final Portlet portlet;
	final PortalPortletConfig config;
	final PortletId id;
	final PortalPreferences preferences;

	public PortalWindow(Portlet portlet, PortalPortletConfig config, String instance) {
		this.portlet = portlet;
		this.config = config;
		this.id = new PortletId(config.getPortletName(), instance);
		this.preferences = config.getPreferences(id.toString());
	}

	public Portlet getPortlet() {
		return portlet;
	}

	public String getName() {
		return id.toString();
	}
}
