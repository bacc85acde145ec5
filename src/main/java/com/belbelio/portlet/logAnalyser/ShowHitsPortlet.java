/*
 * Puts the hit count for the requested document's path into the Velocity context under "hits",
 * read from a LogAnalyser bean whose id comes from the portlet's logAnalyserId init parameter.
 */
package com.belbelio.portlet.logAnalyser;

import com.belbelio.pm.Factory;
import com.belbelio.pm.PortalUrl;
import com.belbelio.pm.portlet.VelocityPortlet;
import com.belbelio.pm.util.RequestUtil;

import java.io.IOException;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

/**
 * Diplays in the view mode the number hits of the actual object.
 */
public class ShowHitsPortlet extends VelocityPortlet
{
  @Override
  protected void prepareView(RenderRequest request,
      RenderResponse response, VelocityContext context)
      throws PortletException, IOException
  {
    PortalUrl url = RequestUtil.getPortalUrl(request);
    String path = url.getDocumentPath().asString();
    // A path missing from the log gives a count of 0, not null.
    context.put("hits", getLogAnalyser().getHitsForPath(path));
  }
  
  /**
   * The bean is looked up again on each render rather than kept in a field.
   */
  private LogAnalyser getLogAnalyser() throws PortletException
  {
    String logAnalyserId = getInitParam("logAnalyserId");
    return (LogAnalyser) Factory.getBean(getPortletContext(), logAnalyserId);
  }
}
