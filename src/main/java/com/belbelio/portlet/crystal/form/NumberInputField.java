/*
 * Input for number parameters, shown as a plain text box and checked by the shared number
 * validator.
 */
package com.belbelio.portlet.crystal.form;

import com.belbelio.portlet.crystal.ReportParam;

public class NumberInputField extends AbstractInputField {

  public NumberInputField(ReportParam param) {
    super("text", param);
    setValidator(NumberValidator.INSTANCE);
  }

}
