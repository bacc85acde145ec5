/*
 * Validates numeric report input by trying to parse it, and offers the same parsing to callers
 * that need the value.
 */
package com.belbelio.portlet.crystal.form;

import com.belbelio.libs.web.form.AbstractValueValidator;
import com.belbelio.libs.web.form.FormException;
import com.belbelio.libs.web.form.ValueField;

public class NumberValidator extends AbstractValueValidator {

  public static final NumberValidator INSTANCE = new NumberValidator();

  private static final String INVALID_NUMBER = "errorInvalidNumber";

  public static Double asNumber(String value) {
    // A comma counts as the decimal separator, so "3,5" gives 3.5, while "1.000,5" becomes
    // "1.000.5" and fails. A null value yields null, so validate lets it pass.
    return value == null ? null : Double.valueOf(value.replace(',', '.'));
  }

  private NumberValidator() {
  }

  protected void validate(ValueField field) throws FormException {
    try {
      asNumber(field.getValue());
    }
    catch (NumberFormatException e) {
      throw new FormException(INVALID_NUMBER);
    }
  }

}
