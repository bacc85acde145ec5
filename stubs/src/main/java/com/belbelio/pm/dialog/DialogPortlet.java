// Stand-in for the portal's dialog portlet: renders the current dialog of the window and hands it each action; an empty stack gets a new dialog.
package com.belbelio.pm.dialog;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

public abstract class DialogPortlet extends GenericPortlet {
	protected abstract Dialog newDialog(PortletRequest request) throws PortletException;

	private Dialog getCurrentDialog(PortletRequest request) throws PortletException {
		Dialog dialog = Dialog.getCurrent(request);
		if (dialog == null) {
			dialog = newDialog(request);
			Dialog.addCurrent(request, dialog);
		}
		return dialog;
	}

	public void render(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		getCurrentDialog(request).render(request, response);
	}

	public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException {
		getCurrentDialog(request).processAction(request, response);
	}
}
