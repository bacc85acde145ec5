// Stand-in for the portal's Velocity portlet: renders templates/<portlet-name>/<mode>.vm and routes actions by mode.
package com.belbelio.pm.portlet;

import com.belbelio.pm.Factory;
import com.belbelio.pm.user.User;
import com.belbelio.pm.util.RequestUtil;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletRequest;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

public abstract class VelocityPortlet extends GenericPortlet {
	protected abstract void prepareView(RenderRequest request, RenderResponse response, VelocityContext context)
			throws PortletException, IOException;

	protected void prepareEdit(RenderRequest request, RenderResponse response, VelocityContext context)
			throws PortletException, IOException {
	}

	protected void processActionView(ActionRequest request, ActionResponse response)
			throws PortletException, IOException {
	}

	protected void processActionEdit(ActionRequest request, ActionResponse response)
			throws PortletException, IOException {
	}

	public void render(RenderRequest request, RenderResponse response) throws PortletException, IOException {
		response.setContentType("text/html");
		VelocityContext context = new VelocityContext();
		PortletMode mode = request.getPortletMode();
		if (PortletMode.EDIT.equals(mode)) {
			prepareEdit(request, response, context);
		} else {
			prepareView(request, response, context);
		}
		Factory.getTemplateEngine(getPortletContext()).merge(getPortletName() + "/" + mode + ".vm", context,
				response.getWriter());
	}

	public void processAction(ActionRequest request, ActionResponse response) throws PortletException, IOException {
		if (PortletMode.EDIT.equals(request.getPortletMode())) {
			processActionEdit(request, response);
		} else {
			processActionView(request, response);
		}
	}

	protected String getInitParam(String name) throws PortletException {
		String value = getInitParameter(name);
		if (value == null) {
			throw new PortletException("missing init parameter: " + name);
		}
		return value;
	}

	protected User getUser(PortletRequest request) {
		return RequestUtil.getUser(request);
	}
}
