/*
 * Turns a MutableResult into a grid of form fields, one per cell: a ChangeAwareTextField for each
 * updateable column and a LabelField for every other one. The fields are kept both in a flat list
 * for the Form base class and in per-row lists for rendering. update walks the grid and collects
 * each row's changed cells into a map of column name to new value. It passes that map to
 * MutableResult.updateFields, giving one UPDATE per changed row.
 */
package com.belbelio.portlet.sql;

import com.belbelio.libs.web.form.AbstractValueField;
import com.belbelio.libs.web.form.Form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.portlet.PortletException;

import org.apache.log4j.Logger;

public class SqlForm extends Form {
	private static Logger _log = Logger.getLogger(SqlForm.class);
	private List _formRows = null;
	private MutableResult _mutableResult = null;

	public SqlForm(List fields, List rows) {
		super(fields);
		_formRows = rows;
	}

	public List getRows() {
		return _formRows;
	}

	public List getColumnLabels() {
		return getResult().getColumnLabels();

	}

	/**
	 * Field names encode row and column, e.g. row 2, column 5 gives "2__5__sqlfield", so every
	 * cell's name is unique.
	 */
	public static SqlForm createForm(MutableResult res) {
		SqlForm form = null;
		_log.debug("start createForm");
		int numCols = res.getNumberOfColumns();
		int numRows = res.getNumberOfRows();
		List formRows = new ArrayList(numRows);
		List fields = new ArrayList(numRows * numCols);
		for (int i = 0; i < numRows; i++) {
			List sqlRow = (List) res.getRows().get(i);
			List formRow = new ArrayList(numCols);
			_log.debug("current row: " + i);
			for (int j = 0; j < numCols; j++) {
				boolean isMutable = res.isMutableColumn(j);
				String value = (String) sqlRow.get(j);
				Object field = null;
				String name = i + "__" + j + "__sqlfield";
				_log.debug("current col: " + j + "; isMutable: " + isMutable);
				if (isMutable) {
					// The loaded value is stored as the field's initial value, the basis that
					// hasBeenChanged later checks against.
					field = new ChangeAwareTextField(name,false);
					((ChangeAwareTextField)field).setInitialValue(value);
				} else {
					field = new LabelField(name);
					((AbstractValueField)field).setValue(value);
				}
				formRow.add(field);
				fields.add(field);
			}
			formRows.add(formRow);
		}
		form = new SqlForm(fields, formRows);
		form.setResult(res);
		_log.debug("done createForm");
		return form;
	}

	/**
	 * NOT thread-safe!
	 */
	public void update() throws PortletException {
		_log.debug("updating");
		// changedRows is collected only for the log message at the end.
		List changedRows = new ArrayList();

		int numRows = getRows().size();
		for (int i = 0; i < numRows; i++) {
			Map changedFields = null;
			List row = (List) getRows().get(i);
			int numCols = row.size();
			for (int j = 0; j < numCols; j++) {
				_log.debug("updating row " +i + " col " + j);
				Object o = row.get(j);
				_log.debug("obj: " + o + " classname " + o.getClass().getName());
				// Only text fields are checked; label cells are skipped.
				if (o instanceof ChangeAwareTextField) {
					ChangeAwareTextField field = (ChangeAwareTextField)o;

					_log.debug("field=" + field + ", value=" +
					                           field.getValue() +
							", hasBeenChanged: " + field.hasBeenChanged());
					if (field.hasBeenChanged()) {
						// The grid keeps the result's column order, so index j gives this cell's
						// column name.
						String name = (String) getResult().getColumnNames()
						                                 .get(j);
						String value = field.getValue();
						// The map is created only on the first change, so rows without edits issue
						// no update.
						if (changedFields == null) {
							changedFields = new HashMap();
						}
						changedFields.put(name,value);
					}
				}

			}
			if (changedFields != null) {
				changedRows.add(changedFields);
				// Row index i matches the result's row, since the grid was built in the same
				// order.
				getResult().updateFields(i, changedFields);
			}
		}
		_log.debug("changedRows: " + changedRows);
	}

	public String toString() {
		return "SqlForm[rows=" + _formRows + ";\nfields=" + getFields() +
		"]";
	}

	public MutableResult getResult() {
		return _mutableResult;
	}

	public void setResult(MutableResult result) {
		_mutableResult = result;
	}
}
