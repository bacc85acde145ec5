/*
 * Renders the news view and handles its form posts. Rendering fills the Velocity context with the
 * manager's feeds, current feed and items, the action URL, the read-only flag and an optional
 * error key. Actions either open an edit dialog, switch the feed, or mark an item read on the
 * current feed.
 */
package com.belbelio.portlet.news;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;

import java.io.IOException;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public class ViewDialog extends NewsDialog {

	private static final String PARAM_VIEW_FORM = "viewForm";

	private static final String KEY_READ_ONLY_MODE = "readOnlyMode";

	public ViewDialog(
			TemplateEngine engine, PortletConfig config, NewsManager manager) {
		super(engine, config, manager);
	}

	protected void prepareContext(
			RenderRequest request, RenderResponse response,
			VelocityContext context) throws PortletException, IOException
	{
		List<NewsFeed> feeds = getManager().getFeeds();
		NewsFeed currentFeed = getManager().getCurrentFeed();
		// An empty feed list takes precedence, so the current feed's validity is checked only when
		// at least one feed exists, and at most one errorKey is set.
		if(feeds.isEmpty()) {
			context.put("errorKey", "errorNoFeeds");
		}
		else if(!currentFeed.isValid()) {
			context.put("errorKey", "errorInvalidFeed");
		}
		context.put("action", response.createActionURL());
		context.put("readOnlyMode", isReadOnlyMode());
		context.put("feeds", feeds);
		context.put("currentFeed", currentFeed);
		context.put("items", getManager().getCurrentItems(response));
	}

	public void processAction(ActionRequest request, ActionResponse response)
			throws PortletException, IOException
	{
		// Parameters are checked in order: the edit button wins, then the feed form, and any other
		// post is treated as item selection.
		if(request.getParameter("buttonEdit") != null) {
			Dialog.addCurrent(request,
					new EditDialog(getTemplateEngine(), getPortletConfig(), getManager()));
		}
		else if(request.getParameter(PARAM_VIEW_FORM) != null) {
			selectFeed(request);
		}
		else {
			selectItem(request);
		}
	}

	protected String getTemplateName() {
		return "view.vm";
	}

	private void selectItem(ActionRequest request) throws PortletException {
		try {
			getManager().getCurrentFeed().setRead(request,
					request.getParameter(NewsItem.PARAM_ID));
		}
		catch(IOException e) {
			throw new PortletException("Cannot set item read", e);
		}
	}

	private Boolean isReadOnlyMode() {
		// Boolean.valueOf returns true only for "true" in any letter case, so a missing parameter
		// (defaulting to "false") or any other value leaves read-only mode off.
		return Boolean.valueOf(getInitParameter(KEY_READ_ONLY_MODE, "false"));
	}

}
