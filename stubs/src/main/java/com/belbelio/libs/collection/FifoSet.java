// Stand-in for the shared library's FIFO set: an insertion-ordered set that drops its oldest entries beyond its capacity (0 or less: unbounded).
package com.belbelio.libs.collection;

import java.util.Iterator;
import java.util.LinkedHashSet;

public class FifoSet extends LinkedHashSet {
	private final int _capacity;

	public FifoSet(int capacity) {
		_capacity = capacity;
	}

	public boolean add(Object o) {
		boolean added = super.add(o);
		for (Iterator i = iterator(); _capacity > 0 && size() > _capacity;) {
			i.next();
			i.remove();
		}
		return added;
	}
}
