// Part of the portal stand-in: the action request of a window; uploaded files are attributes named after their fields.
package com.belbelio.pm.portlet.request;

import com.belbelio.pm.PortalUrl;
import com.belbelio.pm.portlet.PmActionRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.portlet.PortletMode;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalActionRequest extends PortalRequest implements PmActionRequest {
	public PortalActionRequest(HttpServletRequest request, HttpServletResponse response, PortalWindow window,
			PortalUrl portalUrl, PortletMode mode, Map parameters, Map files) {
		super(request, response, window, portalUrl, mode, parameters);
		_attributes.putAll(files);
	}

	public boolean wasPressed(String buttonName) {
		return getParameter(buttonName) != null || getParameter(buttonName + ".x") != null;
	}

	public InputStream getPortletInputStream() throws IOException {
		return _request.getInputStream();
	}

	/**
	 * Ignored, so the body is read in the servlet request's own encoding;
	 * ActionRequest.setCharacterEncoding would override that encoding for reading the body.
	 */
	public void setCharacterEncoding(String encoding) {
	}

	public BufferedReader getReader() throws IOException {
		return _request.getReader();
	}

	public String getCharacterEncoding() {
		return _request.getCharacterEncoding();
	}

	public String getContentType() {
		return _request.getContentType();
	}

	public int getContentLength() {
		return _request.getContentLength();
	}
}
