/*
 * Renders the ten most-hit documents under a path prefix. The prefix comes from a "subtree" value
 * in the portlet's nested configuration; without one, the current document path is used, so the
 * list covers that document and every path that starts with it.
 */
package com.belbelio.portlet.logAnalyser;

import com.belbelio.pm.Factory;
import com.belbelio.pm.PortalUrl;
import com.belbelio.pm.portlet.PmRenderRequest;
import com.belbelio.pm.portlet.VelocityPortlet;
import com.belbelio.pm.util.Config;
import com.belbelio.pm.util.RequestUtil;

import java.io.IOException;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public class ShowTopTenPortlet extends VelocityPortlet
{
  @Override
  protected void prepareView(RenderRequest request,
                             RenderResponse response,
                             VelocityContext context)
    throws PortletException, IOException
  {
    // The cast requires the portal to pass its own render request type.
    Config config = new Config(((PmRenderRequest) request).getNestedContent());
    String subtree = config.getValue("subtree"); 
    if (subtree == null) {
      PortalUrl url = RequestUtil.getPortalUrl(request);
      // This string becomes the prefix key for LogAnalyser.getTopTen, which caches one result per
      // distinct prefix.
      subtree = url.getDocumentPath().toString();
    }
    context.put("topten", getLogAnalyser().getTopTen(subtree));
  }

  private LogAnalyser getLogAnalyser() throws PortletException
  {
    String logAnalyserId = getInitParam("logAnalyserId");
    return (LogAnalyser) Factory.getBean(getPortletContext(), logAnalyserId);
  }
}
