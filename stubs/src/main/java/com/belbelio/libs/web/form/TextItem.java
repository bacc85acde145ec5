// Stand-in for the form library's item with a literal label.
package com.belbelio.libs.web.form;

import java.util.ResourceBundle;

public class TextItem implements Item {

	private final String _value;
	private final String _text;

	public TextItem(String value, String text) {
		_value = value;
		_text = text;
	}

	/** The value is the text itself. */
	public TextItem(String text) {
		this(text, text);
	}

	public String getValue() {
		return _value;
	}

	public String getText() {
		return _text;
	}

	public String getText(ResourceBundle bundle) {
		return _text;
	}

	public String toString() {
		return "TextItem[value=" + _value + ", text=" + _text + "]";
	}
}
