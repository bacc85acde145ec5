/*
 * Stores votes in two SQL tables through Spring JDBC: votes holds one counter row per voting and
 * answer, and voted records which login has voted in which voting. The public vote method wraps
 * the counting step in a transaction, hasVoted queries voted, and getCountedVotes reads the votes
 * table back into a list indexed by answer id.
 */
package com.belbelio.portlet.voting;

import com.belbelio.pm.StorageException;
import com.belbelio.pm.util.DataSourceUtil;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.portlet.PortletContext;
import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class DataSourceVotingStorage implements VoteStorage {

    private final Log _log = LogFactory.getLog(getClass());
    private final DataSource _dataSource;
    private final DataSourceTransactionManager _transactionManager;

    public DataSourceVotingStorage(DataSource dataSource, PortletContext context) {
        _dataSource = dataSource;
        _transactionManager = new DataSourceTransactionManager(_dataSource);
    }

    public void vote(final String votingId, final String login, final int answer)
            throws IOException {
        // Any failure in the counting step marks the transaction rollback-only, so the finally
        // block rolls back instead of committing. Runtime exceptions are rethrown as they are, and
        // checked ones are wrapped in StorageException.
        TransactionStatus status = _transactionManager.getTransaction(
                new DefaultTransactionDefinition());
        try {
            JdbcOperations template = DataSourceUtil.createJdbcTemplate(_dataSource);
            try {
                vote(template, login, votingId, new Integer(answer));
            } catch (Exception e) {
                _log.error("Vote failed: " + votingId + " " + login + "=" + answer, e);
                status.setRollbackOnly();
                if (e instanceof RuntimeException)
                    throw (RuntimeException) e;
                throw new StorageException("Cannot store voting", e);
            }
        } finally {
            if (status.isRollbackOnly())
                _transactionManager.rollback(status);
            else
                _transactionManager.commit(status);
        }
    }

    /**
     * Records the login first, then counts the answer. A null login is an anonymous vote and
     * leaves no voted row, so it can repeat. A DataIntegrityViolationException on that insert is
     * reported as an IllegalStateException for a repeated vote, and the counter is not touched.
     */
    protected void vote(JdbcOperations template, String login, final String votingId,
            final Integer answer) {
        if (login != null) {
            _log.debug("Voted " + votingId + " " + login);
            try {
                template.update("INSERT INTO voted (voting,login,voted_at) VALUES (?,?,?)",
                                new Object[] {votingId, login, new Date()});
            } catch (DataIntegrityViolationException alreadyVoted) {
                throw new IllegalStateException("User has already voted: " + login);
            }
        }
        _log.debug("Voting " + votingId + " " + login + "=" + answer);
        // Upsert: the first vote for an answer updates zero rows, so a new row starts at
        // counted=1, and later votes increment that row.
        if (template.update("UPDATE votes SET counted=counted+1 WHERE voting=? AND answer=?",
                            new Object[] {votingId, answer}) == 0)
            template.update("INSERT INTO votes (voting,answer,counted) VALUES (?,?,1)",
                    new Object[] {votingId, answer});
    }

    public boolean hasVoted(final String votingId, final String login)
            throws IOException {
        JdbcOperations template = DataSourceUtil.createJdbcTemplate(_dataSource);
        // True once any voted row exists for this voting and login.
        int count = template.queryForInt(
                "SELECT COUNT(*) FROM voted WHERE voting=? AND login=?",
                new Object[] {votingId, login});
        _log.debug("Voted " + votingId + ": " + login + "?" + (count > 0));
        return count > 0;
    }

    public List<Number> getCountedVotes(final String votingId)
            throws IOException {
        JdbcOperations template = DataSourceUtil.createJdbcTemplate(_dataSource);
        try {
            ResultSetExtractor resultSetExtractor = new ResultSetExtractor() {

                public List<Number> extractData(ResultSet rows) throws SQLException,
                                                                       DataAccessException {
                    Vector<Number> result = new Vector<Number>();
                    // Rows come in any order, so the list is grown with setSize to the highest
                    // answer seen, and answers with no row stay null. Rows (2,5) then (0,3) give
                    // [3, null, 5].
                    while (rows.next()) {
                        int answer = rows.getInt(1);
                        result.setSize(Math.max(answer + 1, result.size()));
                        result.set(answer, new Long(rows.getLong(2)));
                    }
                    return result;
                }
            };
            List<Number> votes = (List<Number>) template.query(
                    "SELECT answer,counted FROM votes WHERE voting=?",
                    new Object[] {votingId}, resultSetExtractor);
            _log.debug("Counted votes " + votingId + ": " + votes);
            return votes;
        } catch (DataAccessException e) {
            throw new StorageException("Cannot read votes", e);
        }
    }
}
