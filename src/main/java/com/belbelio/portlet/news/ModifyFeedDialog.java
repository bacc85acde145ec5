/*
 * Base for dialogs that act on one feed chosen when the dialog is built. Its final prepareContext
 * gives every such template the same action URL and the feed as selectedFeed, while subclasses
 * supply processAction and the template name.
 */
package com.belbelio.portlet.news;

import com.belbelio.pm.TemplateEngine;

import java.io.IOException;

import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public abstract class ModifyFeedDialog extends NewsDialog
{
	private NewsFeed _feed;

	public ModifyFeedDialog(TemplateEngine engine, PortletConfig config,
							NewsManager manager, NewsFeed feed)
	{
		super(engine, config, manager);

		_feed = feed;
	}

	protected final void prepareContext(RenderRequest request,RenderResponse response, VelocityContext context) throws PortletException, IOException
	{
		context.put("action", response.createActionURL());
		context.put("selectedFeed", _feed);
	}

	NewsFeed getFeed()
	{
		return _feed;
	}
}
