/*
 * Tests the comments portlet end to end through Browser. action() scrapes the form action of a
 * given window, and comment() opens the form and then submits it. The tests check storage under
 * the login or __nobody__, newest-first order, HTML escaping, the date format, and that cancelling
 * stores nothing.
 */
package com.belbelio.portlet.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;

import org.junit.Test;

public class CommentsPortletTest {
	public static String action(String page, String window) {
		// Dots in the window name are escaped for the regex, so comments.main matches literally
		// inside the _w= parameter of the action URL.
		return Browser.find(page, "action=\"([^\"]*_w=" + window.replace(".", "\\.") + "[^\"]*)\"");
	}

	/** Any action opens the form; its submit stores the text and closes it again. */
	public static String comment(Browser browser, String path, String window, String text) {
		// buttonAdd with any value opens the form, and the reply must contain the commentText
		// field before the second post.
		String page = browser.post(action(browser.get(path), window), "buttonAdd", "x");
		assertTrue(page.contains("commentText"));
		// documentId is copied from the form's hidden field, so the comment is stored under the
		// document the form names.
		return browser.post(action(page, window), "documentId", Browser.find(page, "name=\"documentId\" value=\"([^\"]*)\""),
				"commentText", text, "buttonComment", "Speichern");
	}

	@Test
	public void storesCommentsUnderTheLoginAndListsThemNewestFirst() {
		Browser anna = new Browser();
		anna.login("anna", "secret");
		comment(anna, "/portal/comments.html", "comments.main", "Erster <Kommentar>");
		String page = comment(anna, "/portal/comments.html", "comments.main", "Zweiter Kommentar");
		assertFalse(page.contains("commentText"));
		// The earlier comment appears later in the page, and its angle brackets come back escaped
		// as entities.
		assertTrue(page.indexOf("Zweiter Kommentar") < page.indexOf("Erster &lt;Kommentar&gt;"));
		assertEquals("anna", Browser.find(page, "class=\"login\">([^<]*)</span>, <span class=\"date\">[^<]*</span></p>\\s*<p class=\"text\">Zweiter"));
		assertTrue(page.matches("(?s).*class=\"date\">\\d\\d\\.\\d\\d\\.\\d{4}, \\d\\d:\\d\\d<.*"));

		// without a login the comment is kept under __nobody__; the other page names this one as documentId
		page = comment(new Browser(), "/portal/comments-elsewhere.html", "comments.elsewhere", "Anonym von anderswo");
		assertTrue(page.contains("Erster &lt;Kommentar&gt;"));
		assertTrue(new Browser().get("/portal/comments.html")
				.matches("(?s).*__nobody__</span>, <span class=\"date\">[^<]*</span></p>\\s*<p class=\"text\">Anonym von anderswo.*"));
	}

	@Test
	public void anyOtherActionClosesTheFormWithoutStoring() {
		Browser browser = new Browser();
		String page = browser.post(action(browser.get("/portal/comments.html"), "comments.main"), "buttonAdd", "x");
		// Pressing buttonCancel instead of buttonComment takes the other action path, so the
		// posted text is dropped.
		page = browser.post(action(page, "comments.main"), "documentId", "/comments.html", "commentText", "Verworfen",
				"buttonCancel", "Abbrechen");
		assertFalse(page.contains("commentText"));
		assertFalse(page.contains("Verworfen"));
	}
}
