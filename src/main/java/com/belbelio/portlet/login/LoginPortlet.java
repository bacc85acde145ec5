/*
 * Works in two phases: the action phase, when the login button parameter is present, sets a
 * failure flag in the portlet session and hands the entered login name back as a render parameter;
 * the render phase shows the form with that name and adds an error key when the flag is set. This
 * class records a failure whenever that button parameter arrives.
 */
package com.belbelio.portlet.login;

import com.belbelio.pm.portlet.VelocityPortlet;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletSession;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

/**
 * Renders a simple login form and reports a failed login.
 */
public class LoginPortlet extends VelocityPortlet
{
  public static final String PARAM_LOGIN = "login";
  public static final String PARAM_BUTTON_LOGIN = "buttonLogin";

  public static final String KEY_LOGIN_FAILURE = "loginFailure";

  protected void prepareView(RenderRequest request,
                             RenderResponse response,
                             VelocityContext context)
    throws PortletException, IOException
  {
    context.put("action", response.createActionURL());
    context.put(PARAM_LOGIN, request.getParameter(PARAM_LOGIN));

    if (isLoginFailure(request)) {
      context.put("error", "errorLoginFailure");
    }
  }

  protected void processActionView(ActionRequest request,
                                   ActionResponse response)
    throws PortletException, IOException
  {
    // Without the button parameter nothing is stored, so the next render shows a plain form.
    if (request.getParameter(PARAM_BUTTON_LOGIN) != null) {
      request.getPortletSession().setAttribute(KEY_LOGIN_FAILURE,
                                               Boolean.TRUE);
      // notNull turns a missing login into an empty string, because the portlet API rejects a null
      // render parameter value.
      response.setRenderParameter(PARAM_LOGIN,
                                  notNull(request.getParameter(PARAM_LOGIN)));
    }
  }

  private boolean isLoginFailure(RenderRequest request)
  {
    PortletSession session = request.getPortletSession();
    boolean result = session.getAttribute(KEY_LOGIN_FAILURE) != null;
    // Removing the flag right after reading it makes the error one-shot: a later refresh shows the
    // form without it.
    session.removeAttribute(KEY_LOGIN_FAILURE);
    return result;
  }

  private static String notNull(String text)
  {
    return text == null ? "" : text;
  }
}
