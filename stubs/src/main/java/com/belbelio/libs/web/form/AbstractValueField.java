// Stand-in for the form library's base of fields holding one string value.
package com.belbelio.libs.web.form;

import javax.portlet.ActionRequest;

public abstract class AbstractValueField extends AbstractField implements ValueField {

	private String _value;

	protected AbstractValueField(String type, String name, boolean mandatory) {
		super(type, name, mandatory);
	}

	public String getValue() {
		return _value;
	}

	public void setValue(String value) {
		_value = value;
	}

	/** Null or "" count as empty. */
	public boolean isEmpty() {
		return _value == null || _value.length() == 0;
	}

	/** The value becomes the request parameter of the field's name (null when absent). */
	protected void update(ActionRequest request) {
		setValue(request.getParameter(getName()));
	}

	public String toString() {
		return getClass().getName() + "[name=" + getName() + ", value=" + _value + "]";
	}
}
