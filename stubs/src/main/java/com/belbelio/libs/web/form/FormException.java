// Stand-in for the form library's error: carries the message key of a form or field error.
package com.belbelio.libs.web.form;

public class FormException extends Exception {

	private final String _key;

	public FormException(String key) {
		super(key);
		_key = key;
	}

	public String getKey() {
		return _key;
	}
}
