/*
 * Form field of type "label", never mandatory, whose request-update step does nothing.
 */
package com.belbelio.portlet.sql;

import com.belbelio.libs.web.form.AbstractValueField;

import javax.portlet.ActionRequest;

public class LabelField extends AbstractValueField {

  public LabelField(String name) {
    super("label", name, false);
  }

    
  protected void update(ActionRequest request) { }
  
}
