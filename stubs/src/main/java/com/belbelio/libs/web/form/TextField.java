// Stand-in for the form library's text input field.
package com.belbelio.libs.web.form;

public class TextField extends AbstractValueField {

	public TextField(String name, boolean mandatory) {
		super("text", name, mandatory);
	}
}
