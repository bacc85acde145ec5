// Stand-in for the form library's validator that requires the whole value to match a pattern.
package com.belbelio.libs.web.form;

import java.util.regex.Pattern;

public class RegexValidator implements Validator {

	private final Pattern _pattern;
	private final String _errorKey;

	public RegexValidator(String regex, String errorKey) {
		_pattern = Pattern.compile(regex);
		_errorKey = errorKey;
	}

	/** Checks a value field's value or a select field's selected value. */
	public void validate(Field field) throws FormException {
		String value = null;
		if (field instanceof ValueField) {
			value = ((ValueField) field).getValue();
		} else if (field instanceof SelectField) {
			value = ((SelectField) field).getSelectedValue();
		}
		if (value != null && !_pattern.matcher(value).matches()) {
			throw new FormException(_errorKey);
		}
	}
}
