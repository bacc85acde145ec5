// Stand-in for the shared library's ticket client: asks the GUI's ticket creator over HTTP for login tickets.
package com.belbelio.libs.ticket;

import com.belbelio.libs.auth.Token;
import com.belbelio.libs.http.HttpHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class TicketClient {

    private final HttpHelper _httpHelper;
    private final String _url;

    public TicketClient(HttpHelper httpHelper, String url) throws MalformedURLException {
        _httpHelper = httpHelper;
        _url = new URL(url).toString();
    }

    /** A ticket that logs the user in at the path. */
    public String createTicket(String login, Token token, String path) throws TicketException {
        Map params = new LinkedHashMap();
        params.put("login", login);
        params.put("token", token.getValue());
        params.put("path", path);
        return request(params);
    }

    /** A ticket that stands for the path alone and logs nobody in. */
    public String createInvalidTicket(String path) throws TicketException {
        Map params = new LinkedHashMap();
        params.put("path", path);
        return request(params);
    }

    private String request(Map params) throws TicketException {
        String ticket;
        try {
            ticket = _httpHelper.post(_url, params).trim();
        }
        catch (IOException e) {
            throw new TicketException("No ticket from " + _url + ": " + e.getMessage(), e);
        }
        if (ticket.length() == 0) {
            throw new TicketException("Empty ticket from " + _url);
        }
        return ticket;
    }
}
