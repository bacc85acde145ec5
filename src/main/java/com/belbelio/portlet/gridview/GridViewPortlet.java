/*
 * Portlet whose dialogs are GridViewDialogs, each built with the template engine Factory returns
 * for this portlet context and with the portlet config, from which the dialog reads its
 * rowsPerPage and sortOrder init parameters.
 */
package com.belbelio.portlet.gridview;

import com.belbelio.pm.Factory;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.DialogPortlet;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;

/**
 * Portlet to display content in a grid/table
 */
public class GridViewPortlet extends DialogPortlet {

	protected Dialog newDialog(PortletRequest request) throws PortletException {
		return new GridViewDialog(getTemplateEngine(), getPortletConfig());
	}

	private TemplateEngine getTemplateEngine() {
		return Factory.getTemplateEngine(getPortletContext());
	}

}
