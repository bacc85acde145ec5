/*
 * Renders escape.html and checks that the view shows the same text HTML-escaped with entities and
 * URL-encoded as UTF-8, with spaces turned into plus signs.
 */
package com.belbelio.portlet.example;

import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;

import org.junit.Test;

public class EscapeToolPortletTest {
	@Test
	public void rendersTheViewWithTheEscapeTool() {
		String page = new Browser().get("/portal/escape.html");
		assertTrue(page.contains("<dd>&lt;M&uuml;ller &amp; S&ouml;hne&gt; sagen &quot;Hallo&quot;</dd>"));
		assertTrue(page.contains("<dd>%3CM%C3%BCller+%26+S%C3%B6hne%3E+sagen+%22Hallo%22</dd>"));
	}
}
