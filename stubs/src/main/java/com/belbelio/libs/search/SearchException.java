// Stand-in for the search library's exception: a failed search, with an error stack for a bad query.
package com.belbelio.libs.search;

import com.belbelio.libs.xmlapi.XMLAPICode;

public class SearchException extends Exception {
	private final XMLAPICode.ErrorStack _errorStack;

	public SearchException(String message, Throwable cause) {
		super(message, cause);
		_errorStack = null;
	}

	public SearchException(XMLAPICode.ErrorStack errorStack) {
		super("bad search query: " + errorStack);
		_errorStack = errorStack;
	}

	public boolean hasErrorStack() {
		return _errorStack != null;
	}

	public XMLAPICode.ErrorStack getErrorStack() {
		return _errorStack;
	}
}
