/*
 * Form field that can push its entered value into a report parameter and take a parameter's
 * default.
 */
package com.belbelio.portlet.crystal.form;

import com.belbelio.libs.web.form.Field;
import com.belbelio.portlet.crystal.ReportParam;

public interface ReportField extends Field {

  public void updateParam(ReportParam param);

  public void setDefaultValue(String value);

}
