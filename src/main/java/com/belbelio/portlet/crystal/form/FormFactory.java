/*
 * Builds a report's parameter form. Each non-fixed parameter becomes one field, chosen by whether
 * it offers a selection list and by its type. The field gets the parameter's default and is added
 * in parameter order.
 */
package com.belbelio.portlet.crystal.form;

import com.belbelio.portlet.crystal.Report;
import com.belbelio.portlet.crystal.ReportException;
import com.belbelio.portlet.crystal.ReportParam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FormFactory {

  public static ReportForm createForm(Report report) throws ReportException {
    List fields = new ArrayList();
    Iterator i = report.getParams().iterator();
    while (i.hasNext()) {
      ReportParam param = (ReportParam) i.next();
      // Fixed parameters get no field, so the form is empty when every parameter is fixed.
      if (!param.isFixed()) {
        ReportField field = createField(param);
        // Every field type here ignores a null default, keeping its initial value.
        field.setDefaultValue(param.getDefaultValue());
        fields.add(field);
      }
    }
    return new ReportForm(fields);
  }

  private static ReportField createField(ReportParam param) throws ReportException {
    return param.isSelection()
        ? createSelectField(param)
        : createInputField(param);
  }

  private static ReportField createSelectField(ReportParam param) throws ReportException {
    ReportParam.Type type = param.getType();
    if (ReportParam.Type.BOOLEAN == type) {
      return new BooleanSelectField(param);
    }
    else if (ReportParam.Type.NUMBER == type) {
      // Number and string selections both use the list field, whose items come from the parameter.
      return new ReportSelectField(param);
    }
    else if (ReportParam.Type.STRING == type) {
      return new ReportSelectField(param);
    }
    else {
      // A selection of dates, or any other type, fails here with an unchecked exception rather
      // than ReportException.
      throw new IllegalArgumentException("cannot create select field for: " + param);
    }
  }

  private static ReportField createInputField(ReportParam param) {
    ReportParam.Type type = param.getType();
    if (ReportParam.Type.DATE == type) {
      return new DateInputField(param);
    }
    else if (ReportParam.Type.NUMBER == type) {
      return new NumberInputField(param);
    }
    else if (ReportParam.Type.STRING == type) {
      return new TextInputField(param);
    }
    else {
      throw new IllegalArgumentException("cannot create input field for: " + param);
    }
  }

}
