// Stand-in for the form library's multiple choice among items (a multi-select or check boxes).
package com.belbelio.libs.web.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.portlet.ActionRequest;

public class MultiSelectField extends AbstractField implements ItemField {

	private List _items = new ArrayList();
	private final Set _selected = new LinkedHashSet();

	public MultiSelectField(String name, boolean mandatory) {
		super("multiselect", name, mandatory);
	}

	/** New items drop the selection. */
	public void setItems(List items) {
		_items = new ArrayList(items);
		_selected.clear();
	}

	public List getItems() {
		return _items;
	}

	/** Selects the items of these values; unknown values are ignored. */
	public void setSelectedValues(Set values) {
		_selected.clear();
		for (Iterator i = _items.iterator(); i.hasNext();) {
			Item item = (Item) i.next();
			if (values != null && values.contains(item.getValue())) {
				_selected.add(item);
			}
		}
	}

	public List getSelectedValues() {
		List result = new ArrayList();
		for (Iterator i = _selected.iterator(); i.hasNext();) {
			result.add(((Item) i.next()).getValue());
		}
		return result;
	}

	public boolean isSelected(String value) {
		return getSelectedValues().contains(value);
	}

	public boolean isEmpty() {
		return _selected.isEmpty();
	}

	protected void update(ActionRequest request) {
		String[] values = request.getParameterValues(getName());
		setSelectedValues(values == null ? null : new LinkedHashSet(Arrays.asList(values)));
	}

	public String toString() {
		return "MultiSelectField[name=" + getName() + ", values=" + getSelectedValues() + "]";
	}
}
