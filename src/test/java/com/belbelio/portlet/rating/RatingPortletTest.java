package com.belbelio.portlet.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;

import org.junit.Test;

public class RatingPortletTest {
	/** Rates through the form and gives the average shown; without a rating (null) Bewerten sends what the form offers first, as a browser does. */
	private static String rate(Browser browser, String path, String window, String rating) {
		return Browser.find(ratePage(browser, path, window, rating), "<span class=\"currentRating\">([^<]*)<");
	}

	private static String ratePage(Browser browser, String path, String window, String rating) {
		String w = "action=\"([^\"]*_w=" + window.replace(".", "\\.") + "[^\"]*)\"";
		String page = browser.post(Browser.find(browser.get(path), w), "buttonChange", "Bewerten");
		if (rating == null) {
			rating = Browser.find(page, "<select name=\"newRating\">\\s*<option value=\"([^\"]*)\"");
		}
		return browser.post(Browser.find(page, w), "documentId", Browser.find(page, "name=\"documentId\" value=\"([^\"]*)\""),
				"newRating", rating, "buttonRate", "Bewerten");
	}

	@Test
	public void showsTheAverageAndReplacesTheRatingOfTheSameUser() {
		Browser anna = new Browser();
		anna.login("anna", "secret");
		assertEquals("5", rate(anna, "/portal/comments.html", "rating.main", "5"));
		// an anonymous rating of the same document, given on the page that names it as documentId
		assertEquals("3", rate(new Browser(), "/portal/comments-elsewhere.html", "rating.elsewhere", "1"));
		// anna's second rating replaces her first: (3 + 1) / 2
		assertEquals("2", rate(anna, "/portal/comments.html", "rating.main", "3"));
		assertEquals("2", Browser.find(new Browser().get("/portal/comments.html"), "<span class=\"currentRating\">([^<]*)<"));
		// Bewerten with no rating chosen still sends one of 1-5: (1 + 1) / 2
		assertEquals("1", rate(anna, "/portal/comments.html", "rating.main", null));
		// a post without a rating stores nothing
		assertEquals("1", rate(anna, "/portal/comments.html", "rating.main", ""));
	}

	@Test
	public void aRatingThatCannotBeSavedShowsTheError() {
		StringBuffer id = new StringBuffer("/");
		while (id.length() < 300) {
			id.append("lang");
		}
		// longer than the table's ID column
		String path = Browser.page("rating-long-id.html", "<portlet name=\"rating\" instance=\"long\">documentId=" + id + "</portlet>");
		assertTrue(ratePage(new Browser(), path, "rating.long", "4").contains("cannot save rating"));
	}
}
