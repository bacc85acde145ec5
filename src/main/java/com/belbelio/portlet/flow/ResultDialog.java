/*
 * Renders a flow result message through a template from the "flow" directory. prepareContext puts
 * the localizers and the result's message key into the Velocity context, and cleanupContext then
 * removes the current dialog from the request. The dialog only renders: processAction always
 * throws UnsupportedOperationException.
 */
package com.belbelio.portlet.flow;

import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.InstanceDialog;

import java.io.IOException;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.velocity.VelocityContext;

/**
 * Dialog to display a message as a result from an action
 */
public class ResultDialog extends InstanceDialog {
	private Result _result;
	private String _templateName;

	public ResultDialog(TemplateEngine te, PortletConfig config, Result result,
			String templateName) {
		super(te, config);
		_result = result;
		_templateName = templateName;
	}

	protected String getRootDirectory() {
		return "flow";
	}

	protected String getTemplateName() {
		return _templateName;
	}

	protected void prepareContext(RenderRequest request,
			RenderResponse response, VelocityContext context) throws
			PortletException, IOException {
		addLocalizers(request, context);
		// Only the key is passed; the template gets the localizers added just above alongside it.
		context.put("messageKey", _result.getMessageKey());
	}

	protected void cleanupContext(RenderRequest request,
			RenderResponse response, VelocityContext context) throws
			PortletException, IOException {
		// Clearing the current dialog in cleanup ties its removal to the end of a render, so the
		// message is not dropped before it has been shown.
		Dialog.removeCurrent(request);
	}

	public void processAction(ActionRequest request, ActionResponse response)
			throws PortletException, IOException {
		throw new UnsupportedOperationException();
	}
}
