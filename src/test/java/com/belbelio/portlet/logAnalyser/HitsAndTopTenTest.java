/*
 * Checks the hit count and the top-ten list against the stub file stubs/hits.properties, and that
 * an edited file is read again on the next render. The second test rewrites one entry and restores
 * the original text in a finally block, so later tests see the stub counts again.
 */
package com.belbelio.portlet.logAnalyser;

import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class HitsAndTopTenTest {
	@Test
	public void showsTheHitsOfThePageAndTheTopTenOfItsSubtree() {
		String page = new Browser().get("/portal/hits/");
		assertTrue(page.contains("wurde 42 mal"));
		assertTrue(page.contains("<ol class=\"topten\">\n  <li><a href=\"/portal/hits/\">Zugriffe</a> (42)</li>\n  <li><a href=\"/portal/hits/archive.html\">Archiv</a> (7)</li>\n</ol>"));
		assertTrue(new Browser().get("/portal/hits/archive.html").contains("wurde 7 mal"));
	}

	@Test
	public void aChangedHitsFileIsSeenOnTheNextRender() throws Exception {
		File file = new File("stubs/hits.properties");
		// The file is read and written as ISO-8859-1, the encoding of properties files, so the
		// restore writes back the same text.
		String original = FileUtils.readFileToString(file, "ISO-8859-1");
		Browser browser = new Browser();
		assertTrue(browser.get("/portal/hits/").contains("<li><a href=\"/portal/\">Start</a> (120)</li>"));
		try {
			// Raising archive from 7 to 700 moves it above Start (120) to the top of the list.
			FileUtils.writeStringToFile(file, original.replace("/hits/archive.html=7", "/hits/archive.html=700"), "ISO-8859-1");
			String page = browser.get("/portal/hits/");
			assertTrue(page.contains("<ol class=\"topten\">\n  <li><a href=\"/portal/hits/archive.html\">Archiv</a> (700)</li>"));
			assertTrue(page.contains("<li><a href=\"/portal/hits/archive.html\">Archiv</a> (700)</li>\n  <li><a href=\"/portal/\">Start</a> (120)</li>"));
		} finally {
			FileUtils.writeStringToFile(file, original, "ISO-8859-1");
		}
	}
}
