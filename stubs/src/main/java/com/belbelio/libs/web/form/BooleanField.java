// Stand-in for the form library's check box: one item that is ticked or not.
package com.belbelio.libs.web.form;

import javax.portlet.ActionRequest;

public class BooleanField extends AbstractField {

	private Item _item = new TextItem("true", "");
	private boolean _selected;

	public BooleanField(String name, boolean mandatory) {
		super("boolean", name, mandatory);
	}

	/** The item whose value the check box submits. */
	public void setItem(Item item) {
		_item = item;
	}

	public Item getItem() {
		return _item;
	}

	public boolean isSelected() {
		return _selected;
	}

	public void setSelected(boolean selected) {
		_selected = selected;
	}

	/** An unticked box is empty, so a mandatory one must be ticked. */
	public boolean isEmpty() {
		return !_selected;
	}

	/** A browser posts a check box only when it is ticked. */
	protected void update(ActionRequest request) {
		_selected = request.getParameter(getName()) != null;
	}

	public String toString() {
		return "BooleanField[name=" + getName() + ", selected=" + _selected + "]";
	}
}
