/*
 * Edit dialog that copies the submitted name and url onto its feed, has the NewsManager store the
 * feeds, and then closes. Without OK it closes and leaves the feed unchanged.
 */
package com.belbelio.portlet.news;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;

public class EditFeedDialog extends ModifyFeedDialog
{
	public EditFeedDialog(TemplateEngine engine, PortletConfig config, 
									NewsManager manager, NewsFeed feed)
	{
		super(engine, config, manager, feed);
	}

	public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException
	{
		if (request.getParameter(PARAM_BUTTON_OK) != null)
		{
			// The feed is changed in place before storing, so if storeFeeds fails the in-memory
			// feed still holds the new name and url. A missing parameter sets null.
			getFeed().setName(request.getParameter("name"));
			getFeed().setUrl(request.getParameter("url"));
			try { 
                getManager().storeFeeds(request);
	        } catch (IOException e) {
	            // When this is thrown, removeCurrent below is skipped and the dialog stays
	            // current.
	            throw new PortletException("Cannot store feed", e);
	        }
		}
		Dialog.removeCurrent(request);
	}

	protected String getTemplateName() 
	{
		return "editFeed.vm";
	}
}
