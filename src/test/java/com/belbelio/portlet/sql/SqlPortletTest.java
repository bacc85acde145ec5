/*
 * Tests the SQL portlet on sql.html. It covers an editable view of the comments table, filled
 * through the comments portlet and then reset or saved through the portlet's own form. It also
 * covers a read-only ratings query and a page whose data source credentials are refused. submit
 * imitates a browser posting the whole form, so that only the chosen field differs from what the
 * page shows.
 */
package com.belbelio.portlet.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;
import com.belbelio.portlet.comments.CommentsPortletTest;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.junit.Test;

public class SqlPortletTest {
	/** Posts every input of the comments table as the browser would, with one value changed, and the button. */
	private static String submit(Browser browser, String page, String oldValue, String newValue, String button) {
		// Alternating names and values, the form in which browser.post takes its fields.
		List fields = new ArrayList();
		Matcher m = Pattern.compile("<input type=\"text\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
		while (m.find()) {
			fields.add(m.group(1));
			// Values are HTML-escaped in the page; unescaping sends them as a browser would and
			// lets oldValue be compared as plain text. Every input holding oldValue gets newValue,
			// not only the first.
			String value = StringEscapeUtils.unescapeHtml(m.group(2));
			fields.add(value.equals(oldValue) ? newValue : value);
		}
		// The button field is named "button" plus its label, for example buttonSave with the value
		// Save.
		fields.add("button" + button);
		fields.add(button);
		// Only the form of the sql.comments window; the dot is escaped so it matches literally.
		String action = Browser.find(page, "action=\"([^\"]*_w=sql\\.comments[^\"]*)\"");
		return browser.post(action, (String[]) fields.toArray(new String[fields.size()]));
	}

	@Test
	public void showsTheQueryWithLabelsAndSavesChangedRows() {
		Browser browser = new Browser();
		CommentsPortletTest.comment(browser, "/portal/comments.html", "comments.main", "Tabellenzeile");
		// A second row shows later that saving one edit leaves the neighbouring row as it was.
		CommentsPortletTest.comment(browser, "/portal/comments.html", "comments.main", "Nachbarzeile");
		String page = browser.get("/portal/sql.html");
		// labels of the page's nested content and of its sql.config fallback document; unlabelled columns keep their names
		assertTrue(page.matches("(?s).*<th>Nr.</th><th>Dokument</th><th>Benutzer</th><th>Datum</th><th>Kommentar</th>.*"));
		assertTrue(page.contains("<td>__nobody__</td>"));
		assertFalse(page.contains("name=\"0__1__sqlfield\""));

		// Reset drops the edit
		page = submit(browser, page, "Tabellenzeile", "Verworfen", "Reset");
		assertFalse(page.contains("Verworfen"));
		page = submit(browser, page, "Tabellenzeile", "Neue Zeile", "Save");
		assertTrue(page.contains("value=\"Neue Zeile\""));
		assertTrue(page.contains("value=\"Nachbarzeile\""));
		// A fresh Browser reads the comments page, so the saved text is seen through the comments
		// portlet and not just in the form.
		String comments = new Browser().get("/portal/comments.html");
		assertTrue(comments.contains("Neue Zeile"));
		assertFalse(comments.contains("Tabellenzeile"));
		assertTrue(comments.contains("Nachbarzeile"));
	}

	@Test
	public void opensTheDataSourceWithTheConfiguredCredentials() {
		Browser browser = new Browser();
		// read-only: no inputs, no buttons
		String ratings = browser.get("/portal/sql.html");
		// The page is cut at the ratings heading so the checks below see only the ratings output.
		// If the heading is missing, indexOf gives -1 and substring throws.
		ratings = ratings.substring(ratings.indexOf("Average rating"));
		assertTrue(ratings.contains("<th>Dokument</th><th>Bewertungen</th><th>Durchschnitt</th>"));
		assertFalse(ratings.contains("<input"));
		String refused = browser.get(Browser.page("sql-credentials.html", "<portlet name=\"sql\" instance=\"unknownUser\">"
				+ "sql.datasource.name=portal\nsql.datasource.user=nobody\nsql.datasource.password=wrong\n"
				+ "sql.querystring=SELECT ID FROM RATINGS</portlet>"));
		assertFalse(refused.contains("<table"));
		// The refused login is reported inside the page, not as an HTTP error.
		assertEquals(200, browser.status());
		assertTrue(refused.contains("Wrong user name or password"));
	}
}
