// Part of the portal stand-in: the portlet session over the HTTP session, the portlet scope kept apart per window.
package com.belbelio.pm.portlet.request;

import java.util.Enumeration;
import java.util.Vector;

import javax.portlet.PortletContext;
import javax.portlet.PortletSession;
import javax.servlet.http.HttpSession;

public class PortalSession implements PortletSession {
	private final HttpSession _session;
	private final String _prefix;
	private final PortletContext _context;

	PortalSession(HttpSession session, String window, PortletContext context) {
		_session = session;
		_prefix = "javax.portlet.p." + window + "?";
		_context = context;
	}

	/**
	 * A null name in portlet scope turns into the text null after the prefix, instead of the
	 * IllegalArgumentException that the PortletSession contract names for a null name.
	 */
	private String key(String name, int scope) {
		return scope == PORTLET_SCOPE ? _prefix + name : name;
	}

	public Object getAttribute(String name) {
		return getAttribute(name, PORTLET_SCOPE);
	}

	public Object getAttribute(String name, int scope) {
		return _session.getAttribute(key(name, scope));
	}

	public Enumeration getAttributeNames() {
		return getAttributeNames(PORTLET_SCOPE);
	}

	public Enumeration getAttributeNames(int scope) {
		Vector names = new Vector();
		for (Enumeration e = _session.getAttributeNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (scope == APPLICATION_SCOPE) {
				names.add(name);
			} else if (name.startsWith(_prefix)) {
				names.add(name.substring(_prefix.length()));
			}
		}
		return names.elements();
	}

	public long getCreationTime() {
		return _session.getCreationTime();
	}

	public String getId() {
		return _session.getId();
	}

	public long getLastAccessedTime() {
		return _session.getLastAccessedTime();
	}

	public int getMaxInactiveInterval() {
		return _session.getMaxInactiveInterval();
	}

	public void invalidate() {
		_session.invalidate();
	}

	public boolean isNew() {
		return _session.isNew();
	}

	public void removeAttribute(String name) {
		removeAttribute(name, PORTLET_SCOPE);
	}

	public void removeAttribute(String name, int scope) {
		_session.removeAttribute(key(name, scope));
	}

	public void setAttribute(String name, Object value) {
		setAttribute(name, value, PORTLET_SCOPE);
	}

	public void setAttribute(String name, Object value, int scope) {
		_session.setAttribute(key(name, scope), value);
	}

	public void setMaxInactiveInterval(int interval) {
		_session.setMaxInactiveInterval(interval);
	}

	public PortletContext getPortletContext() {
		return _context;
	}
}
