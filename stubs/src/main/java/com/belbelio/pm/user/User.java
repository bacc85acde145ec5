// Stand-in for the portal's user.
package com.belbelio.pm.user;

public interface User {
	String getLogin();

	Object getAttribute(String name);
}
