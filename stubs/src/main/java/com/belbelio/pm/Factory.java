// Stand-in for the portal's bean look-up: the beans of the web application's Spring context.
package com.belbelio.pm;

import com.belbelio.libs.auth.TokenManager;
import com.belbelio.pm.portlet.PmPortletContext;
import com.belbelio.pm.user.UserManager;

import javax.portlet.PortletContext;
import javax.servlet.ServletContext;

import org.springframework.web.context.support.WebApplicationContextUtils;

public class Factory {
	public static Object getBean(ServletContext context, String name) {
		return WebApplicationContextUtils.getRequiredWebApplicationContext(context).getBean(name);
	}

	public static Object getBean(PortletContext context, String name) {
		return getBean(((PmPortletContext) context).getServletContext(), name);
	}

	public static TemplateEngine getTemplateEngine(PortletContext context) {
		return (TemplateEngine) getBean(context, "templateEngine");
	}

	public static DocumentManager getDocumentManager(PortletContext context) {
		return (DocumentManager) getBean(context, "documentManager");
	}

	public static UserManager getUserManager(PortletContext context) throws PortalException {
		return (UserManager) getBean(context, "userManager");
	}

	public static TokenManager getTokenManager(PortletContext context) {
		return (TokenManager) getBean(context, "tokenManager");
	}
}
