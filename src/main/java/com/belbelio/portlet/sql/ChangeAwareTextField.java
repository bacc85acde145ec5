/*
 * Text form field that keeps a baseline value and reports whether the current value departs from
 * it.
 */
package com.belbelio.portlet.sql;

import com.belbelio.libs.web.form.TextField;

public class ChangeAwareTextField extends TextField {

  private String _initialValue;
  
  
  public ChangeAwareTextField(String name, boolean mandatory) {
    super(name, mandatory);
  }
  
  public void setInitialValue(String v) {
    _initialValue = v;
    setValue(v);
  }
  
  public boolean hasBeenChanged() {
    // Without a baseline, only non-blank input counts as changed, so "  " is unchanged.
    if (_initialValue != null) {
      return !_initialValue.equals(getValue());
    }
    else return ((getValue() != null) && (getValue().trim().length() > 0));
  }
}
