/*
 * A Velocity-based portlet that shows news feeds in view mode and manages them in edit mode,
 * keeping all state in the session's NewsManager. prepareView fills the template context with the
 * feed list, the current feed, its items and an error key when needed. processActionView either
 * switches the feed or marks a clicked item read. In edit mode, an active Dialog takes over both
 * rendering and action handling. Otherwise the edit action first applies the submitted feed index
 * and then acts on the first button parameter present.
 */
package com.belbelio.portlet.news;

import com.belbelio.pm.portlet.VelocityPortlet;

import java.io.IOException;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.PortletURL;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public class NewsPortlet extends VelocityPortlet {

    public static final String PARAM_BUTTON_OK     = "buttonOk";
    public static final String PARAM_BUTTON_NEW    = "buttonNew";
    public static final String PARAM_BUTTON_EDIT   = "buttonEdit";
    public static final String PARAM_BUTTON_DELETE = "buttonDelete";
    public static final String PARAM_BUTTON_UP     = "buttonUp";
    public static final String PARAM_BUTTON_DOWN   = "buttonDown";

    public static final String PARAM_VIEW_FORM  = "viewForm";
    public static final String PARAM_FEED_INDEX = "feedIndex";
    public static final String KEY_READ_ONLY_MODE = "readOnlyMode";

    protected void prepareView(RenderRequest request,
                               RenderResponse response,
                               VelocityContext context)
        throws PortletException
    {
        Dialog.removeCurrent(request);

        List feeds = getManager(request).getFeeds();
        NewsFeed currentFeed = getManager(request).getCurrentFeed();

        // With no feeds the current feed is null, which is why isValid is only checked in the else
        // branch.
        if (feeds.isEmpty()) {
            context.put("errorKey", "errorNoFeeds");
        }
        else if (!currentFeed.isValid()) {
            context.put("errorKey", "errorInvalidFeed");
        }

        context.put("action", response.createActionURL());
        // True only when the init parameter reads "true" in any case; a missing parameter gives
        // false.
        context.put("readOnlyMode", isReadOnlyMode());
        context.put("feeds", feeds);
        context.put("currentFeed", currentFeed);
        context.put("items", getManager(request).getCurrentItems(response));

        PortletURL url = response.createRenderURL();
        url.setPortletMode(PortletMode.EDIT);
        context.put("editButton", url);
    }

    protected void processActionView(ActionRequest request,
                                     ActionResponse response)
        throws PortletException, IOException
    {
        // The feed-selection form sends viewForm; any other view action is treated as an item
        // click carrying NewsItem.PARAM_ID.
        if (request.getParameter(PARAM_VIEW_FORM) != null) {
            selectFeed(request);
        } else {
            selectItem(request);
        }
    }

    protected void prepareEdit(RenderRequest request,
                               RenderResponse response,
                               VelocityContext context)
        throws PortletException, IOException
    {
        Dialog dialog = Dialog.getCurrent(request);
        if (dialog != null) {
            dialog.prepareContext(request, response, context);
        }
        else {
            List feeds = getManager(request).getFeeds();
            NewsFeed currentFeed = getManager(request).getCurrentFeed();

            context.put("action", response.createActionURL());
            context.put("feeds", feeds);
            context.put("currentFeed", currentFeed);
        }
    }

    protected void processActionEdit(ActionRequest request,
                                     ActionResponse response)
        throws PortletException, IOException
    {
        Dialog dialog = Dialog.getCurrent(request);
        if (dialog != null) {
            dialog.processAction(request, response);
        }
        else {
            NewsManager manager = getManager(request);
            // The index is applied before the buttons are checked, so edit, delete and move act on
            // the feed chosen in the same form.
            NewsFeed currentFeed = selectFeed(request);
            // Buttons are checked in this order, and only the first one present acts.
            if (request.getParameter(PARAM_BUTTON_OK) != null) {
                response.setPortletMode(PortletMode.VIEW);
            }
            else if (request.getParameter(PARAM_BUTTON_EDIT) != null) {
                Dialog.setCurrent(request, new EditDialog(manager, currentFeed));
            }
            else if (request.getParameter(PARAM_BUTTON_DELETE) != null) {
                Dialog.setCurrent(request, new DeleteDialog(manager, currentFeed));
            }
            else if (request.getParameter(PARAM_BUTTON_NEW) != null) {
                Dialog.setCurrent(request, new NewDialog(manager));
            }
            else if (request.getParameter(PARAM_BUTTON_UP) != null) {
                manager.moveCurrentUp(request);
            }
            else if (request.getParameter(PARAM_BUTTON_DOWN) != null) {
                manager.moveCurrentDown(request);
            }
        }
    }

    private void selectItem(ActionRequest request)
        throws IOException, PortletException
    {
        String id = request.getParameter(NewsItem.PARAM_ID);
        // The clicked item's id joins the current feed's read set and is stored in preferences.
        getManager(request).getCurrentFeed().setRead(request, id);
    }

    private NewsFeed selectFeed(ActionRequest request) {
        return getManager(request).selectFeed(getParamFeedIndex(request));
    }

    private int getParamFeedIndex(ActionRequest request) {
        try {
            // The form's index is 1-based: "3" selects list index 2. A missing or non-numeric
            // value gives -1, which NewsManager.selectFeed ignores.
            return Integer.parseInt(request.getParameter(PARAM_FEED_INDEX)) - 1;
        }
        catch (NumberFormatException ignored) {
            return -1;
        }
    }

    private NewsManager getManager(PortletRequest request) {
        // Each call looks up the session instance and creates it on first use.
        return NewsManager.getInstance(getPortletConfig(), request);
    }

    private Boolean isReadOnlyMode() {
        return Boolean.valueOf(getPortletConfig().getInitParameter(KEY_READ_ONLY_MODE));
    }
}
