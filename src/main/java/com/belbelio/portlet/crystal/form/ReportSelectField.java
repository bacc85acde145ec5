/*
 * Drop-down report field whose items are the parameter's selection list. The chosen item's value
 * becomes the parameter value.
 */
package com.belbelio.portlet.crystal.form;

import com.belbelio.libs.web.form.SelectField;
import com.belbelio.portlet.crystal.ReportException;
import com.belbelio.portlet.crystal.ReportParam;

public class ReportSelectField extends SelectField implements ReportField {

  public ReportSelectField(ReportParam param) throws ReportException {
    super(param.getName(), true);
    setItems(param.getSelectionItems());
  }

  public void updateParam(ReportParam param) {
    // The selected item is used without a null check, so an item must be selected before this is
    // called.
    param.setValue(getSelectedItem().getValue());
  }

  public void setDefaultValue(String value) {
    if (value != null) {
      setSelectedValue(value);
    }
  }

  public String toString() {
    return "ReportSelectField[name=" + getName() + ", value=" + getSelectedValue()
        + ", error=" + getError() + "]";
  }

}
