// Stand-in for the portal's user tool: the user (or none) for templates.
package com.belbelio.pm.doc;

import com.belbelio.pm.user.User;

public class UserTool {
	private final User _user;

	public UserTool(User user) {
		_user = user;
	}

	public String getLogin() {
		return _user == null ? null : _user.getLogin();
	}

	public Object get(String attribute) {
		return _user == null ? null : _user.getAttribute(attribute);
	}
}
