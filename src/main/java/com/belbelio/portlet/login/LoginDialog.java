/*
 * Renders the login form through a Velocity template and handles its submit. A flag in the portlet
 * session carries the outcome of processAction to the next render, where prepareContext reads it
 * and clears it. The entered login travels as a render parameter so that the form can show it
 * again.
 */
package com.belbelio.portlet.login;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.InstanceDialog;
import com.belbelio.pm.portlet.PmActionRequest;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public class LoginDialog extends InstanceDialog
{
	public static final String PARAM_LOGIN = "login";
	
	public static final String BUTTON_LOGIN = "buttonLogin";
	
	public LoginDialog(TemplateEngine engine, PortletConfig config)
	{
		super(engine, config);
	}
	
	public String getTemplateName()
	{
		return "login.vm";
	}

	public void prepareContext(RenderRequest request, RenderResponse response, VelocityContext context) throws PortletException
	{
		context.put("action", response.createActionURL());
		// Null on a first render, before any submit has set the render parameter.
		context.put("login", request.getParameter(PARAM_LOGIN));
		if ( isLoginFailure( request ) ) 
			context.put("error", "errorLoginFailure");
	}
	
	public void processAction(ActionRequest request, ActionResponse response)
	{
		// The cast requires the container to pass a PmActionRequest; any other ActionRequest fails
		// with ClassCastException.
		if ( ((PmActionRequest)request).wasPressed( BUTTON_LOGIN ) ) 
		{
			request.getPortletSession().setAttribute(KEY_LOGIN_FAILURE, Boolean.TRUE);
			String text = request.getParameter(PARAM_LOGIN);
			// Portlet render parameters may not have a null value, so a missing login is sent as
			// an empty string.
			response.setRenderParameter(PARAM_LOGIN, text == null ? "" : text );
		}
	}
	
	private boolean isLoginFailure(RenderRequest request)
	{
		PortletSession session = request.getPortletSession();
		boolean result = session.getAttribute(KEY_LOGIN_FAILURE) != null;
		// Removing the flag makes the error one-shot: it shows on the next render only.
		session.removeAttribute(KEY_LOGIN_FAILURE);
		return result;
	}

	public static final String KEY_LOGIN_FAILURE = "loginFailure";
	
	protected String getRootDirectory( ) {
		return "login";
	}
}
