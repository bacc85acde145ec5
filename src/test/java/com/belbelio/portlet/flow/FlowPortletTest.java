/*
 * Drives the two-page contact flow through the portal and checks both the rendered pages and the
 * mails that an in-process GreenMail SMTP server receives. startMail binds GreenMail to a free
 * loopback port and publishes its host and port as system properties before any test runs;
 * stopMail shuts it down after the class. Each test first counts the mails already received and
 * then waits for two more, because GreenMail keeps every mail of the class run.
 */
package com.belbelio.portlet.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.net.ServerSocket;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The contact flow of flow.html (templates/flow/contact) through the host, with GreenMail as SMTP server. */
public class FlowPortletTest {
	private static GreenMail _mail;

	@BeforeClass
	public static void startMail() throws Exception {
		_mail = new GreenMail(new ServerSetup(freePort(), "127.0.0.1", "smtp"));
		_mail.start();
		System.setProperty("mail.smtp.host", "127.0.0.1");
		System.setProperty("mail.smtp.port", String.valueOf(_mail.getSmtp().getPort()));
	}

	@AfterClass
	public static void stopMail() {
		_mail.stop();
	}

	/**
	 * Asks the OS for a free port by binding port 0, then closes the socket and returns the port
	 * number.
	 */
	public static int freePort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	/**
	 * The flow page has one form, so the first form action is the one to post to.
	 */
	private static String action(String page) {
		return Browser.find(page, "<form[^>]*action=\"([^\"]*)\"");
	}

	private static String firstPage(Browser browser, String page, String subject) {
		return browser.post(action(page), "name", "Anna Berger", "email", "anna@example.org", "subject", subject,
				"topic", "topicOrder", "buttonNext", "Weiter");
	}

	/** The mail to this address with this subject (GreenMail lists mails by mailbox). */
	public static MimeMessage mail(GreenMail greenMail, String to, String subject) throws Exception {
		MimeMessage[] mails = greenMail.getReceivedMessages();
		for (int i = 0; i < mails.length; i++) {
			// Only the first recipient is compared: the service address for the notification, and
			// the address typed into the email field for the confirmation.
			if (to.equals(mails[i].getAllRecipients()[0].toString()) && subject.equals(mails[i].getSubject())) {
				return mails[i];
			}
		}
		throw new AssertionError("no mail to " + to + ": " + subject);
	}

	@Test
	public void walksBothPagesWithErrorsAndBackToTheMailWithAttachmentAndTheConfirmation() throws Exception {
		// The baseline count lets the wait below require exactly this test's two mails, the
		// notification and the confirmation.
		int sent = _mail.getReceivedMessages().length;
		Browser browser = new Browser();
		String page = browser.get("/portal/flow.html");
		// the remote control of the same instance name hands in the subject
		page = browser.get(Browser.find(page, "href=\"([^\"]*_w=remote[^\"]*)\""));
		assertTrue(page.contains("name=\"subject\" value=\"Katalog anfordern\""));

		// An empty name and an address without a top-level domain trigger both the mandatory-field
		// and the email errors.
		page = browser.post(action(page), "name", "", "email", "anna@example", "subject", "Katalog", "topic",
				"topicOrder", "buttonNext", "Weiter");
		assertTrue(page.contains("Seite 1/2"));
		assertTrue(page.contains("alle Pflichtfelder"));
		assertTrue(page.contains("eine g&uuml;ltige E-Mail-Adresse"));

		page = firstPage(browser, page, "Katalog anfordern");
		assertTrue(page.contains("Seite 2/2"));
		assertTrue(!page.contains("class=\"errors\""));
		// Back keeps the input of the first page, although the second has a mandatory field left empty
		page = browser.post(action(page), "message", "", "buttonBack", "Zur\u00fcck");
		assertTrue(page.contains("Seite 1/2"));
		assertTrue(page.contains("value=\"Anna Berger\""));
		assertTrue(page.contains("value=\"topicOrder\" selected=\"selected\">Bestellung<"));

		// a file chosen before Back and before an error is kept: a browser never sends it again
		page = firstPage(browser, page, "Katalog anfordern");
		// The file is sent together with Back, and none of the following posts carries it, yet its
		// name must still show after the send error.
		page = browser.postFile(action(page), "attachment", "liste.txt", "Artikel 4711".getBytes("UTF-8"), "message",
				"", "buttonBack", "Zur\u00fcck");
		page = firstPage(browser, page, "Katalog anfordern");
		// An empty mandatory message makes Send fail validation, which renders the kept attachment
		// name.
		page = browser.post(action(page), "message", "", "buttonSend", "Absenden");
		assertTrue(page.contains("alle Pflichtfelder"));
		assertTrue(page.contains("(liste.txt)"));
		// callback=true makes the mail text say Rückruf: ja.
		page = browser.post(action(page), "message", "Bitte senden Sie mir den Katalog.", "callback", "true",
				"buttonSend", "Absenden");
		assertTrue(page.contains("Vielen Dank!"));

		// Waits up to 5000 ms until the received count reaches the baseline plus two.
		assertTrue(_mail.waitForIncomingEmail(5000, sent + 2));
		MimeMessage[] mails = { mail(_mail, "service@example.org", "Katalog anfordern"),
				mail(_mail, "anna@example.org", "Katalog anfordern") };
		assertEquals("anna@example.org", mails[0].getFrom()[0].toString());
		// Body part 0 is the mail text and part 1 the attachment.
		MimeMultipart parts = (MimeMultipart) mails[0].getContent();
		String text = (String) parts.getBodyPart(0).getContent();
		assertTrue(text.contains("Thema:   Bestellung"));
		assertTrue(text.contains("R\u00fcckruf: ja"));
		assertTrue(text.contains("Bitte senden Sie mir den Katalog."));
		BodyPart file = parts.getBodyPart(1);
		assertEquals("liste.txt", file.getFileName());
		assertEquals("Artikel 4711", IOUtils.toString(file.getInputStream(), "UTF-8"));
		// the confirmation goes to the address of the email field, with the same attachment
		parts = (MimeMultipart) mails[1].getContent();
		assertTrue(((String) parts.getBodyPart(0).getContent()).contains("Guten Tag Anna Berger"));
		assertEquals("liste.txt", parts.getBodyPart(1).getFileName());
	}

	@Test
	public void cancelStartsAgainAndAFailingSendStaysOnTheLastPageUntilASendWorks() throws Exception {
		int sent = _mail.getReceivedMessages().length;
		Browser browser = new Browser();
		String page = firstPage(browser, browser.get("/portal/flow.html"), "Hallo");
		page = browser.post(action(page), "message", "Hallo", "buttonCancel", "Abbrechen");
		assertTrue(page.contains("Seite 1/2"));
		assertTrue(page.contains("name=\"name\" value=\"\""));

		page = firstPage(browser, page, "Hallo");
		String port = System.getProperty("mail.smtp.port");
		// Pointing the SMTP port at a free port where nothing listens makes the send fail; the
		// finally block restores GreenMail's port for the later steps and tests.
		System.setProperty("mail.smtp.port", String.valueOf(freePort()));
		try {
			page = browser.post(action(page), "message", "Hallo", "buttonSend", "Absenden");
		} finally {
			System.setProperty("mail.smtp.port", port);
		}
		assertTrue(page.contains("Seite 2/2"));
		assertTrue(page.contains("konnte nicht gesendet werden"));
		assertTrue(page.contains(">Hallo</textarea>"));
		// the next submit drops the error of the failed send
		page = browser.post(action(page), "message", "Hallo", "buttonSend", "Absenden");
		assertTrue(page.contains("Vielen Dank!"));
		assertTrue(_mail.waitForIncomingEmail(5000, sent + 2));
	}
}
