/*
 * Dialog for changing an existing feed's name and URL. Rendering exposes the feed so the form can
 * show its current values; on OK the held feed object is changed in place and then the manager's
 * storeFeeds is called.
 */
package com.belbelio.portlet.news;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public class EditDialog extends Dialog
{
  private NewsFeed _feed;

  public EditDialog(NewsManager manager, NewsFeed feed)
  {
    super(manager);
    _feed = feed;
  }

  public void prepareContext(RenderRequest request,
                             RenderResponse response,
                             VelocityContext context)
    throws PortletException
  {
    context.put("editDialog", Boolean.TRUE);
    context.put("action", response.createActionURL());
    context.put("selectedFeed", _feed);
  }

  public void processAction(ActionRequest request, ActionResponse response)
    throws PortletException, IOException
  {
    if (request.getParameter("buttonOk") != null) {
      // Values are taken from the request as they are; an absent parameter gives null.
      _feed.setName(request.getParameter("name"));
      _feed.setUrl(request.getParameter("url"));
      getManager().storeFeeds(request);
    }
    Dialog.removeCurrent(request);
  }
}
