/*
 * Second dialog of the comments portlet, which ShowComments opens through addCurrent.
 * prepareContext puts the shown document's id and an action URL into the Velocity context for the
 * form template. processAction stores the submitted comment through CommentsPortlet.addComment,
 * and it does so only when the form sends "buttonComment" and "documentId". It then calls
 * removeCurrent to leave the dialog.
 */
package com.belbelio.portlet.comments;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.TemplateDialog;
import com.belbelio.pm.user.User;
import com.belbelio.pm.util.RequestUtil;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

public class AddComment extends TemplateDialog {

    private final static Logger _log = Logger.getLogger(AddComment.class);

    public AddComment(TemplateEngine templateEngine, PortletConfig cfg) {
        super(templateEngine, cfg);
    }

    protected void prepareContext(
            RenderRequest request, RenderResponse response, VelocityContext context
            ) throws PortletException, IOException {
        // determine the document that's currently shown
        String documentId = CommentsPortlet.getDocumentId(request);
        // The template is expected to send this id back as the "documentId" request parameter,
        // which processAction reads.
        context.put("documentId", documentId);
        context.put("action", response.createActionURL());
    }

    public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException {
        // Only the presence of the button parameter is checked, not its value, so another submit
        // skips the insert.
        if (request.getParameter("buttonComment") != null ) {
            _log.debug("pressed buttonComment");
            String commentText = request.getParameter("commentText");
            String documentId = request.getParameter("documentId");
            _log.debug("new comment: '"+commentText+"' for document: '"+documentId+"'");
            User user = RequestUtil.getUser(request);
            // if no user is given, the comment is attributed to "nobody"
            String userLogin = "__nobody__";
            // A login from a present user replaces the "__nobody__" default; an anonymous request
            // keeps it.
            if (user != null) {
                 userLogin = user.getLogin();
            }

            // Without a documentId nothing is written; commentText is passed on as received, even
            // when it is null.
            if (documentId != null) {
                _log.debug("current user:"+userLogin);
                CommentsPortlet.addComment(
                        getPortletConfig(), userLogin, documentId, commentText
                );
            }
            else {
                _log.debug("did not update rating, user='"+user+"', documentId='"+documentId+"'");
            }
        }

        // This runs on every action, whether or not a comment was stored.
        removeCurrent(request);
    }
}
