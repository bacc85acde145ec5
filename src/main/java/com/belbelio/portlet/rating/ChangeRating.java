/*
 * Shows a rating form for one document and stores the rating the user submits. prepareContext puts
 * the document id and the action URL into the template context, so the form can post the id back.
 * processAction reads the id and the rating from the action request. When the rate button was
 * pressed, it saves them through RatingPortlet.updateRating, and then it removes itself as the
 * current dialog.
 */
package com.belbelio.portlet.rating;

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

public class ChangeRating extends TemplateDialog {
  private static Logger _log
  = Logger.getLogger(ChangeRating.class);

  public ChangeRating(final TemplateEngine templateEngine,
                      final PortletConfig portletConfig) {
    super(templateEngine, portletConfig);
  }

  protected void prepareContext(final RenderRequest request,
                                final RenderResponse response,
                                final VelocityContext context)
      throws PortletException, IOException {
    // The id is resolved from the render request here, because processAction only sees what the
    // form posts back under the documentId parameter.
    final String documentId = RatingPortlet.getDocumentId(request);
    context.put("documentId", documentId);
    context.put("action", response.createActionURL());
  }

  public void processAction(final ActionRequest request,
                            final ActionResponse response)
      throws PortletException, IOException {
    if(request.getParameter("buttonRate") != null) {
      _log.debug("pressed buttonRate");
      // A missing or non-numeric value falls back to -1, so newRating=abc gives -1 and the range
      // check below rejects it.
      final int newRating = getIntParameter(request, "newRating", -1);
      _log.debug("new rating: " + newRating);

      final String documentId = request.getParameter("documentId");
      final User user = RequestUtil.getUser(request);
      /* anonymous users rate under a shared placeholder login */
      String userLogin = "__nobody__";
      if(user != null) {
	userLogin = user.getLogin();
      }
      /* a missing, non-numeric or out of range rating (the form offers 1-5) stores nothing */
      if(documentId != null && newRating >= 1 && newRating <= 5) {
	_log.debug("current user:" + userLogin);
	RatingPortlet.updateRating(getPortletConfig(),
				   userLogin,
				   documentId,
				   newRating);
      }
      else {
	// This logs the user object rather than the login, so an anonymous request shows null here.
	_log.debug("did not update rating, user='"
		   + user + "', documentId='" + documentId + "'");
      }
    }
    // Runs whether or not the rate button was pressed and whether or not a rating was stored, so
    // any submit of this form ends this dialog.
    removeCurrent(request);
  }

  private static int getIntParameter(final ActionRequest request,
				     final String param,
				     final int defaultValue) {
    final String value = request.getParameter(param);
    // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
    // an absent parameter also yields the default.
    try { return Integer.parseInt(value); }
    catch(NumberFormatException e) {
      _log.debug("'" + param + "' parameter must be int: " + value);
      return defaultValue;
    }
  }
}
