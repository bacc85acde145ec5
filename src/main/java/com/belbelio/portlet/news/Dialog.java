/*
 * Base for dialogs kept in the portlet session: at most one dialog is current per session, stored
 * under the class name as key, and subclasses render through prepareContext and handle the submit
 * through processAction. Setting a new current dialog replaces any earlier one. Each dialog holds
 * the NewsManager it acts on.
 */
package com.belbelio.portlet.news;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public abstract class Dialog
{
  private static final String SESSION_KEY = Dialog.class.getName();

  public static Dialog getCurrent(PortletRequest request)
  {
    // Returns null when no dialog is open in this session.
    return (Dialog) request.getPortletSession().getAttribute(SESSION_KEY);
  }

  public static void setCurrent(PortletRequest request, Dialog dialog)
  {
    request.getPortletSession().setAttribute(SESSION_KEY, dialog);
  }

  public static void removeCurrent(PortletRequest request)
  {
    request.getPortletSession().removeAttribute(SESSION_KEY);
  }


  private NewsManager _manager;

  protected Dialog(NewsManager manager)
  {
    _manager = manager;
  }

  public NewsManager getManager()
  {
    return _manager;
  }

  public abstract void prepareContext(RenderRequest request,
                                      RenderResponse response,
                                      VelocityContext context)
    throws PortletException;

  public abstract void processAction(ActionRequest request,
                                     ActionResponse response)
    throws PortletException, IOException;
}
