/*
 * The outcome of an action. Its message key is passed to ResultDialog along with the flow's result
 * template.
 */
package com.belbelio.portlet.flow;

public class Result {

	private final String _messageKey;

	public Result(String messageKey) {
		_messageKey = messageKey;
	}

	public String getMessageKey() {
		return _messageKey;
	}
}
