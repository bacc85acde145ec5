/*
 * Runs a subclass's database work inside one transaction per call. setDataSource builds a
 * transaction manager over the given DataSource. execute opens a transaction and hands the
 * subclass a fresh JdbcTemplate on that same source, then commits on success or rolls back when
 * anything is thrown. setDataSource must be called before execute, or the transaction manager is
 * still null.
 */
package com.belbelio.portlet.flow;

import java.util.Map;

import javax.portlet.ActionRequest;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.support.SQLStateSQLExceptionTranslator;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public abstract class DatabaseAction extends AbstractAction implements DataSourceAware {
    private static final Logger _log = Logger.getLogger(DatabaseAction.class);
    
    private DataSource _dataSource;

    private PlatformTransactionManager _transactionManager;
    
    protected DatabaseAction(Map<String, String> params) {
        super(params);
    }
    
    public void setDataSource(DataSource dataSource) {
        _dataSource = dataSource;
        // The manager is rebuilt with each new DataSource, so the transaction and the JdbcTemplate
        // always share one source.
        _transactionManager = new DataSourceTransactionManager(_dataSource);
    }
    
    public Result execute(Flow flow, ActionRequest request) throws ActionFailedException, FlowException {
        // A default definition joins an existing transaction or starts a new one.
        TransactionStatus status = _transactionManager.getTransaction(new DefaultTransactionDefinition());
        try {
            return execute(flow, request, createJdbcTemplate());
        } catch (Exception e) {
            _log.error("Action failed: " + e.getMessage());
            // Marking the status here makes the finally block roll back instead of commit.
            status.setRollbackOnly();
            if (e instanceof ActionFailedException) {
                throw (ActionFailedException) e;
            } else if (e instanceof FlowException) {
                throw (FlowException) e;
            } else {
                // The abstract execute declares only the two checked types above, so any other
                // exception reaching here is unchecked and this cast holds.
                throw (RuntimeException) e;
            }
        } finally {
            if (status.isRollbackOnly()) {
                _log.debug("Database rollback");
                _transactionManager.rollback(status);
            } else {
                _log.debug("Database commit");
                _transactionManager.commit(status);
            }
        }
    }
    
    protected abstract Result execute(Flow flow, ActionRequest request, JdbcOperations jdbcOperations)
        throws ActionFailedException, FlowException;
    
    protected JdbcOperations createJdbcTemplate() {
        JdbcTemplate result = new JdbcTemplate();
        result.setDataSource(_dataSource);
        // Translates SQLExceptions by their SQL state code rather than by vendor error codes.
        result.setExceptionTranslator(new SQLStateSQLExceptionTranslator());
        return result;
    }
    
}
