// Stand-in for the search library's result page: its 1-based number and whether it is shown.
package com.belbelio.libs.search;

public class Page {
	private final int _number;
	private final boolean _current;

	public Page(int number, boolean current) {
		_number = number;
		_current = current;
	}

	public int getNumber() {
		return _number;
	}

	public boolean isCurrent() {
		return _current;
	}
}
