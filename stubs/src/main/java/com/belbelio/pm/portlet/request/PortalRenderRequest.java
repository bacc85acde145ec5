// Part of the portal stand-in: the render request of a window.
package com.belbelio.pm.portlet.request;

import com.belbelio.pm.PortalUrl;
import com.belbelio.pm.portlet.PmRenderRequest;

import java.util.Map;

import javax.portlet.PortletMode;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PortalRenderRequest extends PortalRequest implements PmRenderRequest {
	private final String _nestedContent;

	public PortalRenderRequest(HttpServletRequest request, HttpServletResponse response, PortalWindow window,
			PortalUrl portalUrl, PortletMode mode, Map parameters, String nestedContent) {
		super(request, response, window, portalUrl, mode, parameters);
		_nestedContent = nestedContent;
	}

	public String getNestedContent() {
		return _nestedContent;
	}
}
