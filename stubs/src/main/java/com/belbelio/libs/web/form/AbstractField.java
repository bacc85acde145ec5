// Stand-in for the form library's field base: name, type, mandatory flag, flags, validator, error.
package com.belbelio.libs.web.form;

import java.util.HashSet;
import java.util.Set;

import javax.portlet.ActionRequest;
import javax.portlet.PortletException;

public abstract class AbstractField implements Field {

	/** Error key of a mandatory field left empty. */
	public static final String MANDATORY = "errorMandatory";

	private final String _type;
	private final String _name;
	private final boolean _mandatory;
	private final Set _flags = new HashSet();
	private Validator _validator;
	private String _error;

	protected AbstractField(String type, String name, boolean mandatory) {
		_type = type;
		_name = name;
		_mandatory = mandatory;
	}

	public String getType() {
		return _type;
	}

	public String getName() {
		return _name;
	}

	public boolean isMandatory() {
		return _mandatory;
	}

	public void setValidator(Validator validator) {
		_validator = validator;
	}

	public Validator getValidator() {
		return _validator;
	}

	public void addFlags(Set flags) {
		_flags.addAll(flags);
	}

	public Set getFlags() {
		return _flags;
	}

	public String getError() {
		return _error;
	}

	public void setError(String key) {
		_error = key;
	}

	/** Reads the field's input from the action request. */
	protected abstract void update(ActionRequest request) throws PortletException;

	/**
	 * Called by Form.init: takes the input, then sets the error: a mandatory field must not be
	 * empty, and the validator checks only non-empty input.
	 */
	void init(ActionRequest request) throws PortletException {
		_error = null;
		update(request);
		if (isEmpty()) {
			if (_mandatory) {
				_error = MANDATORY;
			}
		} else if (_validator != null) {
			try {
				_validator.validate(this);
			} catch (FormException e) {
				_error = e.getKey();
			}
		}
	}
}
