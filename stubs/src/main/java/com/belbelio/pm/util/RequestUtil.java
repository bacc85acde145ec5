// Stand-in for the portal's request helpers.
package com.belbelio.pm.util;

import com.belbelio.pm.PortalUrl;
import com.belbelio.pm.portlet.PmPortletRequest;
import com.belbelio.pm.user.User;

import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;

public class RequestUtil {
	/** The session attribute (application scope) of the logged-in user. */
	public static final String USER = "com.belbelio.pm.user";

	public static PortalUrl getPortalUrl(PortletRequest request) {
		return ((PmPortletRequest) request).getPortalUrl();
	}

	/** The logged-in user, or null. */
	public static User getUser(PortletRequest request) {
		PortletSession session = request.getPortletSession(false);
		return session == null ? null : (User) session.getAttribute(USER, PortletSession.APPLICATION_SCOPE);
	}
}
