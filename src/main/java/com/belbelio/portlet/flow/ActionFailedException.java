/*
 * Carries a localizer message key, which FlowDialog adds as an error on the current form.
 */
package com.belbelio.portlet.flow;

public class ActionFailedException extends Exception {

	private String _messageKey;

	public ActionFailedException(String messageKey) {
		_messageKey = messageKey;
	}

	public String getMessageKey() {
		return _messageKey;
	}

}
