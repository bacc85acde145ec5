// Stand-in for the portal itself: shows the documents of the DocumentManager, each <portlet name="NAME" instance="ID">NESTED</portlet>
// replaced by the render output of the portlet NAME of WEB-INF/portlet.xml; runs actions and logs users in.
package com.belbelio.pm;

import com.belbelio.libs.util.Path;
import com.belbelio.pm.portlet.request.PortalActionRequest;
import com.belbelio.pm.portlet.request.PortalActionResponse;
import com.belbelio.pm.portlet.request.PortalPortletConfig;
import com.belbelio.pm.portlet.request.PortalPortletContext;
import com.belbelio.pm.portlet.request.PortalRenderRequest;
import com.belbelio.pm.portlet.request.PortalURL;
import com.belbelio.pm.portlet.request.PortalWindow;
import com.belbelio.pm.portlet.request.RenderResponse;
import com.belbelio.pm.user.User;
import com.belbelio.pm.util.RequestUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.portlet.Portlet;
import javax.portlet.PortletMode;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.apache.velocity.tools.generic.EscapeTool;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PortalServlet extends HttpServlet {
	private static final Logger _log = Logger.getLogger(PortalServlet.class);
	private static final Pattern TAG = Pattern.compile(
			"<portlet\\s+name=\"([^\"]*)\"\\s+instance=\"([^\"]*)\"\\s*(?:/>|>(.*?)</portlet>)", Pattern.DOTALL);
	private static final String PARAMS = "com.belbelio.pm.params.";
	private static final String MODE = "com.belbelio.pm.mode.";
	private static final String ERROR = "com.belbelio.pm.error.";

	private PortalPortletContext _context;
	private final Map _configs = new HashMap();
	private final Map _portlets = new HashMap();
	private final Map _failures = new HashMap();
	private List _languages;

	/**
	 * Each portlet is started here once, and this servlet has no destroy(), so no portlet's
	 * destroy() is ever called. A container under the Portlet API calls destroy() on each portlet
	 * before taking it out of service.
	 */
	public void init() throws ServletException {
		_context = new PortalPortletContext(getServletContext());
		String languages = getInitParameter("validLanguages");
		_languages = Arrays.asList((languages == null ? "de" : languages).split("\\s*,\\s*"));
		try {
			InputStream in = getServletContext().getResourceAsStream("/WEB-INF/portlet.xml");
			NodeList portlets = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
					.getElementsByTagName("portlet");
			for (int i = 0; i < portlets.getLength(); i++) {
				initPortlet((Element) portlets.item(i));
			}
		} catch (Exception e) {
			throw new ServletException("cannot read portlet.xml", e);
		}
	}

	private static String text(Element parent, String tag) {
		NodeList nodes = parent.getElementsByTagName(tag);
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	private void initPortlet(Element element) {
		String name = text(element, "portlet-name");
		Map initParams = new HashMap();
		NodeList params = element.getElementsByTagName("init-param");
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			initParams.put(text(param, "name"), text(param, "value"));
		}
		Map preferences = new HashMap();
		NodeList prefs = element.getElementsByTagName("preference");
		for (int i = 0; i < prefs.getLength(); i++) {
			Element pref = (Element) prefs.item(i);
			NodeList values = pref.getElementsByTagName("value");
			String[] strings = new String[values.getLength()];
			for (int j = 0; j < strings.length; j++) {
				strings[j] = values.item(j).getTextContent();
			}
			preferences.put(text(pref, "name"), strings);
		}
		PortalPortletConfig config = new PortalPortletConfig(name, _context, initParams, preferences);
		_configs.put(name, config);
		try {
			Portlet portlet = (Portlet) Class.forName(text(element, "portlet-class")).newInstance();
			portlet.init(config);
			_portlets.put(name, portlet);
		} catch (Throwable e) {
			_log.error("cannot start portlet " + name, e);
			_failures.put(name, "portlet " + name + " did not start: " + e);
		}
	}

	private PortalWindow getWindow(String name, String instance) throws PortalException {
		Portlet portlet = (Portlet) _portlets.get(name);
		if (portlet == null) {
			throw new PortalException(_configs.containsKey(name) ? (String) _failures.get(name) : "unknown portlet: " + name);
		}
		return new PortalWindow(portlet, (PortalPortletConfig) _configs.get(name), instance);
	}

	private static String message(Throwable e) {
		return e.getMessage() != null ? e.getMessage() : e.getCause() != null ? message(e.getCause()) : e.toString();
	}

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		String path = request.getPathInfo() == null ? "/" : request.getPathInfo();
		String contextUrl = request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
				+ request.getContextPath();
		PortalUrl portalUrl = new PortalUrl(path, contextUrl, request.getContextPath() + request.getServletPath(),
				new HostContext(_languages));
		if (PortalURL.ACTION.equals(request.getParameter(PortalURL.PHASE))) {
			processAction(request, response, portalUrl);
			return;
		}
		File file;
		try {
			file = Factory.getDocumentManager(_context).getFile(new Path(path));
		} catch (DocumentNotFoundException e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
			return;
		}
		if (!file.getName().endsWith(".html")) {
			response.setContentType(getServletContext().getMimeType(path));
			FileUtils.copyFile(file, response.getOutputStream());
			return;
		}
		Matcher m = TAG.matcher(FileUtils.readFileToString(file, "UTF-8"));
		StringBuffer page = new StringBuffer();
		while (m.find()) {
			String output;
			try {
				output = render(request, response, portalUrl, getWindow(m.group(1), m.group(2)), m.group(3));
			} catch (PortalException e) {
				output = new EscapeTool().html(e.getMessage());
			}
			m.appendReplacement(page, Matcher.quoteReplacement(output));
		}
		m.appendTail(page);
		response.setContentType("text/html; charset=UTF-8");
		response.getWriter().write(page.toString());
	}

	private static Map getParameters(HttpServletRequest request) {
		Map params = new LinkedHashMap(request.getParameterMap());
		params.remove(PortalURL.WINDOW);
		params.remove(PortalURL.PHASE);
		params.remove(PortalURL.MODE);
		return params;
	}

	private String render(HttpServletRequest request, HttpServletResponse response, PortalUrl portalUrl,
			PortalWindow window, String nestedContent) {
		HttpSession session = request.getSession(true);
		String key = window.getName();
		if (key.equals(request.getParameter(PortalURL.WINDOW))) {
			session.setAttribute(PARAMS + key, getParameters(request));
			if (request.getParameter(PortalURL.MODE) != null) {
				session.setAttribute(MODE + key, new PortletMode(request.getParameter(PortalURL.MODE)));
			}
		}
		String error = (String) session.getAttribute(ERROR + key);
		if (error != null) {
			session.removeAttribute(ERROR + key);
			return new EscapeTool().html(error);
		}
		Map params = (Map) session.getAttribute(PARAMS + key);
		PortletMode mode = (PortletMode) session.getAttribute(MODE + key);
		String nested = nestedContent == null || nestedContent.trim().length() == 0 ? null : nestedContent.trim();
		PortalRenderRequest renderRequest = new PortalRenderRequest(request, response, window, portalUrl,
				mode == null ? PortletMode.VIEW : mode, params == null ? new HashMap() : new HashMap(params), nested);
		RenderResponse renderResponse = new RenderResponse(response,
				portalUrl.getDocumentUrl(portalUrl.getDocumentPath().asString()), key, request.getLocale());
		try {
			window.getPortlet().render(renderRequest, renderResponse);
			return renderResponse.getContent();
		} catch (Exception e) {
			_log.warn("render of " + key + " failed", e);
			return new EscapeTool().html(message(e));
		}
	}

	private void processAction(HttpServletRequest request, HttpServletResponse response, PortalUrl portalUrl)
			throws ServletException, IOException {
		String documentUrl = portalUrl.getDocumentUrl(portalUrl.getDocumentPath().asString());
		String key = request.getParameter(PortalURL.WINDOW);
		HttpSession session = request.getSession(true);
		Map params = getParameters(request);
		Map files = new HashMap();
		if (ServletFileUpload.isMultipartContent(request)) {
			try {
				for (Iterator i = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request).iterator(); i.hasNext();) {
					FileItem item = (FileItem) i.next();
					if (item.isFormField()) {
						List values = new ArrayList(Arrays.asList((String[]) params.getOrDefault(item.getFieldName(), new String[0])));
						values.add(item.getString("UTF-8"));
						params.put(item.getFieldName(), values.toArray(new String[values.size()]));
					} else {
						files.put(item.getFieldName(), item);
					}
				}
			} catch (Exception e) {
				throw new ServletException("cannot read the upload", e);
			}
		}
		String[] login = (String[]) params.get("login");
		String[] password = (String[]) params.get("password");
		try {
			User user = login == null || password == null ? null
					: Factory.getUserManager(_context).authenticate(login[0], password[0]);
			if (user != null) {
				session.setAttribute(RequestUtil.USER, user);
				redirect(response, documentUrl);
				return;
			}
			PortalWindow window = getWindow(key.substring(0, key.indexOf('.')), key.substring(key.indexOf('.') + 1));
			PortletMode mode = (PortletMode) session.getAttribute(MODE + key);
			PortalActionRequest actionRequest = new PortalActionRequest(request, response, window, portalUrl,
					mode == null ? PortletMode.VIEW : mode, params, files);
			PortalActionResponse actionResponse = new PortalActionResponse(response);
			window.getPortlet().processAction(actionRequest, actionResponse);
			if (actionResponse.getPortletMode() != null) {
				session.setAttribute(MODE + key, actionResponse.getPortletMode());
			}
			session.setAttribute(PARAMS + key, actionResponse.getRenderParameters());
			if (actionResponse.getRedirect() != null) {
				documentUrl = actionResponse.getRedirect();
			}
		} catch (Exception e) {
			_log.warn("action of " + key + " failed", e);
			session.setAttribute(ERROR + key, message(e));
		}
		redirect(response, documentUrl);
	}

	private static void redirect(HttpServletResponse response, String location) {
		response.setStatus(HttpServletResponse.SC_SEE_OTHER);
		response.setHeader("Location", location);
	}
}
