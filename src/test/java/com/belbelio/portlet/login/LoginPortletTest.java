/*
 * Logs in through Browser.login with a wrong and then the right password. The failure message
 * appears in the reply with the login refilled, and it is gone on the next render of the login
 * page.
 */
package com.belbelio.portlet.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;

import org.junit.Test;

public class LoginPortletTest {
	@Test
	public void aWrongPasswordShowsTheFailureOnceWithTheLoginRefilled() {
		Browser browser = new Browser();
		String page = browser.login("anna", "wrong");
		assertTrue(page.contains("Anmeldung fehlgeschlagen"));
		assertTrue(page.contains("name=\"login\" value=\"anna\""));
		page = browser.get("/portal/login.html");
		assertFalse(page.contains("Anmeldung fehlgeschlagen"));
	}

	@Test
	public void theRightPasswordLogsInWithoutAFailure() {
		String page = new Browser().login("anna", "secret");
		assertFalse(page.contains("Anmeldung fehlgeschlagen"));
	}
}
