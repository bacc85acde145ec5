/*
 * Input for date parameters, rendered with type "date" and checked by the shared date validator.
 */
package com.belbelio.portlet.crystal.form;

import com.belbelio.portlet.crystal.ReportParam;

public class DateInputField extends AbstractInputField {

  public DateInputField(ReportParam param) {
    super("date", param);
    setValidator(DateValidator.INSTANCE);
  }

}
