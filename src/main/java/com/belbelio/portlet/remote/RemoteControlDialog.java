/*
 * Lets a portlet act as a remote control. Its action stores the submitted parameters in the
 * application-scope session under the key getInstanceName gives for the request, then redirects to
 * the URL DocumentTool builds from the targetUrl parameter. Other code, such as the search dialog,
 * reads the stored map with getRemoteParameters and drops it with removeRemoteParameters.
 * Rendering merges nested content parameters with any stored remote ones and hands both, plus two
 * action URLs, to view.vm.
 */
package com.belbelio.portlet.remote;

import com.belbelio.pm.PortalUrl;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.InstanceDialog;
import com.belbelio.pm.doc.DocumentTool;
import com.belbelio.pm.portlet.PmPortletRequest;
import com.belbelio.pm.portlet.PmRenderRequest;
import com.belbelio.portlet.PortletUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletSession;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

public class RemoteControlDialog extends InstanceDialog {
	private static Logger _log = Logger.getLogger(RemoteControlDialog.class);

	private static final String TARGET_URL = "targetUrl";

	public RemoteControlDialog(
			TemplateEngine engine, PortletConfig config) {
		super(engine, config);
	}
	
	@Override
	protected String getRootDirectory() {
		return "remote";
	}

	@Override
	protected String getTemplateName() {
	    return "view.vm";
	}

	@Override
	protected void prepareContext(RenderRequest request,
			RenderResponse response, VelocityContext context)
			throws PortletException, IOException {
		Map contentParams = PortletUtil.parseNestedContent((PmRenderRequest) request);
		Map remoteParams = getRemoteParameters(request);
		
		_log.debug("contentParams: " + contentParams);
		_log.debug("remoteParams: " + remoteParams);
		
		Map params = new HashMap(contentParams);
		addLocalizers(request, context);

		// The form action URL carries only targetUrl, while the href link carries every content
		// parameter, since a GET link has no form fields to supply the rest; content values must
		// be Strings for the casts in getActionUrl.
		context.put("action", getActionUrl(response, contentParams, false));
		context.put("href", getActionUrl(response, contentParams, true));

		if (remoteParams != null) {
			context.put("remoteParams", remoteParams);
			params.putAll(remoteParams);
		}
		context.put("contentParams", contentParams);
		context.put("params", params);
	}

	@Override
	public void processAction(ActionRequest request, ActionResponse response)
			throws PortletException, IOException {
		// The whole parameter map is stored before the redirect, so a later render can read it
		// back through getRemoteParameters.
		storeParamsInSession(request);
		String targetUrl = request.getParameter(TARGET_URL);
        PortalUrl portalUrl = ((PmPortletRequest) request).getPortalUrl();
        response.sendRedirect(
        		new DocumentTool(portalUrl, response).getUrl(targetUrl));
	}

	/**
	 * Returns a copy in which a single-element String[] becomes its String, e.g. {q=[foo],
	 * tag=[a,b]} gives {q=foo, tag=[a,b]}; returns null when nothing is stored, creating the
	 * session if needed.
	 */
	public static Map getRemoteParameters(PortletRequest request) {
		PortletSession session = request.getPortletSession(true);
		Map paramMap = (Map) session.getAttribute(
				getInstanceName(request), PortletSession.APPLICATION_SCOPE);
		if (paramMap == null) {
			return null;
		}
		Map result = new HashMap(paramMap.size());
		for (Iterator i = paramMap.keySet().iterator(); i.hasNext();) {
			Object key = i.next();
			Object value = paramMap.get(key);
			if (value instanceof String[] && ((String[]) value).length == 1) {
				value = ((String[]) value)[0];
			}
			result.put(key, value);
		}
		return result;
	}

	public static void removeRemoteParameters(PortletRequest request) {
		request.getPortletSession(true).removeAttribute(
				getInstanceName(request), PortletSession.APPLICATION_SCOPE);
	}

	private static String getActionUrl(RenderResponse response, Map params,
			boolean isForGetRequest) {
		PortletURL url = response.createActionURL();
		for (Iterator i = params.entrySet().iterator(); i.hasNext();) { 
			Map.Entry e = (Map.Entry) i.next();
			String key = (String) e.getKey();
			// For the form URL, e.g. content {targetUrl=a, q=b} gives an action URL with
			// targetUrl=a alone; for the GET link both are set.
			if (isForGetRequest || key.equals(TARGET_URL)) {
				url.setParameter(key, (String) e.getValue());
			}
		}
		return url.toString();
	}

	/**
	 * APPLICATION_SCOPE makes the map visible to the other portlets of the same application in
	 * this session, not only to this one.
	 */
	private static void storeParamsInSession(ActionRequest request) {
		PortletSession session = request.getPortletSession(true);
		session.setAttribute(getInstanceName(request),
				request.getParameterMap(), PortletSession.APPLICATION_SCOPE);
	}
}
