// Stand-in for the editing GUI: issues login tickets at /ticketCreator and shows at /ticketLogin whom and which path a ticket stands for.
package com.belbelio.gui;

import com.belbelio.libs.auth.TokenManager;
import com.belbelio.libs.util.StringUtils;
import com.belbelio.pm.Factory;

import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;


public class GuiServlet extends HttpServlet {

    private final SecureRandom _random = new SecureRandom();

    /** ticket -> {login or null, path}; a ticket is used once. */
    private final Map _tickets = new HashMap();

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        doGet(request, response);
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        request.setCharacterEncoding("UTF-8");
        String action = request.getPathInfo();
        if ("/ticketCreator".equals(action)) {
            createTicket(request, response);
        }
        else if ("/ticketLogin".equals(action)) {
            showTicket(request, response);
        }
        else {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such GUI page: " + action);
        }
    }

    private void createTicket(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String login = request.getParameter("login");
        String path = request.getParameter("path");
        if (path == null || path.length() == 0) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No path");
            return;
        }
        if (login != null && !getTokenManager().isValid(login, request.getParameter("token"))) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "Invalid token for " + login);
            return;
        }
        String ticket = new BigInteger(128, _random).toString(36);
        synchronized (_tickets) {
            _tickets.put(ticket, new String[] {login, path});
        }
        response.setContentType("text/plain; charset=UTF-8");
        response.getWriter().print(ticket);
    }

    private void showTicket(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String[] ticket;
        synchronized (_tickets) {
            ticket = (String[]) _tickets.remove(request.getParameter("ticket"));
        }
        if (ticket == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown ticket");
            return;
        }
        response.setContentType("text/html; charset=UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<html><head><title>GUI</title></head><body>");
        out.println(ticket[0] == null
                ? "<p>Invalid ticket: nobody logged in, path <span class=\"path\">" + StringUtils.encodeAsHtml(ticket[1]) + "</span></p>"
                : "<p>Logged in: <span class=\"login\">" + StringUtils.encodeAsHtml(ticket[0]) + "</span>, path <span class=\"path\">"
                        + StringUtils.encodeAsHtml(ticket[1]) + "</span></p>");
        out.println("</body></html>");
    }

    private TokenManager getTokenManager() {
        return (TokenManager) Factory.getBean(getServletContext(), "tokenManager");
    }
}
