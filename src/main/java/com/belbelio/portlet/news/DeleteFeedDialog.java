/*
 * Confirmation dialog that deletes its feed through the NewsManager when OK was submitted, and
 * closes itself whether OK or cancel was submitted.
 */
package com.belbelio.portlet.news;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;

public class DeleteFeedDialog extends ModifyFeedDialog
{
	public DeleteFeedDialog(TemplateEngine engine, PortletConfig config, 
							NewsManager manager, NewsFeed feed)
	{
		super(engine, config, manager, feed);
	}
    public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException
    {
        if (request.getParameter(PARAM_BUTTON_OK) != null) 
        {
            try { 
            	getManager().deleteFeed(request, getFeed());
	        } catch (IOException e) {
	            // The IOException is rethrown as a PortletException, so removeCurrent below is
	            // skipped and the dialog stays current.
	            throw new PortletException("Cannot delete feed", e);
	        }
	    }
        // Reached on cancel as well as after a successful delete.
        Dialog.removeCurrent(request);
    }
    protected String getTemplateName()
    {
        return "deleteFeed.vm";
    } 
}
