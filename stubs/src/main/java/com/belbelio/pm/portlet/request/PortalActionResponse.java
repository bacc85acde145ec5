// Part of the portal stand-in: the action response of a window (mode, render parameters, redirect).
package com.belbelio.pm.portlet.request;

import java.util.HashMap;
import java.util.Map;

import javax.portlet.ActionResponse;
import javax.portlet.PortletMode;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletResponse;

public class PortalActionResponse implements ActionResponse {
	private final HttpServletResponse _response;
	private PortletMode _mode;
	private String _redirect;
	private final Map _renderParameters = new HashMap();

	public PortalActionResponse(HttpServletResponse response) {
		_response = response;
	}

	public PortletMode getPortletMode() {
		return _mode;
	}

	public String getRedirect() {
		return _redirect;
	}

	public Map getRenderParameters() {
		return _renderParameters;
	}

	public void addProperty(String name, String value) {
		_response.addHeader(name, value);
	}

	public void setProperty(String name, String value) {
		_response.setHeader(name, value);
	}

	public String encodeURL(String url) {
		return _response.encodeURL(url);
	}

	public void setWindowState(WindowState state) {
	}

	public void setPortletMode(PortletMode mode) {
		_mode = mode;
	}

	/**
	 * Only records the location, without the ActionResponse checks that reject a relative URL or a
	 * redirect after a mode or render parameter was set.
	 */
	public void sendRedirect(String location) {
		_redirect = location;
	}

	public void setRenderParameters(Map parameters) {
		_renderParameters.clear();
		_renderParameters.putAll(parameters);
	}

	public void setRenderParameter(String name, String value) {
		if (value == null) {
			throw new IllegalArgumentException("render parameter " + name + " is null");
		}
		_renderParameters.put(name, new String[] { value });
	}

	public void setRenderParameter(String name, String[] values) {
		_renderParameters.put(name, values);
	}
}
