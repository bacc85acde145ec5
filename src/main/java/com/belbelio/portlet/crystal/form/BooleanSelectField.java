/*
 * Checkbox-style report field for boolean parameters, writing its selection back as the string
 * "true" or "false".
 */
package com.belbelio.portlet.crystal.form;

import com.belbelio.libs.web.form.BooleanField;
import com.belbelio.libs.web.form.TextItem;
import com.belbelio.portlet.crystal.ReportParam;

public class BooleanSelectField extends BooleanField implements ReportField {

  public BooleanSelectField(ReportParam param) {
    super(param.getName(), false);
    setItem(new TextItem("true", ""));
  }

  public void updateParam(ReportParam param) {
    param.setValue(String.valueOf(isSelected()));
  }

  public void setDefaultValue(String value) {
    if (value != null) {
      // Boolean.valueOf treats any text other than "true" (ignoring case) as false, so a default
      // such as "yes" leaves the box unselected.
      setSelected(Boolean.valueOf(value));
    }
  }

}
