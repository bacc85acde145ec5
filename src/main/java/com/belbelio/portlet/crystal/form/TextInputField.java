package com.belbelio.portlet.crystal.form;

import com.belbelio.portlet.crystal.ReportParam;

public class TextInputField extends AbstractInputField {

  /**
   * Free-text input; no validator is set here.
   */
  public TextInputField(ReportParam param) {
    super("text", param);
  }

}
