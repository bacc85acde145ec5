/*
 * Portlet whose dialogs are ReportDialogs, each built from the template engine registered in the
 * portlet context and this portlet's configuration whenever the DialogPortlet base requests one.
 */
package com.belbelio.portlet.crystal;

import com.belbelio.pm.Factory;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.DialogPortlet;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;

public class ReportPortlet extends DialogPortlet {

	protected Dialog newDialog(PortletRequest request) throws PortletException {
		return new ReportDialog(
			this.getTemplateEngine(), this.getPortletConfig());
	}

	private TemplateEngine getTemplateEngine() {
		return Factory.getTemplateEngine(this.getPortletContext());
	}
}
