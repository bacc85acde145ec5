/*
 * Tests the two vote stores and the counting helper. DataSourceVotingStorage runs against the
 * webapp's data source, PreferencesVoteStorage against java.util.prefs, and AnalysisTool does
 * arithmetic on count lists. A count list is indexed by answer number and holds null where an
 * answer has no entry.
 */
package com.belbelio.portlet.voting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.FileSystemResource;

public class VoteStorageTest {
	/** The webapp's H2 data source, from its bean definition. */
	public static DataSource dataSource() {
		// The path is relative, so tests must run from the project root; each call builds a new
		// bean factory.
		return (DataSource) new XmlBeanFactory(new FileSystemResource("src/main/webapp/WEB-INF/applicationContext.xml"))
				.getBean("dataSource");
	}

	@Test
	public void dataSourceStorageCountsPerAnswerAndRefusesASecondVoteOfALogin() throws Exception {
		VoteStorage storage = new DataSourceVotingStorage(dataSource(), null);
		// The nanoTime suffix keeps votes from earlier runs in the same database out of this
		// voting.
		String voting = "db-" + System.nanoTime();
		storage.vote(voting, "anna", 2);
		storage.vote(voting, "bert", 2);
		storage.vote(voting, "carl", 0);
		// votes without a login are counted unchecked
		storage.vote(voting, null, 1);
		storage.vote(voting, null, 1);
		assertTrue(storage.hasVoted(voting, "anna"));
		assertFalse(storage.hasVoted(voting, "dora"));
		assertFalse(storage.hasVoted("other-" + voting, "anna"));
		// anna has voted already, so this vote must throw and name her. It is not counted: answer
		// 0 stays at carl's one vote.
		try {
			storage.vote(voting, "anna", 0);
			fail();
		} catch (IllegalStateException refused) {
			assertTrue(refused.getMessage().contains("anna"));
		}
		// Index 0 holds carl's vote, index 1 the two votes without a login, and index 2 the votes
		// of anna and bert.
		assertEquals(Arrays.asList(new Long(1), new Long(2), new Long(2)), storage.getCountedVotes(voting));
		assertTrue(storage.getCountedVotes("other-" + voting).isEmpty());
	}

	@Test
	public void preferencesStorageCountsPerAnswerWithGapsAndKeepsNoLogins() throws Exception {
		PreferencesVoteStorage storage = new PreferencesVoteStorage();
		String voting = "prefs-" + System.nanoTime();
		try {
			storage.vote(voting, "anna", 3);
			storage.vote(voting, "anna", 3);
			storage.vote(voting, "bert", 1);
			assertFalse(storage.hasVoted(voting, "anna"));
			// No login is checked, so anna's repeat counts: answer 3 has two votes and answer 1
			// has bert's one. Answers 0 and 2 have no entry at all.
			assertEquals(Arrays.asList(null, new Long(1), null, new Long(2)), storage.getCountedVotes(voting));
		} finally {
			// Removing the voting's node leaves nothing behind in the user preferences, even when
			// an assertion fails.
			storage.getVotingPreferences(voting).removeNode();
		}
	}

	@Test
	public void analysisToolTreatsMissingCountsAsZero() {
		AnalysisTool tool = new AnalysisTool();
		List counts = Arrays.asList(new Long(3), null, new Long(9));
		assertEquals(0, tool.getAbsolute(null, 0));
		assertEquals(0, tool.getAbsolute(counts, 1));
		// Index 3 is past the end of the three-element list and also gives 0.
		assertEquals(0, tool.getAbsolute(counts, 3));
		assertEquals(9, tool.getAbsolute(counts, 2));
		// 3 + 9; the null entry adds nothing.
		assertEquals(12, tool.getAll(counts));
		// Percent of the total: 3 of 12 is 25.0.
		assertEquals(25.0, tool.getRelative(counts, 0), 0.0001);
		assertEquals(0.0, tool.getRelative(counts, 1), 0.0001);
		// 1 of 3 is 33.3 and 2 of 3 is 66.7, so the int result is rounded, not cut off.
		assertEquals(33, tool.getRelativeAsInt(Arrays.asList(new Long(1), new Long(2)), 0));
		assertEquals(67, tool.getRelativeAsInt(Arrays.asList(new Long(1), new Long(2)), 1));
		// weighted mean of the answer indexes, rounded: (0*1 + 1*0 + 2*3) / 4 = 1.5
		assertEquals(2, tool.getAverage(Arrays.asList(new Long(1), new Long(0), new Long(3))));
		// -1 where nothing can be averaged: an empty list, only zero counts, or null.
		assertEquals(-1, tool.getAverage(Arrays.asList(new Long[0])));
		assertEquals(-1, tool.getAverage(Arrays.asList(new Long(0), new Long(0))));
		assertEquals(-1, tool.getAverage(null));
	}
}
