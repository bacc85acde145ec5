package com.belbelio.portlet.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;

import org.junit.Test;

public class SearchPortletTest {
	private static final String PAGE = "/portal/search.html";

	private static String form(String page, String window) {
		return Browser.find(page, "<form method=\"post\" action=\"([^\"]*_w=" + window + "[^\"]*)\"");
	}

	@Test
	public void listsHitsPageByPage() {
		Browser browser = new Browser();
		String page = browser.post(form(browser.get(PAGE), "search.garden"), "q", "gart*", "col", "garden", "sort", "date");
		assertTrue(page.contains("7 Treffer"));
		// newest first, three a page; the wildcard is dropped for highlighting, the text keeps its case
		assertTrue(page.matches("(?s).*Richtig gie.*Rosen schneiden.*Balkon und Garten.*"));
		assertFalse(page.contains("Tomaten im eigenen Garten"));
		assertTrue(page.contains("<em>Gart</em>en"));
		// a match in the title counts three times: the herbs have 4, the best; the roses 1
		assertTrue(page.matches("(?s).*Rosen schneiden</a>\\s*<span class=\"score\">25.0 %</span>\\s*<span class=\"date\">01.06.2024<.*"));
		assertTrue(page.contains("<span class=\"score\">100.0 %</span>"));

		String second = browser.get(Browser.find(page, "<a href=\"([^\"]*_pageIndex=1[^\"]*)\">2</a>"));
		assertTrue(second.contains("<ol start=\"4\">"));
		assertTrue(second.matches("(?s).*Tomaten im eigenen Garten.*Kartoffeln legen.*Kompost richtig anlegen.*"));
		assertFalse(second.contains("Rosen schneiden"));
		assertTrue(second.contains("<b>2</b>"));
		// the page links repeat the query
		assertTrue(second.contains("q=gart*") || second.contains("q=gart%2A"));
		// the query and the summary are escaped alike, so a word with umlauts or sharp s is highlighted too
		page = browser.post(form(page, "search.garden"), "q", "gie\u00dfen", "col", "garden");
		assertTrue(page.contains("<em>Gie&szlig;en</em> Sie den Garten"));
	}

	@Test
	public void remoteControlFeedsTheSearchOnce() {
		Browser browser = new Browser();
		String page = browser.post(form(browser.get(PAGE), "remote.garden"), "q", "Kompost", "_executeSearch", "true");
		assertEquals(PAGE, browser.url().substring(Browser.base().length()));
		// the nested content's collection (garden) stays, the club's Gartenfest is not found
		assertTrue(page.contains("4 Treffer"));
		assertTrue(Browser.find(page, "<ol start=\"1\">\\s*<li><a href=\"([^\"]*)\"").equals("/portal/garden/kompost.html"));
		assertFalse(page.contains("Gartenfest"));
		// the query went into the form; the remote parameters are used up, so the user's own search wins
		assertTrue(page.contains("name=\"q\" value=\"Kompost\""));
		assertTrue(browser.post(form(page, "search.garden"), "q", "Rosen", "col", "garden").contains("1 Treffer"));
	}

	@Test
	public void badQueryShowsItsErrorsInsteadOfTheOldResultAndResetClears() {
		Browser browser = new Browser();
		String action = form(browser.get(PAGE), "search.garden");
		assertTrue(browser.post(action, "q", "Rosen", "col", "garden").contains("1 Treffer"));
		String page = browser.post(action, "q", " ", "col", "unbekannt");
		assertTrue(page.contains("<li>[100] empty search condition</li>"));
		assertTrue(page.contains("<li>[101] unknown collection: unbekannt</li>"));
		assertFalse(page.contains("Treffer"));

		page = browser.get(Browser.find(page, "<a class=\"reset\" href=\"([^\"]*)\""));
		assertFalse(page.contains("errors"));
		assertNull(Browser.find(page, "(Treffer)"));
		assertTrue(page.contains("name=\"q\" value=\"\""));
		// the content's collection is what remains
		assertTrue(page.contains("<option value=\"garden\" selected>"));
	}
}
