/*
 * Shows an edit link and, when it is followed, redirects the user to an external editing GUI. The
 * action reads the user's login and the portal's internal path for the page. It then asks a lazily
 * built GuiAccessor for a login URL. The accessor is built once per portlet instance from the
 * token manager and the "guiUrl" init parameter.
 */
package com.belbelio.portlet.edit;

import com.belbelio.libs.auth.TokenManager;
import com.belbelio.libs.ticket.TicketException;
import com.belbelio.libs.util.Path;
import com.belbelio.pm.Factory;
import com.belbelio.pm.PortalUrl;
import com.belbelio.pm.portlet.PmPortletRequest;
import com.belbelio.pm.portlet.VelocityPortlet;
import com.belbelio.pm.user.User;
import com.belbelio.libs.http.HttpHelper;

import java.io.IOException;
import java.net.MalformedURLException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

public class EditPagePortlet extends VelocityPortlet {

  private static final String PARAM_GUI_URL = "guiUrl";

  private static Logger _log = Logger.getLogger(EditPagePortlet.class);

  private GuiAccessor _guiAccessor;

  protected void prepareView(RenderRequest request, RenderResponse response, VelocityContext context)
      throws PortletException, IOException {
    context.put("editPageLink", response.createActionURL());
  }

  protected void processActionView(ActionRequest request, ActionResponse response)
      throws PortletException, IOException {
    try {
      String login = getLogin(request);
      String path = getInternalPath(request).asString();
      // Anonymous users have no login, so the log shows the bare path; otherwise it shows
      // "login@path".
      _log.info("user@path: " + (login == null ? "" : login + "@") + path);
      // For anonymous users the login is passed on as null.
      String loginUrl = getGuiAccessor().createLoginUrl(login, path);
      _log.debug("redirecting to: " + loginUrl);
      response.sendRedirect(loginUrl);
    }
    catch (TicketException e) {
      // Ticket failures while building the URL reach the container as portlet errors.
      throw new PortletException(e);
    }
  }

  private String getLogin(PortletRequest request) {
    User user = getUser(request);
    return user == null ? null : user.getLogin();
  }

  private Path getInternalPath(PortletRequest request) {
    return getPortalUrl(request).getInternalPath();
  }

  private PortalUrl getPortalUrl(PortletRequest request) {
    // The container must supply the portal's own request type; any other request fails the cast.
    return ((PmPortletRequest) request).getPortalUrl();
  }

  /**
   * Synchronized so that concurrent requests build at most one accessor. A malformed GUI URL
   * throws on every call, because nothing is stored in that case.
   */
  public synchronized GuiAccessor getGuiAccessor() throws PortletException {
    if (_guiAccessor == null) {
      try {
        _guiAccessor = new GuiAccessor(new HttpHelper(), getTokenManager(), getGuiUrl());
      }
      catch (MalformedURLException e) {
        throw new PortletException(e);
      }
    }
    return _guiAccessor;
  }

  private TokenManager getTokenManager() {
    return Factory.getTokenManager(getPortletContext());
  }

  private String getGuiUrl() throws PortletException {
    return getInitParam(PARAM_GUI_URL);
  }

}
