/*
 * Checks that DatabaseAction commits when its execute succeeds and rolls back when it throws
 * ActionFailedException. StoreComment inserts a row and then either returns a result or fails. The
 * test runs it twice through the flow against the VoteStorageTest data source and reads back which
 * row stayed.
 */
package com.belbelio.portlet.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belbelio.libs.web.form.Form;
import com.belbelio.libs.web.form.TextField;
import com.belbelio.portlet.voting.VoteStorageTest;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Map;

import javax.portlet.ActionRequest;
import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;

public class DatabaseActionTest {
	/** Stores the flow's field "comment" under the document of its "documentId" parameter; "fail…" fails after the insert. */
	public static class StoreComment extends DatabaseAction {
		public StoreComment(Map<String, String> params) {
			super(params);
		}

		/**
		 * The insert happens before the failure check, so the failing case also writes a row,
		 * which must then be rolled back.
		 */
		protected Result execute(Flow flow, ActionRequest request, JdbcOperations jdbc)
				throws ActionFailedException, FlowException {
			String text = getFieldValue(flow.getFieldMap(), "comment", null);
			jdbc.update("INSERT INTO COMMENTS (ID, USERLOGIN, COMMENT, COMMENTDATE) VALUES (?,?,?,?)",
					new Object[] { getParameter("documentId"), "flow", text, new Timestamp(System.currentTimeMillis()) });
			if (text.startsWith("fail")) {
				throw new ActionFailedException("errorStore");
			}
			return new Result("resultStored");
		}
	}

	@Test
	public void commitsOnSuccessAndRollsBackWhenTheActionFails() throws Exception {
		DataSource dataSource = VoteStorageTest.dataSource();
		// A document id unique to this run keeps rows from earlier runs out of the final query.
		String document = "/flow-" + System.nanoTime();
		TextField comment = new TextField("comment", true);
		Flow flow = new Flow();
		flow.addForm(new Form(Collections.singletonList(comment)));
		StoreComment action = new StoreComment(Collections.singletonMap("documentId", document));
		flow.setAction(action);
		action.setDataSource(dataSource);

		comment.setValue("kept");
		// The request is passed as null because StoreComment never reads it.
		assertEquals("resultStored", flow.getAction().execute(flow, null).getMessageKey());
		comment.setValue("failed");
		try {
			flow.getAction().execute(flow, null);
			fail();
		} catch (ActionFailedException e) {
			assertEquals("errorStore", e.getMessageKey());
		}
		// Only the "kept" row remains; the "failed" insert was undone along with the thrown
		// exception.
		assertEquals(Collections.singletonList(Collections.singletonMap("COMMENT", "kept")), new JdbcTemplate(dataSource)
				.queryForList("SELECT COMMENT FROM COMMENTS WHERE ID=?", new Object[] { document }));
	}
}
