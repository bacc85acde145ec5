/*
 * Runs the configured query and copies every row into lists of strings with lowercase column
 * names, for display only, with no write path. createReadOnlyResult creates an instance inside
 * Spring's extractor and calls populate on it while the ResultSet is open. populate replaces both
 * lists on each call, so a second call does not append to earlier data.
 */
package com.belbelio.portlet.sql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.portlet.PortletException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.support.SQLStateSQLExceptionTranslator;

public class ReadOnlyResult {
	private List _rows = null;
	private List _headers = null;
	private static Logger _log = Logger.getLogger(ReadOnlyResult.class);

	/** NOT thread-safe! */
	public void populate(ResultSet rs) throws SQLException {
		_log.debug("start: parsing result set:");
		// Fresh lists are created here, so earlier rows and headers are discarded.
		_rows = new ArrayList();
		_headers = new ArrayList();

		ResultSetMetaData metaData = rs.getMetaData();
		int numCols = metaData.getColumnCount();

		// get headers, unified to lowercase
		for (int i = 0; i < numCols; i++) {
			// Header names are lowercased in the same way as in MutableResult.
			_headers.add(metaData.getColumnName(i + 1).toLowerCase());

		}

		while (rs.next()) {
			List row = new ArrayList(numCols);
			for (int i = 0; i < numCols; i++) {
				// getString yields null for SQL NULL values.
				String field = rs.getString(i + 1);
				row.add(field);
			}
			_rows.add(row);
		}
		_log.debug("done: parsing result set:");

	}

	public List getHeaders() {
		return _headers;
	}

	public void setHeaders(List headers) {
		_headers = headers;
	}

	public List getRows() {
		return _rows;
	}

	public void setRows(List rows) {
		_rows = rows;
	}

	/**
	 * Both counts need populate or the setters to have run first, since the lists start as null.
	 */
	public int getNumberOfRows() {
		return _rows.size();
	}

	public int getNumberOfColumns() {
		return _headers.size();
	}

	public List getRow(int index) {
		return (List) _rows.get(index);
	}

	public String toString() {
		return "ReadOnlyResult: \n" + " headers=" + getHeaders() + "\n"
				+ " rows=" + getRows();
	}

	/**
	 * The query runs once, and SQL errors are translated by SQL state into Spring
	 * DataAccessExceptions.
	 */
	public static ReadOnlyResult createReadOnlyResult(final SqlConfig config)
			throws PortletException {
		_log.debug("start: createReadOnlyResult from config: " + config);
		ReadOnlyResult res = null;

		DataSource ds = config.getDataSource();

		JdbcTemplate template = new JdbcTemplate();
		template.setExceptionTranslator(new SQLStateSQLExceptionTranslator());
		template.setDataSource(ds);

		_log.debug("created JdbcTemplate");

		res = (ReadOnlyResult) template.query(config.getQueryString(),
				new ResultSetExtractor() {
					public Object extractData(ResultSet rs) throws SQLException,
							DataAccessException {
						_log.debug("start: extractor");
						ReadOnlyResult ror = new ReadOnlyResult();
						ror.populate(rs);
						return ror;
					}

				});

		_log.debug("done: createReadOnlyResult");
		return res;
	}

}
