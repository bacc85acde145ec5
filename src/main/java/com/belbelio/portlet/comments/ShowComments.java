/*
 * First dialog of the comments portlet. It renders the comments of the current document with an
 * action URL for the template. Any action on it opens a new AddComment dialog through addCurrent.
 */
package com.belbelio.portlet.comments;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.TemplateDialog;

import java.io.IOException;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public class ShowComments extends TemplateDialog {

    public ShowComments(TemplateEngine templateEngine, PortletConfig cfg) {
        super(templateEngine, cfg);
    }

    protected void prepareContext(
            RenderRequest request, RenderResponse response, VelocityContext context
            ) throws PortletException, IOException {
        // The same getDocumentId lookup is used by AddComment, so new comments land on the list
        // shown here.
        String documentId = CommentsPortlet.getDocumentId(request);

        // The list is read from the database on every render and is already sorted newest first.
        List/*<Comment>*/ comments = CommentsPortlet.fetchComments(getPortletConfig(), documentId);
        context.put("comments", comments);
        context.put("action", response.createActionURL());
    }

    public void processAction(ActionRequest request, ActionResponse response)
            throws PortletException, IOException {
        // The dialog is made new on each action, so AddComment keeps no state between submits.
        addCurrent(request, new AddComment(getTemplateEngine(), getPortletConfig()));
    }

}
