/*
 * Holds the report's parameter fields and decides whether the input is ready. It writes field
 * values back into the parameters whose names match.
 */
package com.belbelio.portlet.crystal.form;

import com.belbelio.libs.web.form.Form;
import com.belbelio.portlet.crystal.ReportParam;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ReportForm extends Form {

  private static Logger _log = Logger.getLogger(ReportForm.class);

  public ReportForm(List fields) {
    super(fields);
  }

  public boolean isEmpty() {
    return getFields().isEmpty();
  }

  public boolean isComplete() {
    // Errors are checked first, so a form with errors is incomplete even when every mandatory
    // field is filled.
    if (hasError()) {
      _log.debug("form has error: " + getErrors());
      return false;
    }
    else {
      Iterator i = getFields().iterator();
      while (i.hasNext()) {
        ReportField field = (ReportField) i.next();
        // An optional empty field passes; only mandatory fields must hold a value.
        if (field.isMandatory() && field.isEmpty()) {
          _log.debug("mandatory field is empty: " + field.getName());
          return false;
        }
      }
    }
    return true;
  }

  public void updateParams(List params) {
    _log.debug("updateParams");
    Iterator i = params.iterator();
    while (i.hasNext()) {
      updateParam((ReportParam) i.next());
    }
  }

  public String toString() {
    return "ReportForm[fields=" + getFields() + "]";
  }

  private void updateParam(ReportParam param) {
    Iterator i = getFields().iterator();
    while (i.hasNext()) {
      ReportField field = (ReportField) i.next();
      // Parameters with no matching field, such as fixed ones, keep their value. If two fields
      // share a name, each writes in turn and the last one wins.
      if (field.getName().equals(param.getName())) {
        _log.debug("updating param: " + param);
        field.updateParam(param);
      }
    }
  }
}
