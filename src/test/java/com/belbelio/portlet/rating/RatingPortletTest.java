package com.belbelio.portlet.rating;

import static org.junit.Assert.assertEquals;

import com.belbelio.portlet.Browser;

import org.junit.Test;

public class RatingPortletTest {
	/** Rates through the form; without a rating (null) Bewerten sends what the form offers first, as a browser does. */
	private static String rate(Browser browser, String path, String window, String rating) {
		String w = "action=\"([^\"]*_w=" + window.replace(".", "\\.") + "[^\"]*)\"";
		String page = browser.post(Browser.find(browser.get(path), w), "buttonChange", "Bewerten");
		if (rating == null) {
			rating = Browser.find(page, "<select name=\"newRating\">\\s*<option value=\"([^\"]*)\"");
		}
		page = browser.post(Browser.find(page, w), "documentId", Browser.find(page, "name=\"documentId\" value=\"([^\"]*)\""),
				"newRating", rating, "buttonRate", "Bewerten");
		return Browser.find(page, "<span class=\"currentRating\">([^<]*)<");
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
	}
}
