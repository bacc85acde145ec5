/*
 * Requests the banner page 30 times and checks that each render shows exactly one of the three
 * known banners, and that more than one distinct banner appears over all renders.
 */
package com.belbelio.portlet.banner;

import static org.junit.Assert.assertTrue;

import com.belbelio.portlet.Browser;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class BannerPortletTest {
	@Test
	public void showsOneBannerOfTheNestedContentAtRandom() {
		Browser browser = new Browser();
		Set seen = new HashSet();
		for (int i = 0; i < 30; i++) {
			String page = browser.get("/portal/banner.html");
			int shown = 0;
			String[] banners = { "Sommerfest", "die Galerie", "Fernbedienung" };
			for (int j = 0; j < banners.length; j++) {
				if (page.contains(banners[j])) {
					shown++;
					seen.add(banners[j]);
				}
			}
			assertTrue(shown == 1);
		}
		// This fails only if the random choice picked the same banner thirty times.
		assertTrue(seen.size() > 1);
	}
}
