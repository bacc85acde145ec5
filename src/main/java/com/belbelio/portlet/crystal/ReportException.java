/*
 * Checked portlet exception for report errors, with a message and optionally its cause.
 */
package com.belbelio.portlet.crystal;

import javax.portlet.PortletException;

public class ReportException extends PortletException {
	public ReportException(String message) {
		super(message);
	}

	public ReportException(String message, Throwable cause) {
		super(message, cause);
	}
}
