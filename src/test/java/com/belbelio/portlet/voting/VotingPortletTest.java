/*
 * Drives the voting portlet on voting.html through Browser. It casts votes and reads the
 * percentages, posts an answer the voting doesn't offer, and loads a page whose voting portlets
 * are misconfigured.
 */
package com.belbelio.portlet.voting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;

import java.util.prefs.Preferences;

import org.junit.Test;

public class VotingPortletTest {
	@Test
	public void votesAreCountedAndTheResultShowsPercentages() throws Exception {
		// Clears the user preferences node of the voting package first, so counts left there by
		// earlier runs don't change the percentages.
		Preferences.userNodeForPackage(Voting.class).clear();
		Browser first = new Browser();
		String page = first.get("/portal/voting.html");
		String action = Browser.find(page, "action=\"([^\"]*)\"");
		page = first.post(action, "answer", "See");
		assertTrue(page.contains("<td>See</td><td>100%</td>"));
		assertTrue(page.contains("1 Stimmen"));

		// A new Browser casts the second vote. See and Berge then have one of two votes each, 50%,
		// and Stadt has none.
		Browser second = new Browser();
		page = second.post(Browser.find(second.get("/portal/voting.html"), "action=\"([^\"]*)\""), "answer", "Berge");
		assertTrue(page.contains("<td>Berge</td><td>50%</td>"));
		assertTrue(page.contains("<td>See</td><td>50%</td>"));
		assertTrue(page.contains("<td>Stadt</td><td>0%</td>"));
		assertTrue(page.contains("2 Stimmen"));
	}

	@Test
	public void anUnknownAnswerIsShownOnceAndTheQuestionStays() {
		Browser browser = new Browser();
		String action = Browser.find(browser.get("/portal/voting.html"), "action=\"([^\"]*)\"");
		String page = browser.post(action, "answer", "Meer");
		assertTrue(page.contains("Found no corrensponding voting answer."));
		// The form with its Abstimmen button gives way to the error for this one answer; the next
		// get shows the form again.
		assertFalse(page.contains("Abstimmen"));
		assertTrue(browser.get("/portal/voting.html").contains("Abstimmen"));
	}

	@Test
	public void aMissingQuestionOrTooFewAnswersIsShownInThePortletsPlace() {
		String page = new Browser().get(Browser.page("voting-errors.html", "<h1>Errors</h1>"
				+ "<portlet name=\"voting\" instance=\"noQuestion\">answers=a|b</portlet><hr/>"
				+ "<portlet name=\"voting\" instance=\"oneAnswer\">question=Q?\nanswers=a||</portlet><p>end</p>"));
		// Each error stands exactly where its portlet tag was, directly followed by the markup
		// after it.
		assertTrue(page.contains("no question defined<hr/>"));
		assertTrue(page.contains("not enough answers defined: 1<p>end</p>"));
	}
}
