/*
 * Base for text-like report inputs. The field takes its name from a report parameter and copies
 * its string value back into that parameter. It accepts a default only when one is given.
 */
package com.belbelio.portlet.crystal.form;

import com.belbelio.libs.util.Util;
import com.belbelio.libs.web.form.AbstractValueField;
import com.belbelio.portlet.crystal.ReportParam;

public abstract class AbstractInputField extends AbstractValueField implements ReportField {

  public AbstractInputField(String type, ReportParam param) {
    super(type, param.getName(), true);
  }

  public void updateParam(ReportParam param) {
    param.setValue(getValue());
  }

  public void setDefaultValue(String value) {
    if (value != null) {
      setValue(value);
    }
  }

  public String toString() {
    return Util.getClassName(getClass()) + "[name=" + getName()
        + ", value=" + getValue() + ", error=" + getError() + "]";
  }

}
