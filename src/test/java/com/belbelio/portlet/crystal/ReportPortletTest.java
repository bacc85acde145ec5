/*
 * Tests the report portlet on three pages: inline rendering of the form values, validation
 * messages, and a viewer URL that serves HTML or PDF only to the session that submitted. submit()
 * fetches the page, appends the button and a dummy value to the given name/value pairs, and posts
 * them to the page's first form action. The two-argument submit fills a fixed valid set of values
 * and presses Ok.
 */
package com.belbelio.portlet.crystal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ReportPortletTest {

	/** Fills the form of the page's report portlet and presses Ok (or the given button). */
	private static String submit(Browser browser, String page, String button, String... values) {
		String form = browser.get(page);
		// The values plus two slots for the button name and its value "x"; for example, 12 values
		// give 14 fields.
		String[] fields = new String[values.length + 2];
		System.arraycopy(values, 0, fields, 0, values.length);
		fields[values.length] = button;
		fields[values.length + 1] = "x";
		return browser.post(Browser.find(form, "<form[^>]*action=\"([^\"]*)\""), fields);
	}

	private static String submit(Browser browser, String page) {
		// A valid input set whose values the inline report echoes back, for example minimum 1500,5
		// with a decimal comma.
		return submit(browser, page, "buttonOk", "region", "Nord", "branch", "HH", "from", "15.03.24",
			"minimum", "1500,5", "limit", "50", "note", "Test");
	}

	@Test
	public void inlineReportShowsTheFormValuesAndResetRestoresTheDefaults() {
		Browser browser = new Browser();
		String page = browser.get("/portal/report-inline.html");
		// defaults from the nested content and the report.config document, branches from the table
		assertNotNull(Browser.find(page, "(<option value=\"S&uuml;d\" selected=\"selected\">)"));
		assertNotNull(Browser.find(page, "(<option value=\"20\" selected=\"selected\">)"));
		assertNotNull(Browser.find(page, "(<option value=\"HH\">Hamburg</option>)"));
		assertNotNull(Browser.find(page, "name=\"from\" value=\"(01\\.01\\.24)\""));
		assertNotNull(Browser.find(page, "name=\"net\" value=\"true\"( checked)"));
		assertFalse(page.contains("name=\"note\""));
		assertFalse(page.contains("reportText"));

		page = submit(browser, "/portal/report-inline.html");
		assertTrue(page.contains("Umsatz der Region Nord, Filiale HH"));
		assertTrue(page.contains("Zeitraum ab 15.03.24, Mindestumsatz 1500,5, höchstens 50 Zeilen, netto: false"));
		// Although submit() posts note=Test, the inline report shows Bemerkung: Nur Stammkunden,
		// while the viewer test below expects Bemerkung: Test.
		assertTrue(page.contains("Bemerkung: Nur Stammkunden"));

		// Reset posts only the button, drops the report and restores the default limit of 20.
		page = submit(browser, "/portal/report-inline.html", "buttonReset");
		assertFalse(page.contains("reportText"));
		assertNotNull(Browser.find(page, "(<option value=\"20\" selected=\"selected\">)"));
	}

	@Test
	public void invalidDateAndNumberAreReportedWithoutReport() {
		Browser browser = new Browser();
		// Region, branch, limit and net are valid here; only the date "morgen" and the number
		// "viel" fail, and the invalid input is echoed back into the form.
		String page = submit(browser, "/portal/report-inline.html", "buttonOk", "region", "Nord",
			"branch", "M", "from", "morgen", "minimum", "viel", "limit", "10", "net", "true");
		assertTrue(page.contains("Bitte geben Sie ein Datum in der Form TT.MM.JJ ein."));
		assertTrue(page.contains("Bitte geben Sie eine Zahl ein."));
		assertNotNull(Browser.find(page, "name=\"minimum\" value=\"(viel)\""));
		assertFalse(page.contains("reportText"));
	}

	@Test
	public void viewerServesTheReportToItsSessionOnly() {
		Browser browser = new Browser();
		String page = submit(browser, "/portal/report-viewer.html");
		// The viewer link is a numeric path under /reportViewer.
		String url = Browser.find(page, "<a href=\"(/reportViewer/\\d+)\"");
		assertNotNull(url);
		// the link is made for the render after Ok only
		assertNull(Browser.find(browser.get("/portal/report-viewer.html"), "(/reportViewer/)"));

		// Two fetches of the same URL must both succeed, so the report stays available after it is
		// first viewed.
		for (int i = 0; i < 2; i++) {
			String viewer = browser.get(url);
			assertEquals(200, browser.status());
			assertTrue(viewer.contains("<title>Umsatzbericht</title>"));
			assertTrue(viewer.contains("Bemerkung: Test"));
			// the refresh button asks the same URL, now served from the session
			assertNotNull(Browser.find(viewer, "class=\"refresh\" href=\"(" + url + ")\""));
		}
		// A new Browser has a different session cookie, so the same URL answers with a server
		// error.
		Browser other = new Browser();
		other.get(url);
		assertEquals(500, other.status());
	}

	@Test
	public void pdfIsADownloadOfTheReport() {
		Browser browser = new Browser();
		String url = Browser.find(submit(browser, "/portal/report-pdf.html"), "<a href=\"(/reportViewer/\\d+)\"");
		browser.get(url);
		assertEquals("application/pdf", browser.contentType());
		// ISO-8859-1 maps each byte to one char, so PDF markers can be matched as text without
		// decoding errors.
		String pdf = new String(browser.bytes(), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.startsWith("%PDF-1.4"));
		assertTrue(pdf.contains("(Umsatz der Region Nord, Filiale HH) Tj"));
		assertTrue(pdf.endsWith("%%EOF\n"));

		// An id under which no report was stored also answers with 500.
		browser.get("/reportViewer/999");
		assertEquals(500, browser.status());
	}
}
