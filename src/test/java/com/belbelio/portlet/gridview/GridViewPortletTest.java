/*
 * Tests sorting and paging of the grid portlet by scraping the first cell of each data row.
 * header() finds the sort link of a column index, and the second test renders a temporary page
 * whose grid holds only the header row.
 */
package com.belbelio.portlet.gridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class GridViewPortletTest {
	private static List firstColumn(String page) {
		List cities = new ArrayList();
		// The first cell of each row counts only if it holds plain text; header cells contain
		// links, which [^<]* does not match.
		Matcher m = Pattern.compile("<tr><td>([^<]*)</td>").matcher(page);
		while (m.find()) {
			cities.add(m.group(1));
		}
		return cities;
	}

	private static String header(String page, int column) {
		// The column is the zero-based index in sortcolumn=, for example 2 for the third column.
		return Browser.find(page, "href=\"([^\"]*sortcolumn=" + column + ")\"");
	}

	@Test
	public void headersSortAndToggleAndThePagerPages() {
		Browser browser = new Browser();
		String page = browser.get("/portal/gridview.html");
		assertEquals("[Berlin, Bern, Graz]", firstColumn(page).toString());
		assertTrue(page.contains("Seite 1 von 2"));

		// pagerindex=2 shows the remaining two of the five rows.
		page = browser.get(Browser.find(page, "href=\"([^\"]*pagerindex=2)\""));
		assertEquals("[Wien, Z&uuml;rich]", firstColumn(page).toString());

		// the same column again: descending, back on page 1
		page = browser.get(header(page, 0));
		assertEquals("[Z&uuml;rich, Wien, Graz]", firstColumn(page).toString());
		assertTrue(page.contains("Seite 1 von 2"));

		// another column starts ascending; cells compare as text
		page = browser.get(header(page, 2));
		// A new column resets the sort to ascending and returns to page 1.
		assertEquals("[Bern, Wien, Graz]", firstColumn(page).toString());
	}

	@Test
	public void aGridOfOnlyTheHeaderRowShowsTheHeadersAndNoRows() {
		String page = new Browser().get(Browser.page("gridview-headers.html", "<portlet name=\"gridview\" instance=\"headers\">"
				+ "<grid><row><cell>Stadt</cell><cell>Land</cell></row></grid></portlet>"));
		assertTrue(page.contains(">Stadt</a>"));
		assertEquals("[]", firstColumn(page).toString());
	}
}
