/*
 * Tests the edit-page link. Its href leads through ticket creation to a GUI that the test host
 * serves under /gui, and the tests check the final URL and what the GUI page shows for the login
 * and the path. The GUI address comes from a system property that @BeforeClass points at the Jetty
 * base.
 */
package com.belbelio.portlet.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;

import org.junit.BeforeClass;
import org.junit.Test;

public class EditPagePortletTest {
	private static final String LINK = "<a class=\"editPage\" href=\"([^\"]*)\"";

	@BeforeClass
	public static void pointGuiUrlAtTheTestHost() {
		System.setProperty("portlet.edit.guiUrl", Browser.base() + "/gui");
	}

	/**
	 * Renders the page and then follows its editPage link; Browser follows all redirects, so url()
	 * holds the final hop.
	 */
	private static String followEditLink(Browser browser) {
		String page = browser.get("/portal/edit.html");
		return browser.get(Browser.find(page, LINK));
	}

	@Test
	public void loggedInUserReachesTheGuiWithATicketForHisLoginAndThePage() {
		Browser browser = new Browser();
		browser.login("anna", "secret");
		String gui = followEditLink(browser);
		assertEquals(200, browser.status());
		// The URL check confirms the link ended at ticketLogin with a ticket parameter.
		assertTrue(browser.url(), browser.url().startsWith(Browser.base() + "/gui/ticketLogin?ticket="));
		assertEquals("anna", Browser.find(gui, "<span class=\"login\">([^<]*)<"));
		assertEquals("/edit.html", Browser.find(gui, "<span class=\"path\">([^<]*)<"));
	}

	@Test
	public void anonymousUserReachesTheGuiWithAnInvalidTicketForThePage() {
		Browser browser = new Browser();
		String gui = followEditLink(browser);
		assertEquals(200, browser.status());
		assertTrue(browser.url(), browser.url().startsWith(Browser.base() + "/gui/ticketLogin?ticket="));
		assertTrue(gui, gui.contains("Invalid ticket"));
		assertEquals(null, Browser.find(gui, "<span class=\"login\">([^<]*)<"));
		assertEquals("/edit.html", Browser.find(gui, "<span class=\"path\">([^<]*)<"));
	}

	@Test
	public void guiNotAnsweringShowsTheTicketErrorOnThePage() {
		Browser browser = new Browser();
		browser.login("anna", "secret");
		// A temporary page with the editNoGui portlet, whose ticket creator the test expects at
		// port 1 on loopback, where nothing answers.
		String path = Browser.page("edit-no-gui.html", "<portlet name=\"editNoGui\" instance=\"main\"></portlet>");
		String page = browser.get(Browser.find(browser.get(path), LINK));
		assertEquals(200, browser.status());
		// Instead of reaching a GUI, the link ends back on the page itself, which shows the ticket
		// error.
		assertEquals(Browser.base() + path, browser.url());
		assertTrue(page, page.contains("No ticket from http://127.0.0.1:1/gui/ticketCreator"));
	}
}
