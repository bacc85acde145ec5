/*
 * An ordered list of forms, each one shown as a page by FlowDialog, together with the action run
 * at the end and the name of the result template. The field and component accessors build new
 * lists or maps on every call by joining each form's lists in form order. Later changes to the
 * forms are therefore not reflected in results already returned.
 */
package com.belbelio.portlet.flow;

import com.belbelio.libs.web.form.Field;
import com.belbelio.libs.web.form.Form;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Flow {

	/**
	 * A predicate that getFields(Filter) and getFieldMap(Filter) use to choose which fields to
	 * keep.
	 */
	public interface Filter {

		boolean accept(Field field);
	}

	private String _resultTemplate;
	private List _forms = new ArrayList();
	private Action _action;

	public String getResultTemplate() {
		return _resultTemplate;
	}

	public void setResultTemplate(String resultTemplate) {
		_resultTemplate = resultTemplate;
	}

	public void addForm(Form form) {
		_forms.add(form);
	}

	public Form getForm(int index) {
		return (Form) _forms.get(index);
	}

	public int getFormCount() {
		return _forms.size();
	}

	public Action getAction() {
		return _action;
	}

	public void setAction(Action action) {
		_action = action;
	}

	/**
	 * Components can include field sets as well as plain fields. getFields gets its list from
	 * Form.getFields instead.
	 */
	public List getComponents() {
		List fields = new ArrayList();
		Iterator i = _forms.iterator();
		while (i.hasNext()) {
			Form form = (Form) i.next();
			fields.addAll(form.getComponents());
		}
		return fields;
	}

	public List getFields() {
		List fields = new ArrayList();
		Iterator i = _forms.iterator();
		while (i.hasNext()) {
			Form form = (Form) i.next();
			fields.addAll(form.getFields());
		}
		return fields;
	}

	public List getFields(Filter filter) {
		List result = new ArrayList();
		Iterator i = getFields().iterator();
		while (i.hasNext()) {
			Field field = (Field) i.next();
			if (filter.accept(field)) {
				result.add(field);
			}
		}
		return result;
	}

	/**
	 * Keyed by field name in insertion order. If two forms both have a field "email", the later
	 * field replaces the earlier one, but the key keeps its first position.
	 */
	public Map getFieldMap() {
		Map result = new LinkedHashMap();
		Iterator i = getFields().iterator();
		while (i.hasNext()) {
			Field field = (Field) i.next();
			result.put(field.getName(), field);
		}
		return result;
	}

	public Map getFieldMap(Filter filter) {
		Map result = new LinkedHashMap();
		Iterator i = getFields(filter).iterator();
		while (i.hasNext()) {
			Field field = (Field) i.next();
			result.put(field.getName(), field);
		}
		return result;
	}
}
