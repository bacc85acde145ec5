// Stand-in for the portal's portlet request.
package com.belbelio.pm.portlet;

import com.belbelio.pm.PortalUrl;

import javax.portlet.PortletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface PmPortletRequest extends PortletRequest {
	PortalUrl getPortalUrl();

	PortletId getPortletId();

	HttpServletRequest getServletRequest();

	HttpServletResponse getServletResponse();
}
