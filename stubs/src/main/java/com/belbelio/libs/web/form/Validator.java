// Stand-in for the form library's validator of a field's (non-empty) input.
package com.belbelio.libs.web.form;

public interface Validator {

	/** Throws a FormException with the error key when the field's input is invalid. */
	void validate(Field field) throws FormException;
}
