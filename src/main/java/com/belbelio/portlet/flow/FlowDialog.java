/*
 * Runs a Flow as a paged dialog, with _index pointing at the form currently shown. Each submission
 * first loads the request into the current form. Then Cancel drops the dialog, Back steps one page
 * back, and anything else counts as OK. OK advances to the next page only when the form has no
 * errors. On the last page, OK runs the flow's action and replaces this dialog with a
 * ResultDialog.
 */
package com.belbelio.portlet.flow;

import com.belbelio.libs.web.form.Form;
import com.belbelio.pm.TemplateEngine;
import com.belbelio.pm.dialog.Dialog;
import com.belbelio.pm.dialog.InstanceDialog;
import com.belbelio.portlet.remote.RemoteControlDialog;

import java.io.IOException;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;

public class FlowDialog extends InstanceDialog {

	private Flow _flow;
	/**
	 * Zero-based index into the flow's forms. Both the template and the context data come from
	 * this form.
	 */
	private int _index;

	private final static Logger _log = Logger.getLogger(FlowDialog.class);

	public FlowDialog(TemplateEngine engine, PortletConfig config, Flow flow) {
		super(engine, config);
		_flow = flow;
		_index = 0;
	}

	protected String getRootDirectory() {
		return "flow";
	}

	protected String getTemplateName() {
		return getCurrentForm().getTemplateName();
	}

	protected void prepareContext(RenderRequest request,
			RenderResponse response, VelocityContext context)
			throws PortletException, IOException {
		addLocalizers(request, context);
		context.put("action", response.createActionURL());
		context.put("errors", getCurrentForm().getErrors());
		context.put("fields", getCurrentForm().getFieldMap());
		context.put("components", getCurrentForm().getComponents());
		// Pages are numbered from one for display. _index 0 of a three-form flow shows page 1 of
		// 3.
		context.put("page", new Integer(_index + 1));
		context.put("pages", new Integer(_flow.getFormCount()));
		Map remoteParams = RemoteControlDialog.getRemoteParameters(request);
		context.put("remoteParams", remoteParams);
	}

	public void processAction(ActionRequest request, ActionResponse response)
			throws PortletException, IOException {
		// Loading the request happens before any button is checked, so hasError in handleOk
		// reflects this submission.
		getCurrentForm().init(request);
		if (wasPressed(request, "buttonCancel")) {
			Dialog.removeCurrent(request);
		} else if (wasPressed(request, "buttonBack")) {
			_index--;
		} else {
			handleOk(request);
		}
	}

	/**
	 * If the form has errors, _index stays where it is and the same page is rendered again with
	 * its errors.
	 */
	private void handleOk(ActionRequest request) throws PortletException {
		if (!getCurrentForm().hasError()) {
			if (_index == _flow.getFormCount() - 1) {
				handleSuccess(request);
			} else {
				_index++;
			}
		}
	}

	/**
	 * If the action fails, its message key becomes an error on the last form and the dialog stays
	 * on that page.
	 */
	private void handleSuccess(ActionRequest request) throws PortletException {
		try {
			Result result = _flow.getAction().execute(_flow, request);
			Dialog.setCurrent(request, new ResultDialog(getTemplateEngine(),
					getPortletConfig(), result, _flow.getResultTemplate()));
		} catch (ActionFailedException e) {
			getCurrentForm().addError(e.getMessageKey());
		}
	}

	private Form getCurrentForm() {
		return _flow.getForm(_index);
	}

	/**
	 * Image submit buttons send "name.x" and "name.y" instead of the name itself, so both forms
	 * are checked.
	 */
	private boolean wasPressed(ActionRequest request, String buttonName) {
		return request.getParameter(buttonName) != null
				|| request.getParameter(buttonName + ".x") != null;
	}
}
