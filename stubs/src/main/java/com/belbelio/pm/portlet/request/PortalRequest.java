// Part of the portal stand-in: what render and action requests share, over the HTTP request.
package com.belbelio.pm.portlet.request;

import com.belbelio.pm.PortalUrl;
import com.belbelio.pm.portlet.PmPortletRequest;
import com.belbelio.pm.portlet.PortletId;
import com.belbelio.pm.user.User;
import com.belbelio.pm.util.RequestUtil;

import java.security.Principal;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortalContext;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.PortletSession;
import javax.portlet.WindowState;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class PortalRequest implements PmPortletRequest {
	/**
	 * Fixed for every request in this stub: no portal properties, only the VIEW and EDIT modes and
	 * only the NORMAL window state.
	 */
	private static final PortalContext PORTAL_CONTEXT = new PortalContext() {
		public String getProperty(String name) {
			return null;
		}

		public Enumeration getPropertyNames() {
			return Collections.enumeration(Collections.EMPTY_LIST);
		}

		public Enumeration getSupportedPortletModes() {
			return Collections.enumeration(java.util.Arrays.asList(new PortletMode[] { PortletMode.VIEW, PortletMode.EDIT }));
		}

		public Enumeration getSupportedWindowStates() {
			return Collections.enumeration(Collections.singletonList(WindowState.NORMAL));
		}

		public String getPortalInfo() {
			return "portal stand-in";
		}
	};

	final HttpServletRequest _request;
	final HttpServletResponse _response;
	final PortalWindow _window;
	final PortalUrl _portalUrl;
	final PortletMode _mode;
	final Map _parameters;
	final Map _attributes = new HashMap();

	/** @param parameters names to String[] values */
	PortalRequest(HttpServletRequest request, HttpServletResponse response, PortalWindow window, PortalUrl portalUrl,
			PortletMode mode, Map parameters) {
		_request = request;
		_response = response;
		_window = window;
		_portalUrl = portalUrl;
		_mode = mode;
		_parameters = parameters;
	}

	public PortalUrl getPortalUrl() {
		return _portalUrl;
	}

	public PortletId getPortletId() {
		return _window.id;
	}

	public HttpServletRequest getServletRequest() {
		return _request;
	}

	public HttpServletResponse getServletResponse() {
		return _response;
	}

	public boolean isWindowStateAllowed(WindowState state) {
		return WindowState.NORMAL.equals(state);
	}

	/**
	 * Ignores the modes a portlet declares in portlet.xml: VIEW and EDIT are allowed for every
	 * portlet, and HELP for none.
	 */
	public boolean isPortletModeAllowed(PortletMode mode) {
		return PortletMode.VIEW.equals(mode) || PortletMode.EDIT.equals(mode);
	}

	public PortletMode getPortletMode() {
		return _mode;
	}

	public WindowState getWindowState() {
		return WindowState.NORMAL;
	}

	public PortletPreferences getPreferences() {
		return _window.preferences;
	}

	public PortletSession getPortletSession() {
		return getPortletSession(true);
	}

	public PortletSession getPortletSession(boolean create) {
		HttpSession session = _request.getSession(create);
		return session == null ? null : new PortalSession(session, _window.getName(), _window.config.getPortletContext());
	}

	public String getProperty(String name) {
		return _request.getHeader(name);
	}

	public Enumeration getProperties(String name) {
		return _request.getHeaders(name);
	}

	public Enumeration getPropertyNames() {
		return _request.getHeaderNames();
	}

	public PortalContext getPortalContext() {
		return PORTAL_CONTEXT;
	}

	/**
	 * Gives FORM for any known user, however that user logged in, and null otherwise.
	 */
	public String getAuthType() {
		return getRemoteUser() == null ? null : "FORM";
	}

	public String getContextPath() {
		return _request.getContextPath();
	}

	public String getRemoteUser() {
		User user = RequestUtil.getUser(this);
		return user == null ? null : user.getLogin();
	}

	public Principal getUserPrincipal() {
		final String login = getRemoteUser();
		return login == null ? null : new Principal() {
			public String getName() {
				return login;
			}
		};
	}

	/**
	 * Always false in this stub, so every role check fails; a portlet container answers from the
	 * user's roles.
	 */
	public boolean isUserInRole(String role) {
		return false;
	}

	public Object getAttribute(String name) {
		return _attributes.get(name);
	}

	public Enumeration getAttributeNames() {
		return Collections.enumeration(_attributes.keySet());
	}

	public String getParameter(String name) {
		String[] values = (String[]) _parameters.get(name);
		return values == null || values.length == 0 ? null : values[0];
	}

	public Enumeration getParameterNames() {
		return Collections.enumeration(_parameters.keySet());
	}

	public String[] getParameterValues(String name) {
		return (String[]) _parameters.get(name);
	}

	public Map getParameterMap() {
		return Collections.unmodifiableMap(_parameters);
	}

	public boolean isSecure() {
		return _request.isSecure();
	}

	public void setAttribute(String name, Object value) {
		_attributes.put(name, value);
	}

	public void removeAttribute(String name) {
		_attributes.remove(name);
	}

	public String getRequestedSessionId() {
		return _request.getRequestedSessionId();
	}

	public boolean isRequestedSessionIdValid() {
		return _request.isRequestedSessionIdValid();
	}

	public String getResponseContentType() {
		return "text/html";
	}

	public Enumeration getResponseContentTypes() {
		return Collections.enumeration(Collections.singletonList("text/html"));
	}

	public java.util.Locale getLocale() {
		return _request.getLocale();
	}

	public Enumeration getLocales() {
		return _request.getLocales();
	}

	public String getScheme() {
		return _request.getScheme();
	}

	public String getServerName() {
		return _request.getServerName();
	}

	public int getServerPort() {
		return _request.getServerPort();
	}
}
