package com.belbelio.portlet.voting;

import com.belbelio.pm.Factory;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.DialogPortlet;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;

/**
 * Starts every user at the select dialog, which later switches itself to the result dialog.
 */
public class VotingPortlet extends DialogPortlet {

	protected Dialog newDialog(PortletRequest request) throws PortletException {
		return new SelectDialog(getTemplateEngine(), getPortletConfig());
	}


	private TemplateEngine getTemplateEngine() {
		return Factory.getTemplateEngine(getPortletContext());
	}
}
