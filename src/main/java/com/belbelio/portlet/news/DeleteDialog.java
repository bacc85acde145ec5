/*
 * Confirmation dialog for deleting one news feed: rendering flags the delete view and exposes the
 * feed and an action URL, and the action deletes the feed only when the OK button was pressed. In
 * either case the dialog removes itself from the session, so any button closes it.
 */
package com.belbelio.portlet.news;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public class DeleteDialog extends Dialog
{
  private NewsFeed _feed;

  public DeleteDialog(NewsManager manager, NewsFeed feed)
  {
    super(manager);
    _feed = feed;
  }

  public void prepareContext(RenderRequest request,
                             RenderResponse response,
                             VelocityContext context)
    throws PortletException
  {
    context.put("deleteDialog", Boolean.TRUE);
    context.put("action", response.createActionURL());
    context.put("selectedFeed", _feed);
  }

  public void processAction(ActionRequest request, ActionResponse response)
    throws PortletException, IOException
  {
    if (request.getParameter("buttonOk") != null) {
      getManager().deleteFeed(request, _feed);
    }
    Dialog.removeCurrent(request);
  }
}
