/*
 * The step that FlowDialog runs once, after the last form of a flow is submitted without errors.
 */
package com.belbelio.portlet.flow;

import javax.portlet.ActionRequest;
import javax.portlet.PortletException;

public interface Action {

	Result execute(Flow flow, ActionRequest request)
			throws ActionFailedException, PortletException;
}
