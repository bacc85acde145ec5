/*
 * Walks the gallery: the overview shows thumbnails, an idx link opens the full image, Weiter moves
 * to the next index, and the _p=a link returns an overview equal to the first one.
 */
package com.belbelio.portlet.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;

import org.junit.Test;

public class GalleryPortletTest {
	@Test
	public void overviewOpensAnImageAndALinkWithoutIndexReturns() {
		Browser browser = new Browser();
		String overview = browser.get("/portal/gallery.html");
		assertTrue(overview.contains("<img src=\"gallery/thumbs/sea.svg\" alt=\"Am Meer\"/>"));
		assertTrue(overview.contains("gallery/thumbs/sun.svg"));

		String image = browser.get(Browser.find(overview, "href=\"([^\"]*idx=1)\""));
		assertTrue(image.contains("<img src=\"gallery/hill.svg\""));
		assertFalse(image.contains("thumbs/"));

		// From idx=1, the Weiter link points at idx=2.
		String next = browser.get(Browser.find(image, "href=\"([^\"]*idx=2)\">Weiter"));
		assertTrue(next.contains("<img src=\"gallery/sun.svg\""));

		String back = browser.get(Browser.find(next, "href=\"([^\"]*_p=a)\">"));
		// Comparing the whole page shows that returning to the overview keeps no state from the
		// image views.
		assertEquals(overview, back);
	}
}
