// Stand-in for the portal's template dialog: renders templates/<portlet-name>/<DialogSimpleClassName>.vm.
package com.belbelio.pm.dialog;

import com.belbelio.pm.TemplateEngine;

import java.io.IOException;

import javax.portlet.PortletConfig;
import javax.portlet.PortletContext;
import javax.portlet.PortletException;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public abstract class TemplateDialog extends Dialog {
	private final TemplateEngine _engine;
	private final PortletConfig _config;

	protected TemplateDialog(TemplateEngine engine, PortletConfig config) {
		_engine = engine;
		_config = config;
	}

	public TemplateEngine getTemplateEngine() {
		return _engine;
	}

	public PortletConfig getPortletConfig() {
		return _config;
	}

	public PortletContext getPortletContext() {
		return _config.getPortletContext();
	}

	protected abstract void prepareContext(RenderRequest request, RenderResponse response, VelocityContext context)
			throws PortletException, IOException;

	protected void cleanupContext(RenderRequest request, RenderResponse response, VelocityContext context)
			throws PortletException, IOException {
	}

	protected String getTemplatePath(PortletRequest request) {
		return _config.getPortletName() + "/" + getClass().getSimpleName() + ".vm";
	}

	public void render(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		response.setContentType("text/html");
		VelocityContext context = new VelocityContext();
		prepareContext(request, response, context);
		_engine.merge(getTemplatePath(request), context, response.getWriter());
		cleanupContext(request, response, context);
	}
}
