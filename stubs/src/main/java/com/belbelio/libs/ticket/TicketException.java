// Stand-in for the shared library's ticket error: the GUI gave no ticket.
package com.belbelio.libs.ticket;

public class TicketException extends Exception {

    public TicketException(String message) {
        super(message);
    }

    public TicketException(String message, Throwable cause) {
        super(message, cause);
    }
}
