/*
 * Each call to newDialog returns a new PasswordDialog, built from the template engine that Factory
 * returns for this portlet's context and from the portlet's own configuration.
 */
package com.belbelio.portlet.password;

import com.belbelio.pm.Factory;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.DialogPortlet;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;

public class PasswordPortlet extends DialogPortlet {
  protected Dialog newDialog(final PortletRequest request)
      throws PortletException {
    return new PasswordDialog(getTemplateEngine(), getPortletConfig());
  }

  private TemplateEngine getTemplateEngine() {
    return Factory.getTemplateEngine(getPortletContext());
  }
}
