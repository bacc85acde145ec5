// Stand-in for the form library's named group of fields that a page may repeat (min, max, count).
package com.belbelio.libs.web.form;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldSet {

	private final String _name;
	private final List _components;
	private final int _min;
	private final int _max;
	private final int _count;

	/** max -1 means no upper bound. */
	public FieldSet(String name, List components, int min, int max, int count) {
		_name = name;
		_components = new ArrayList(components);
		_min = min;
		_max = max;
		_count = count;
	}

	public String getName() {
		return _name;
	}

	/** Fields and nested field sets, as given. */
	public List getComponents() {
		return _components;
	}

	public int getMin() {
		return _min;
	}

	public int getMax() {
		return _max;
	}

	public int getCount() {
		return _count;
	}

	/** The fields of this set and of nested sets, in order. */
	public List getFields() {
		return collectFields(_components);
	}

	static List collectFields(List components) {
		List result = new ArrayList();
		for (Iterator i = components.iterator(); i.hasNext();) {
			Object component = i.next();
			if (component instanceof FieldSet) {
				result.addAll(((FieldSet) component).getFields());
			} else {
				result.add(component);
			}
		}
		return result;
	}

	public String toString() {
		return "FieldSet[name=" + _name + ", min=" + _min + ", max=" + _max + ", count=" + _count
				+ ", components=" + _components + "]";
	}
}
