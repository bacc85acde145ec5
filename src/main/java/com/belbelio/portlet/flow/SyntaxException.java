/*
 * Flow error whose message carries the offending XML element as serialized by toXML, optionally
 * after a text and " - ".
 */
package com.belbelio.portlet.flow;

import nu.xom.Element;

public class SyntaxException extends FlowException {

	public SyntaxException(String message, Element element) {
		super(message + " - " + element.toXML());
	}

	public SyntaxException(Element element) {
		super(element.toXML());
	}

}
