/*
 * Loads the rows of the configured query into lists of strings through Spring's JdbcTemplate,
 * along with lowercase column names, display labels and which columns the config marks as
 * updateable. It can later write the changed values of one row back with a parameterized UPDATE
 * that is keyed by the primary key column. createMutableResult runs the query and calls populate
 * on a new instance inside the extractor. isMutableColumn, columnIndexForName, getRow and
 * updateFields all read the lists that populate sets, so populate must run first.
 */
package com.belbelio.portlet.sql;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.support.SQLStateSQLExceptionTranslator;

/**
 * NOT thread-safe!
 */
public class MutableResult {
	/**
	 * Supplies labels, updateable columns, primary key, update template and data source to
	 * populate and updateFields.
	 */
	private SqlConfig _config = null;
	/**
	 * Holds one Boolean per column, in result order, which is TRUE only for columns named in the
	 * config's updateable list; it stays null until populate runs.
	 */
	private List _columnMutability = null;
	/**
	 * Each row is a List of the column values as returned by getString, in column order.
	 */
	private List _rows = null;
	private List _columnNames = null;
	private List _columnLabels = null;
	private static Logger _log = Logger.getLogger(MutableResult.class);

	public MutableResult(SqlConfig config) {
		_config = config;
	}

	/** NOT thread-safe! */
	public void populate(ResultSet rs) throws SQLException {
		_log.debug("start: parsing result set:");

		ResultSetMetaData metaData = rs.getMetaData();
		int numCols = metaData.getColumnCount();

		// get rows
		List rows = new ArrayList();

		// get headers, unified to lowercase
		List headers = new ArrayList(numCols);
		List columnLabels = new ArrayList(numCols);

		for (int i = 0; i < numCols; i++) {
			// Names are lowercased because SqlConfig lowercases updateable and primary key names
			// and columnIndexForName lowercases its argument, so lookups match whatever case the
			// driver reports.
			String colName = metaData.getColumnName(i + 1).toLowerCase();
			headers.add(colName);
			// When no label is configured for the column, the config returns the name itself.
			columnLabels.add(_config.getLabelForColumnName(colName));

		}
		setColumnNames(headers);
		setColumnLabels(columnLabels);

		// Every row is read into memory; an empty result still sets the headers and leaves an
		// empty row list.
		while (rs.next()) {
			List row = new ArrayList(numCols);
			for (int i = 0; i < numCols; i++) {
				// getString returns null for SQL NULL, so a cell can be null.
				String field = rs.getString(i + 1);
				row.add(field);
			}
			rows.add(row);
		}

		setRows(rows);

		// and now: find out which columns can be changed
		List updateableColumns = _config.getUpdateableColumns();
		// Every column starts read-only and only configured ones are flipped; e.g. columns [id,
		// name, email] with updateable "Name, email" give [FALSE, TRUE, TRUE].
		_columnMutability = new ArrayList(numCols);
		for (int i = 0; i < numCols; i++) {
			_columnMutability.add(Boolean.FALSE);
		}
		if (null != updateableColumns && updateableColumns.size() > 0) {
			Iterator i = updateableColumns.iterator();
			while (i.hasNext()) {
				// compare for lowercase, column names in
				// getColumnNames() are unified
				String name = (String) i.next();
				int idx = getColumnNames().indexOf(name);
				// indexOf gives -1 for a configured name that the query does not return, so that
				// name is ignored.
				if (idx >= 0 && idx < numCols) {
					_columnMutability.set(idx, Boolean.TRUE);
				}
			}
		}
		_log.debug("columnMutability: " + _columnMutability);
		_log.debug("done: parsing result set:");

	}

	/**
	 * Requires populate to have run, and index must lie in 0..columns-1.
	 */
	public boolean isMutableColumn(int index) {
		return Boolean.TRUE.equals(_columnMutability.get(index));
	}

	/**
	 * The result is built inside the extractor so that populate reads the ResultSet while the
	 * template still holds it open; SQL errors arrive as Spring DataAccessExceptions translated by
	 * SQL state.
	 */
	public static MutableResult createMutableResult(final SqlConfig config)
			throws PortletException {
		_log.debug("start: createMutableResult from config: " + config);
		MutableResult res = null;

		DataSource ds = config.getDataSource();

		JdbcTemplate template = new JdbcTemplate();
		template.setExceptionTranslator(new SQLStateSQLExceptionTranslator());
		template.setDataSource(ds);

		_log.debug("created JdbcTemplate");

		res = (MutableResult) template.query(config.getQueryString(),
				new ResultSetExtractor() {
					public Object extractData(ResultSet rs) throws SQLException,
							DataAccessException {
						_log.debug("start: extractor");
						MutableResult mr = new MutableResult(config);
						mr.populate(rs);
						return mr;
					}

				});

		_log.debug("done: createMutableResult");
		return res;
	}

	/**
	 * Replaces the two markers in the config template; e.g. "UPDATE t SET __updatefieldsFragment__
	 * WHERE __primarykeyFragment__" with changes {name=Bob}, key id and loaded key value 7 becomes
	 * "UPDATE t SET name=? WHERE id=?" bound to [Bob, 7].
	 */
	public void updateFields(int rowIdx, Map changedFields)
			throws PortletException {
		_log.debug("will update row: " + rowIdx + "; changedFields: "
				+ changedFields);

		// getUpdateString returns e.g.:
		// "UPDATE mytable SET __updatefieldsFragment__ WHERE
		// __primarykeyFragment__;"

		List row = getRow(rowIdx);

		String primaryKeyName = _config.getPrimaryKey();
		String updateString = _config.getUpdateString();

		// The key column must be one of the query's columns; otherwise the index is -1 and row.get
		// fails.
		int primaryKeyIdx = columnIndexForName(primaryKeyName);
		// The key value comes from the rows as loaded, not from changedFields.
		String primaryKeyValue = (String) row.get(primaryKeyIdx);

		StringBuffer updateFragment = new StringBuffer();
		// bound values, in the order of their placeholders
		List args = new ArrayList();

		boolean isFirst = true;
		// Each value is added to args in the same step that writes its placeholder, so the map's
		// iteration order cannot put names and values out of step.
		for (Iterator i = changedFields.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			String name = (String) entry.getKey();
			String value = (String) entry.getValue();
			if (!isFirst) {
				updateFragment.append(",");
			}
			// add changed field name=?
			updateFragment.append(name).append("=?");
			args.add(value);
			isFirst = false;
		}

		String primaryKeyFragment = new StringBuffer().append(primaryKeyName)
				.append("=?").toString();
		// The key value is bound last because its placeholder follows all SET placeholders.
		args.add(primaryKeyValue);

		// replaceFirst takes the marker as a regex; the markers hold no metacharacters, so they
		// match literally, and only the first occurrence is replaced.
		updateString = updateString.replaceFirst("__updatefieldsFragment__",
				updateFragment.toString());
		updateString = updateString.replaceFirst("__primarykeyFragment__",
				primaryKeyFragment);

		DataSource ds = _config.getDataSource();

		JdbcTemplate template = new JdbcTemplate();
		template.setExceptionTranslator(new SQLStateSQLExceptionTranslator());
		template.setDataSource(ds);

		_log.debug("created JdbcTemplate, will update using update string: "
				+ updateString);

		int res = template.update(updateString, args.toArray());

		// A count other than one is only logged and raises no exception.
		if (res != 1) {
			_log.debug("result was not 1");
		}

	}

	/**
	 * Lowercases the name to match the stored column names; returns -1 when it is absent.
	 */
	public int columnIndexForName(String name) {
		return getColumnNames().indexOf(name.toLowerCase());
	}

	public List getRow(int index) {
		return (List) _rows.get(index);
	}

	public int getNumberOfRows() {
		return getRows().size();
	}

	public int getNumberOfColumns() {
		return getColumnNames().size();
	}

	public List getColumnLabels() {
		return _columnLabels;
	}

	private void setColumnLabels(List columnLabels) {
		_columnLabels = columnLabels;
	}

	public List getColumnNames() {
		return _columnNames;
	}

	private void setColumnNames(List columnNames) {
		_columnNames = columnNames;
	}

	public List getRows() {
		return _rows;
	}

	public void setRows(List rows) {
		_rows = rows;
	}

	public String toString() {
		return "MutableResult: \n" + " column names: " + getColumnNames()
				+ "\n" + " column labels=" + getColumnLabels() + "\n" + " rows="
				+ getRows() + "\n" + " columnMutability="
				+ _columnMutability;
	}

}
