// Part of the portal stand-in: the portlet context over the web application's servlet context.
package com.belbelio.pm.portlet.request;

import com.belbelio.pm.portlet.PmPortletContext;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.portlet.PortletRequestDispatcher;
import javax.servlet.ServletContext;

public class PortalPortletContext implements PmPortletContext {
	private final ServletContext _context;

	public PortalPortletContext(ServletContext context) {
		_context = context;
	}

	public ServletContext getServletContext() {
		return _context;
	}

	public String getServerInfo() {
		return _context.getServerInfo();
	}

	/**
	 * Always null in this stub, here and in getNamedDispatcher, so no servlet or JSP can be
	 * included; a portlet container gives a dispatcher for any valid path and null only where none
	 * can be made.
	 */
	public PortletRequestDispatcher getRequestDispatcher(String path) {
		return null;
	}

	public PortletRequestDispatcher getNamedDispatcher(String name) {
		return null;
	}

	public InputStream getResourceAsStream(String path) {
		return _context.getResourceAsStream(path);
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public String getMimeType(String file) {
		return _context.getMimeType(file);
	}

	public String getRealPath(String path) {
		return _context.getRealPath(path);
	}

	public Set getResourcePaths(String path) {
		return _context.getResourcePaths(path);
	}

	public URL getResource(String path) throws MalformedURLException {
		return _context.getResource(path);
	}

	public Object getAttribute(String name) {
		return _context.getAttribute(name);
	}

	public Enumeration getAttributeNames() {
		return _context.getAttributeNames();
	}

	public String getInitParameter(String name) {
		return _context.getInitParameter(name);
	}

	public Enumeration getInitParameterNames() {
		return _context.getInitParameterNames();
	}

	public void log(String msg) {
		_context.log(msg);
	}

	public void log(String msg, Throwable t) {
		_context.log(msg, t);
	}

	public void removeAttribute(String name) {
		_context.removeAttribute(name);
	}

	public void setAttribute(String name, Object value) {
		_context.setAttribute(name, value);
	}

	public String getPortletContextName() {
		return _context.getServletContextName();
	}
}
