package com.belbelio.portlet.crystal.form;

import com.belbelio.libs.web.form.AbstractValueValidator;
import com.belbelio.libs.web.form.FormException;
import com.belbelio.libs.web.form.ValueField;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateValidator extends AbstractValueValidator {

  public static final DateValidator INSTANCE = new DateValidator();

  private static final String INVALID_DATE = "errorInvalidDate";

  /**
   * Two-digit year pattern, for example "05.03.24". One instance is shared by validate and asDate,
   * which lock it while parsing; it is strict, so a day or month out of range is invalid.
   */
  private static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yy");
  static {
    DATE_FORMAT.setLenient(false);
  }

  /**
   * Unparseable input becomes an unchecked IllegalStateException, so pass only values that already
   * passed validate.
   */
  public static Date asDate(String value) {
    try {
      synchronized (DATE_FORMAT) { return DATE_FORMAT.parse(value); }
    }
    catch (ParseException e) {
      throw new IllegalStateException("invalid date: " + value);
    }
  }

  private DateValidator() {
  }

  /**
   * Reports a failure as the message key INVALID_DATE, not as a parse exception.
   */
  protected void validate(ValueField field) throws FormException {
    if (!isValid(field.getValue())) {
      throw new FormException(INVALID_DATE);
    }
  }

  private boolean isValid(String v) {
    try {
      synchronized (DATE_FORMAT) { DATE_FORMAT.parse(v); }
      return true;
    }
    catch (ParseException e) {
      return false;
    }
  }

}
