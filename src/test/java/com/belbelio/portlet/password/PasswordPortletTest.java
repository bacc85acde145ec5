/*
 * Tests the password portlet of password.html end to end, with each test driving the page through
 * Browser. A GreenMail SMTP server on a free loopback port receives what the portal sends. The
 * server starts once for the class and both tests share it, so they see the same received
 * messages. The test for unknown users therefore compares message counts before and after, rather
 * than expecting the count to be zero.
 */
package com.belbelio.portlet.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;
import com.belbelio.portlet.flow.FlowPortletTest;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;


import javax.mail.internet.MimeMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The password portlet of password.html through the host, with GreenMail as SMTP server. */
public class PasswordPortletTest {
	/**
	 * Shared by both tests; started before the first and stopped after the last.
	 */
	private static GreenMail _mail;

	@BeforeClass
	public static void startMail() throws Exception {
		int port = FlowPortletTest.freePort();
		_mail = new GreenMail(new ServerSetup(port, "127.0.0.1", "smtp"));
		_mail.start();
		// Set before any test runs, so code in this JVM that takes its SMTP host and port from
		// system properties reaches GreenMail instead of another server.
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(port));
	}

	@AfterClass
	public static void stopMail() {
		_mail.stop();
	}

	private static String request(Browser browser, String loginOrEmail) {
		String page = browser.get("/portal/password.html");
		// Posts to the action of the first form on the page, with the fields a click on the send
		// button gives, and returns the answer page.
		return browser.post(Browser.find(page, "<form[^>]*action=\"([^\"]*)\""), "login", loginOrEmail, "buttonSend",
				"Passwort zusenden");
	}

	@Test
	public void mailsThePasswordToTheUserOfALoginOrOfAnEmailAddress() throws Exception {
		Browser browser = new Browser();
		assertTrue(request(browser, "anna").contains("Ihr Passwort wurde an Ihre E-Mail-Adresse gesendet"));
		assertTrue(request(browser, "ben@example.org").contains("Ihr Passwort wurde"));
		// Waits up to five seconds for at least two messages in all, since the mails need not have
		// arrived when the answer pages do.
		assertTrue(_mail.waitForIncomingEmail(5000, 2));
		// The u-umlaut is written as a Unicode escape so the subject compares correctly whatever
		// the source file's encoding.
		String subject = "Passwort f\u00fcr Mein playland";
		MimeMessage anna = FlowPortletTest.mail(_mail, "anna@example.org", subject);
		assertEquals("webmaster@localhost", anna.getFrom()[0].toString());
		assertTrue(GreenMailUtil.getBody(anna).contains("Passwort: secret"));
		assertTrue(GreenMailUtil.getBody(FlowPortletTest.mail(_mail, "ben@example.org", subject)).contains("Passwort: geheim"));
		// the form shows again afterwards
		assertTrue(browser.get("/portal/password.html").contains("name=\"login\""));
	}

	@Test
	public void anUnknownLoginOrAddressIsNotFound() throws Exception {
		// Taken first because messages from the other test may already be counted.
		int sent = _mail.getReceivedMessages().length;
		Browser browser = new Browser();
		String page = request(browser, "nobody");
		assertTrue(page.contains("gibt es keinen Benutzer"));
		// The unknown input is shown again in the login field.
		assertTrue(page.contains("value=\"nobody\""));
		assertTrue(request(browser, "nobody@example.org").contains("gibt es keinen Benutzer"));
		// No message was added for either unknown login or address.
		assertEquals(sent, _mail.getReceivedMessages().length);
	}
}
