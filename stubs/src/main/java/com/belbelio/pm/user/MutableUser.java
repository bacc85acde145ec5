// Stand-in for the portal's user whose attributes can be changed.
package com.belbelio.pm.user;

public interface MutableUser extends User {
	void setAttribute(String name, Object value);
}
