/*
 * Checks both ways the remote portlet passes parameters on: posting its form and following its
 * link. Each ends on flow.html, and coming back to remote.html shows the subject value this
 * Browser left there.
 */
package com.belbelio.portlet.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;

import org.junit.Test;

public class RemoteControlPortletTest {
	@Test
	public void theFormStoresItsParametersAndRedirectsToTheTarget() {
		Browser browser = new Browser();
		String page = browser.get("/portal/remote.html");
		assertTrue(page.contains("value=\"Frage zur Bestellung\""));
		browser.post(Browser.find(page, "action=\"([^\"]*)\""), "subject", "Lieferzeit");
		// The post's answer leads on to the target, so Browser's current URL is flow.html.
		assertEquals(Browser.base() + "/portal/flow.html", browser.url());
		assertTrue(browser.get("/portal/remote.html").contains("value=\"Lieferzeit\""));
	}

	@Test
	public void theLinkCarriesTheContentParameters() {
		Browser browser = new Browser();
		// Follows the first link of remote.html.
		browser.get(Browser.find(browser.get("/portal/remote.html"), "<a href=\"([^\"]*)\""));
		assertEquals(Browser.base() + "/portal/flow.html", browser.url());
		assertTrue(browser.get("/portal/remote.html").contains("value=\"Frage zur Bestellung\""));
	}
}
