/*
 * Dialog for adding a feed: rendering flags the new-feed view with an action URL and no selected
 * feed, and on OK a feed is built from the submitted name and URL and handed to the manager. The
 * dialog closes itself after either button.
 */
package com.belbelio.portlet.news;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public class NewDialog extends Dialog
{
  public NewDialog(NewsManager manager)
  {
    super(manager);
  }

  public void prepareContext(RenderRequest request,
                             RenderResponse response,
                             VelocityContext context)
    throws PortletException
  {
    context.put("newDialog", Boolean.TRUE);
    context.put("action", response.createActionURL());
  }

  public void processAction(ActionRequest request, ActionResponse response)
    throws PortletException, IOException
  {
    if (request.getParameter("buttonOk") != null) {
      // The feed is created only when OK was pressed, so cancelling leaves the manager untouched.
      NewsFeed feed = new NewsFeed(getManager(),
                                   request.getParameter("name"),
                                   request.getParameter("url"));
      getManager().newFeed(request, feed);
    }
    Dialog.removeCurrent(request);
  }
}
