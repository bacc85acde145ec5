// Stand-in for the form library's single choice among items (a select box or radio buttons).
package com.belbelio.libs.web.form;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.portlet.ActionRequest;

public class SelectField extends AbstractField implements ItemField {

	private List _items = new ArrayList();
	private Item _selected;

	public SelectField(String name, boolean mandatory) {
		super("select", name, mandatory);
	}

	/** New items drop the selection. */
	public void setItems(List items) {
		_items = new ArrayList(items);
		_selected = null;
	}

	public List getItems() {
		return _items;
	}

	/** Selects the item of this value; null or an unknown value selects nothing. */
	public void setSelectedValue(String value) {
		_selected = null;
		for (Iterator i = _items.iterator(); i.hasNext() && value != null;) {
			Item item = (Item) i.next();
			if (value.equals(item.getValue())) {
				_selected = item;
				break;
			}
		}
	}

	public String getSelectedValue() {
		return _selected == null ? null : _selected.getValue();
	}

	public Item getSelectedItem() {
		return _selected;
	}

	/** For templates: whether the item of this value is the selected one. */
	public boolean isSelected(String value) {
		return value != null && value.equals(getSelectedValue());
	}

	/** Nothing selected, or an item with the empty value ("please choose"). */
	public boolean isEmpty() {
		return _selected == null || "".equals(_selected.getValue());
	}

	protected void update(ActionRequest request) {
		setSelectedValue(request.getParameter(getName()));
	}

	public String toString() {
		return "SelectField[name=" + getName() + ", value=" + getSelectedValue() + "]";
	}
}
