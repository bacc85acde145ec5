// Stand-in for the shared library's login token: the signed proof that the portal vouches for a login.
package com.belbelio.libs.auth;

public class Token {

    private final String _login;
    private final String _value;

    Token(String login, String value) {
        _login = login;
        _value = value;
    }

    public String getLogin() {
        return _login;
    }

    public String getValue() {
        return _value;
    }

    public String toString() {
        return _value;
    }
}
