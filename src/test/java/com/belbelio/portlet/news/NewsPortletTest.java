/*
 * Tests the news portlet's view and edit modes by scraping feed names from the view's select
 * (OPTION) and the edit list's radio buttons (RADIO) with all(). The helpers chain: editMode
 * follows the Bearbeiten link, press posts a button with a feed number, and addFeed and deleteFeed
 * step through the form and confirmation pages. Several tests change the stored feed list, which
 * other sessions see, and put the two default feeds back at the end.
 */
package com.belbelio.portlet.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/** The news portlet of news.html (window news.main); tests that change its feeds restore the two of portlet.xml. */
public class NewsPortletTest {
	private static final String PAGE = "/portal/news.html";
	/**
	 * Feed names from the view's select; the numeric value is ignored, giving for example
	 * Portal-News,Projekt-Blog.
	 */
	private static final String OPTION = "<option value=\"\\d+\"[^>]*>([^<]*)</option>";
	/**
	 * Feed names from the edit list: the text between each radio button and its small URL.
	 */
	private static final String RADIO = "name=\"feedIndex\" value=\"\\d+\"[^>]*/> ([^<]*) <small>";

	private static String action(String page) {
		return Browser.find(page, "<form method=\"post\" action=\"([^\"]*)\"");
	}

	/** The groups 1 of all matches, joined by commas. */
	private static String all(String page, String regex) {
		StringBuffer sb = new StringBuffer();
		for (Matcher m = Pattern.compile(regex).matcher(page); m.find();) {
			// The comma goes only between matches; no match gives the empty string.
			sb.append(sb.length() == 0 ? "" : ",").append(m.group(1));
		}
		return sb.toString();
	}

	/** Follows the edit button of the view. */
	private static String editMode(Browser b) {
		return b.get(Browser.find(b.get(PAGE), "<a class=\"button\" href=\"([^\"]*)\">Bearbeiten</a>"));
	}

	/** Presses a button of the edit mode's feed list with feed number {@code feed} chosen. */
	private static String press(Browser b, String page, String button, int feed) {
		// Feed numbers are one-based in these tests: 1 is the first listed feed, and 3 is the one
		// added after the two defaults.
		return b.post(action(page), "feedIndex", String.valueOf(feed), button, "x");
	}

	private static String addFeed(Browser b, String page, String name, String url) {
		// Neu opens the feed form, and OK stores the feed and returns to the edit list.
		page = b.post(action(page), "buttonNew", "Neu");
		return b.post(action(page), "name", name, "url", url, "buttonOk", "OK");
	}

	private static String deleteFeed(Browser b, String page, int feed) {
		// Delete asks first, so OK is posted to the confirmation form.
		return b.post(action(press(b, page, "buttonDelete", feed)), "buttonOk", "OK");
	}

	@Test
	public void showsTheFeedsOfDocumentsWithinTheLimits() {
		Browser b = new Browser();
		String page = b.get(PAGE);
		assertEquals("Portal-News,Projekt-Blog", all(page, OPTION));
		assertTrue(page.contains(">Portal-News</a></h2>"));
		assertTrue(page.contains("Neuigkeiten rund um das Portal"));
		// maxItems 5 of the six items; the long description is clipped at maxItemLength 100, without the cut word
		assertEquals(5, all(page, "<li class=\"(unread)\">").split(",").length);
		assertFalse(page.contains("Wartung am Wochenende"));
		assertTrue(page.contains("kann sie ...</span>"));
		// viewForm switches the shown feed, and feedIndex 2 selects the second one, Projekt-Blog.
		page = b.post(action(page), "viewForm", "true", "feedIndex", "2");
		assertTrue(page.contains(">Projekt-Blog</a></h2>"));
		assertTrue(page.contains("Aus der Entwicklung der Portlets"));
		assertEquals("Nachrichten aus Feeds,Fernbedienung", all(page, "<li class=\"unread\"><a [^>]*>([^<]*)</a>"));
	}

	@Test
	public void readsAFeedOverHttpAndMarksItsItemsRead() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Serves a two-item RSS 2.0 feed on loopback, so the portlet fetches it over real HTTP.
		server.createContext("/feed.xml", exchange -> {
			byte[] rss = ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Lokaler Feed</title>"
					+ "<link>http://example.org/</link><description>vom Testserver</description>"
					+ "<item><title>Eins</title><link>http://example.org/1</link></item>"
					+ "<item><title>Zwei</title><link>http://example.org/2</link></item></channel></rss>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, rss.length);
			exchange.getResponseBody().write(rss);
			exchange.close();
		});
		server.start();
		Browser b = new Browser();
		try {
			String page = addFeed(b, editMode(b), "Lokal", "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml");
			// OK leaves edit mode, and the view then shows the feed just added.
			page = b.post(action(page), "buttonOk", "OK");
			assertTrue(page.contains(">Lokaler Feed</a></h2>"));
			assertTrue(page.contains("vom Testserver"));
			// Follows the first item's data-read URL, which marks Eins as read.
			page = b.get(Browser.find(page, "data-read=\"([^\"]*)\""));
			assertEquals("Eins", all(page, "<li class=\"read\"><a [^>]*>([^<]*)</a>"));
			assertEquals("Zwei", all(page, "<li class=\"unread\"><a [^>]*>([^<]*)</a>"));
			// the read ids are kept in the preferences: a new session sees them
			Browser other = new Browser();
			page = other.post(action(other.get(PAGE)), "viewForm", "true", "feedIndex", "3");
			assertEquals("Eins", all(page, "<li class=\"read\"><a [^>]*>([^<]*)</a>"));
		} finally {
			// The finally block stops the server and removes feed 3 even when an assertion failed,
			// leaving the two defaults.
			server.stop(0);
			deleteFeed(b, editMode(b), 3);
		}
	}

	@Test
	public void aProxyWrittenHostColonPortCarriesTheRequests() throws Exception {
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			byte[] uri = exchange.getRequestURI().toString().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, uri.length);
			exchange.getResponseBody().write(uri);
			exchange.close();
		});
		proxy.start();
		// the fetchers share one client, made with the proxy of the first fetcher that asks for it
		Field client = DocumentFetcher.class.getDeclaredField("_httpClient");
		client.setAccessible(true);
		// The shared client is cleared so that this fetcher builds a new one with its proxy;
		// finally puts the old client back for the other tests.
		Object shared = client.get(null);
		client.set(null, null);
		try {
			DocumentFetcher fetcher = new DocumentFetcher("127.0.0.1:" + proxy.getAddress().getPort());
			// The proxy answers with the request URI it got, so the body equals the absolute URL
			// requested through it.
			assertEquals("http://feeds.invalid/news.xml", IOUtils.toString(fetcher.getInputStream("http://feeds.invalid/news.xml"), "UTF-8"));
		} finally {
			client.set(null, shared);
			proxy.stop(0);
		}
	}

	@Test
	public void editButtonsChangeTheStoredFeedList() {
		Browser b = new Browser();
		String page = addFeed(b, editMode(b), "Dritter", "/news/rss.xml");
		assertEquals("Portal-News,Projekt-Blog,Dritter", all(page, RADIO));
		// Edit on feed 3 opens its form prefilled with the name Dritter.
		page = press(b, page, "buttonEdit", 3);
		assertTrue(page.contains("value=\"Dritter\""));
		page = b.post(action(page), "name", "Atom", "url", "/news/atom.xml", "buttonOk", "OK");
		assertTrue(page.contains("Atom <small>/news/atom.xml</small>"));
		// Up on feed 3 swaps it with feed 2.
		page = press(b, page, "buttonUp", 3);
		assertEquals("Portal-News,Atom,Projekt-Blog", all(page, RADIO));
		// Down on feed 1 swaps it with feed 2.
		page = press(b, page, "buttonDown", 1);
		assertEquals("Atom,Portal-News,Projekt-Blog", all(page, RADIO));
		Browser other = new Browser();
		// A new session sees the new order, so the list is stored beyond the editing session.
		assertEquals("Atom,Portal-News,Projekt-Blog", all(other.get(PAGE), OPTION));
		// delete asks first; cancel keeps the feed
		page = press(b, page, "buttonDelete", 1);
		assertTrue(page.contains("Soll der Feed &quot;Atom&quot;"));
		page = b.post(action(page), "buttonCancel", "Abbrechen");
		assertEquals("Atom,Portal-News,Projekt-Blog", all(page, RADIO));
		page = deleteFeed(b, page, 1);
		assertEquals("Portal-News,Projekt-Blog", all(page, RADIO));
		page = b.post(action(page), "buttonOk", "OK");
		assertTrue(page.contains(">Portal-News</a></h2>"));
		assertTrue(page.contains(">Bearbeiten</a>"));
	}

	@Test
	public void reportsAnInvalidFeedAndAnEmptyList() {
		Browser b = new Browser();
		String page = addFeed(b, editMode(b), "Fehlt", "/news/missing.xml");
		page = b.post(action(page), "buttonOk", "OK");
		// An unreadable feed shows an error in place of the channel heading.
		assertTrue(page.contains("class=\"error errorInvalidFeed\">Der Feed &quot;Fehlt&quot;"));
		assertFalse(page.contains("<h2"));
		// Deletes the third feed and then the first one twice, emptying the list of three.
		page = deleteFeed(b, deleteFeed(b, deleteFeed(b, editMode(b), 3), 1), 1);
		page = b.post(action(page), "buttonOk", "OK");
		assertTrue(page.contains("class=\"error errorNoFeeds\""));
		assertFalse(page.contains("<select"));
		// Restores the two default feeds for the other tests.
		addFeed(b, addFeed(b, editMode(b), "Portal-News", "/news/rss.xml"), "Projekt-Blog", "/news/atom.xml");
	}
}
