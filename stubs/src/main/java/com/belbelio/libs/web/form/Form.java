// Stand-in for the form library's form: fields and field sets of one page, their input and errors.
package com.belbelio.libs.web.form;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.portlet.ActionRequest;
import javax.portlet.PortletException;

public class Form {

	private final List _components;
	private final List _fields;
	private final List _formErrors = new ArrayList();
	private String _templateName;

	/** Keeps the given field and field set objects themselves. */
	public Form(List components) {
		_components = new ArrayList(components);
		_fields = FieldSet.collectFields(_components);
	}

	/** Top-level fields and field sets, as given. */
	public List getComponents() {
		return _components;
	}

	/** All fields, those in field sets included, in order. */
	public List getFields() {
		return _fields;
	}

	/** The fields by name, in order. */
	public Map getFieldMap() {
		Map result = new LinkedHashMap();
		for (Iterator i = _fields.iterator(); i.hasNext();) {
			Field field = (Field) i.next();
			result.put(field.getName(), field);
		}
		return result;
	}

	/** Message keys of the form's own errors, then of the field errors, each once. */
	public List getErrors() {
		Set result = new LinkedHashSet(_formErrors);
		for (Iterator i = _fields.iterator(); i.hasNext();) {
			String error = ((Field) i.next()).getError();
			if (error != null) {
				result.add(error);
			}
		}
		return new ArrayList(result);
	}

	public boolean hasError() {
		return !getErrors().isEmpty();
	}

	public void addError(String messageKey) {
		_formErrors.add(messageKey);
	}

	/**
	 * Drops earlier errors, reads every field from the request and validates it: mandatory fields
	 * must be filled, validators check filled ones.
	 */
	public void init(ActionRequest request) throws PortletException {
		_formErrors.clear();
		for (Iterator i = _fields.iterator(); i.hasNext();) {
			Object field = i.next();
			if (field instanceof AbstractField) {
				((AbstractField) field).init(request);
			}
		}
	}

	public String getTemplateName() {
		return _templateName;
	}

	public void setTemplateName(String templateName) {
		_templateName = templateName;
	}

	public String toString() {
		return "Form[template=" + _templateName + ", fields=" + _fields + "]";
	}
}
