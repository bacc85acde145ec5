// Stand-in for the portal's user store: the users of a properties file ("<login>.<attribute>=value", a user has a password).
package com.belbelio.pm.user;

import com.belbelio.pm.PortalException;
import com.belbelio.pm.util.FilePropertiesSource;

import java.io.File;
import java.io.IOException;
import java.security.Principal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class UserManager {
	private static final String PASSWORD = "password";

	private File _usersFile = new File("stubs/users");

	public void setUsersFile(String usersFile) {
		_usersFile = new File(usersFile);
	}

	private Map readUsers() throws PortalException {
		Properties props;
		try {
			props = new FilePropertiesSource(_usersFile).getProperties();
		} catch (IOException e) {
			throw new PortalException("cannot read users", e);
		}
		Map users = new HashMap();
		for (Iterator i = props.keySet().iterator(); i.hasNext();) {
			String key = (String) i.next();
			int dot = key.indexOf('.');
			String login = key.substring(0, dot);
			PortalUser user = (PortalUser) users.get(login);
			if (user == null) {
				users.put(login, user = new PortalUser(login));
			}
			user.setAttribute(key.substring(dot + 1), props.getProperty(key));
		}
		return users;
	}

	/** The user, or null for an unknown login. */
	public User fetchUser(String login) throws PortalException {
		return (User) readUsers().get(login);
	}

	/** The users whose attributes hold all the given values. */
	public Set fetchUsers(Map attributes) throws PortalException {
		Set result = new HashSet();
		for (Iterator i = readUsers().values().iterator(); i.hasNext();) {
			PortalUser user = (PortalUser) i.next();
			if (user._attributes.entrySet().containsAll(attributes.entrySet())) {
				result.add(user);
			}
		}
		return result;
	}

	/** The user of the login if the password is his, else null. */
	public User authenticate(String login, String password) throws PortalException {
		User user = fetchUser(login);
		return user != null && password.equals(user.getAttribute(PASSWORD)) ? user : null;
	}

	private static class PortalUser implements MutableUser, Principal {
		private final String _login;
		private final Map _attributes = new HashMap();

		PortalUser(String login) {
			_login = login;
		}

		public String getLogin() {
			return _login;
		}

		public String getName() {
			return _login;
		}

		public Object getAttribute(String name) {
			return _attributes.get(name);
		}

		public void setAttribute(String name, Object value) {
			_attributes.put(name, value);
		}

		public String toString() {
			return "User[" + _login + "]";
		}
	}
}
