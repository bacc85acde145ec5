/*
 * Displays the average rating of the current document and opens a ChangeRating dialog on any
 * action. prepareContext resolves the document id and asks RatingPortlet.fetchRating for its
 * average, which the template receives as a string along with the action URL. processAction makes
 * a new ChangeRating the current dialog.
 */
package com.belbelio.portlet.rating;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.TemplateDialog;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public class ShowRating extends TemplateDialog {
  public ShowRating(final TemplateEngine templateEngine,
                    final PortletConfig portletConfig) {
    super(templateEngine, portletConfig);
  }

  protected void prepareContext(final RenderRequest request,
                                final RenderResponse response,
                                final VelocityContext context)
      throws PortletException, IOException {
    final String documentId = RatingPortlet.getDocumentId(request);
    // The database is queried on every render, so the average shown includes ratings saved by
    // ChangeRating.
    final String currentRating =
      RatingPortlet.fetchRating(getPortletConfig(),
                                documentId);
    context.put("currentRating", currentRating);
    context.put("action", response.createActionURL());
  }

  public void processAction(final ActionRequest request,
                            final ActionResponse response)
      throws PortletException, IOException {
    // The request parameters are ignored, so any action on this dialog switches to the rating
    // form.
    addCurrent(request, new ChangeRating(getTemplateEngine(),
                                         getPortletConfig()));
  }
}
