// Stand-in for the form library's base of validators that check the value of a ValueField.
package com.belbelio.libs.web.form;

public abstract class AbstractValueValidator implements Validator {

	/** Fields that hold no single value pass. */
	public void validate(Field field) throws FormException {
		if (field instanceof ValueField) {
			validate((ValueField) field);
		}
	}

	protected abstract void validate(ValueField field) throws FormException;
}
