/*
 * Builds login URLs for the GUI by getting a ticket from a ticket service reached under the GUI
 * base URL, then appending that ticket to the ticket-login address. For a non-null login, a token
 * is taken from the token manager before the ticket is made.
 */
package com.belbelio.portlet.edit;

import com.belbelio.libs.auth.Token;
import com.belbelio.libs.auth.TokenManager;
import com.belbelio.libs.http.HttpHelper;
import com.belbelio.libs.ticket.TicketClient;
import com.belbelio.libs.ticket.TicketException;

import java.net.MalformedURLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hilfsklasse zum Login im GUI
 */
public class GuiAccessor {
    public static final String TICKET_URI = "/ticketCreator";
    public static final String LOGIN_URI = "/ticketLogin?ticket=";

    private static Log _log = LogFactory.getLog(GuiAccessor.class);

    private TokenManager _tokenManager;
    private String _guiUrl;
    private TicketClient _ticketClient;

    GuiAccessor(final HttpHelper httpHelper, final TokenManager tokenManager,
            final String guiUrl)
            throws MalformedURLException {
        _tokenManager = tokenManager;
        _guiUrl = guiUrl;
        // The ticket service address is the base URL plus TICKET_URI, so a base of X gives
        // X/ticketCreator.
        _ticketClient = new TicketClient(httpHelper, _guiUrl + TICKET_URI);
    }

    public String createLoginUrl(final String login, final String path) throws TicketException {
        _log.debug("GUI login for " + login + "@" + path);
        // The ticket becomes the value of the ticket query parameter after the base URL and
        // LOGIN_URI.
        return _guiUrl + LOGIN_URI + createTicket(login, path);
    }

    private String createTicket(final String login, final String path) throws TicketException {
        // A null login creates no token and asks only for an invalid ticket for the path.
        return login == null
                        ? _ticketClient.createInvalidTicket(path)
                        : _ticketClient.createTicket(login, createToken(login), path);
    }

    private Token createToken(final String login) {
        return _tokenManager.createToken(login);
    }
}
