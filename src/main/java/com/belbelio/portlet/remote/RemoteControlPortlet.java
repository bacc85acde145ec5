/*
 * Creates a RemoteControlDialog on each newDialog call, giving it this portlet's config and the
 * template engine Factory holds for the portlet context.
 */
package com.belbelio.portlet.remote;

import com.belbelio.pm.Factory;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.DialogPortlet;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;

public class RemoteControlPortlet extends DialogPortlet {

    @Override
    protected Dialog newDialog(PortletRequest request) throws PortletException {
        return new RemoteControlDialog(getTemplateEngine(), getPortletConfig());
    }

    private TemplateEngine getTemplateEngine() {
        return Factory.getTemplateEngine(getPortletContext());
    }
}
