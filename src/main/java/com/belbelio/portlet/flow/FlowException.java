/*
 * Checked portlet exception for flow errors, with a message and optionally its cause.
 */
package com.belbelio.portlet.flow;

import javax.portlet.PortletException;

public class FlowException extends PortletException {
	public FlowException(String message) {
		super(message);
	}

	public FlowException(String message, Throwable cause) {
		super(message, cause);
	}
}
