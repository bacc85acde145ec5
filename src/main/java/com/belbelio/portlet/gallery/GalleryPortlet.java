/*
 * Portlet entry point: every new dialog it is asked for is an OverviewDialog, so the gallery
 * always starts at the image list.
 */
package com.belbelio.portlet.gallery;

import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.TemplatePortlet;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;

public class GalleryPortlet extends TemplatePortlet {
    protected Dialog newDialog(PortletRequest request) throws PortletException {
        return new OverviewDialog(getTemplateEngine(), getPortletConfig());
    }
}
