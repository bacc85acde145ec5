// Stand-in for the portal's template portlet: a dialog portlet with the portal's template engine.
package com.belbelio.pm.dialog;

import com.belbelio.pm.Factory;
import com.belbelio.pm.TemplateEngine;

import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;

public abstract class TemplatePortlet extends DialogPortlet {
	protected TemplateEngine getTemplateEngine() {
		return Factory.getTemplateEngine(getPortletContext());
	}

	/** A subclass overrides this or newDialog(RenderRequest). */
	protected Dialog newDialog(PortletRequest request) throws PortletException {
		if (request instanceof RenderRequest) {
			return newDialog((RenderRequest) request);
		}
		throw new PortletException("no dialog before the first render");
	}

	protected Dialog newDialog(RenderRequest request) throws PortletException {
		return newDialog((PortletRequest) request);
	}
}
