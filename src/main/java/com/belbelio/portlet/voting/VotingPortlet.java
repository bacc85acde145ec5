/*
 * Supplies the voting portlet's entry dialog, a SelectDialog, and a helper that builds a Voting
 * named after the portlet window's instance name.
 */
package com.belbelio.portlet.voting;

import com.belbelio.pm.Factory;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.DialogPortlet;
import com.belbelio.pm.portlet.PmPortletRequest;

import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;

public class VotingPortlet extends DialogPortlet {

	protected Dialog newDialog(PortletRequest request) throws PortletException {
		return new SelectDialog(getTemplateEngine(), getPortletConfig());
	}


	/**
	 * A voting of the window's instance name, its question and answers still to be set.
	 */
	static Voting createVoting(PortletRequest request, PortletConfig config) {
		// The cast requires a PmPortletRequest and otherwise throws ClassCastException; the
		// instance name becomes the key prefix, so every Voting made for one window shares its
		// counts.
		return new Voting(((PmPortletRequest) request).getPortletId().getInstanceName(), null, null);
	}

	private TemplateEngine getTemplateEngine() {
		return Factory.getTemplateEngine(getPortletContext());
	}
}
