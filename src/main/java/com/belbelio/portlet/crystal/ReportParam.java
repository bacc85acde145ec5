/*
 * Wraps one Crystal parameter field: it converts string input to the field's value type, applies a
 * value fixed by the report configuration, and supplies choices for a selection list. Choices come
 * from an SQL query configured for the parameter, run against a cached data source with optional
 * per-parameter credentials, or else from the field's own default values. The constructor clears
 * the field's current values, so a parameter has no value until configuration fixes one or
 * setValue is called.
 */
package com.belbelio.portlet.crystal;

import com.crystaldecisions.sdk.occa.report.data.FieldValueType;
import com.crystaldecisions.sdk.occa.report.data.IValue;
import com.crystaldecisions.sdk.occa.report.data.ParameterField;
import com.crystaldecisions.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.crystaldecisions.sdk.occa.report.data.Values;
import com.belbelio.libs.web.form.TextItem;
import com.belbelio.portlet.crystal.form.DateValidator;
import com.belbelio.portlet.crystal.form.NumberValidator;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.datasource.UserCredentialsDataSourceAdapter;
import org.springframework.jdbc.support.SQLStateSQLExceptionTranslator;

public class ReportParam {

	private static Logger _log = Logger.getLogger(ReportParam.class);
	private ParameterField _field;
	private ReportConfig _config;
	/**
	 * True only when the configuration supplies a fixed value, which the constructor has already
	 * applied.
	 */
	private boolean _isFixed;
	private List _items;

	public ReportParam(ParameterField field, ReportConfig config) {
		_field = field;
		_field.getCurrentValues().clear();
		_config = config;


		String fixedValue = config.getFixedParamValue(getName());
		if (fixedValue != null) {
			this.setValue(fixedValue);
			_isFixed = true;
		}
	}

	public boolean isFixed() {
		return _isFixed;
	}

	public Type getType() {
		return Type.of(_field);
	}

	public String getName() {
		return _field.getName();
	}

	public String getDefaultValue() {
		return _config.getDefaultParamValue(getName());
	}

	public String getValue() {
		Values values = _field.getCurrentValues();
		// Returns the first current value's German display text, or null when none is set;
		// setValue keeps at most one value.
		return values.isEmpty()
			? null : values.getValue(0).displayText(Locale.GERMAN);
	}

	/**
	 * Type.of throws for unmapped field types, so the final branch covers all others. Example: on
	 * a boolean parameter, "true" in any letter case gives true and any other text, including
	 * null, gives false.
	 */
	public void setValue(String value) {
		if (Type.BOOLEAN == this.getType()) {
			_setValue(Boolean.valueOf(value));
		} else if (Type.DATE == this.getType()) {
			_setValue(DateValidator.asDate(value));
		} else if (Type.NUMBER == this.getType()) {
			_setValue(NumberValidator.asNumber(value));
		} else if (Type.STRING == this.getType()) {
			_setValue(value);
		}
	}

	private void _setValue(Object obj) {
		_log.debug("set value: " + obj);
		// Clearing first leaves exactly one discrete value in place of any earlier one.
		_field.getCurrentValues().clear();
		ParameterFieldDiscreteValue value = new ParameterFieldDiscreteValue();
		value.setValue(obj);
		_field.getCurrentValues().add(value);
	}

	public boolean isSelection() throws ReportException {
		return !this.getSelectionItems().isEmpty();
	}

	public List getSelectionItems() throws ReportException {
		// Even an empty list is cached, so the lookup runs once per parameter object.
		if (_items == null) {
			_items = fetchSelectionItems();
		}
		_log.debug("getSelectionItems: " + _items);
		return _items;
	}

	@Override
	public String toString() {
		return new StringBuffer()
			.append("ReportParam[name=")
			.append(_field.getName())
			.append(", type=")
			.append(_field.getType())
			.append("]")
			.toString();
	}

	private List fetchSelectionItems() throws ReportException {
		String query = _config.getParamQuery(getName());
		// A configured query takes precedence over the field's default values.
		return query != null ? fetchQueryItems(query) : fetchDefinitionItems();
	}

	private List fetchDefinitionItems() {
		List result = new ArrayList();
		for (Iterator i = _field.getDefaultValues().iterator(); i.hasNext();) {
			IValue value = (IValue)i.next();
			result.add(new TextItem(value.displayText(Locale.GERMAN)));
		}
		return result;
	}

	private List fetchQueryItems(String query) throws ReportException {
		try {
			final List result = new ArrayList();
			getJdbcTemplate().query(query, new RowCallbackHandler() {
				public void processRow(ResultSet rs) throws SQLException {
					// Each row must have at least two columns; the first two are read as strings
					// and passed to TextItem in that order.
					result.add(new TextItem(rs.getString(1), rs.getString(2)));
				}
			});
			return result;
		} catch (DataAccessException ex) {
			throw new ReportException("cannot fetch items", ex);
		}
	}

	private JdbcTemplate getJdbcTemplate() throws ReportException {
		JdbcTemplate result = new JdbcTemplate();
		// SQL errors are translated by SQL state, and any DataAccessException is rethrown by
		// fetchQueryItems as a ReportException.
		result.setExceptionTranslator(new SQLStateSQLExceptionTranslator());
		result.setDataSource(getDataSource());
		return result;
	}

	private DataSource getDataSource() throws ReportException {
		// Without a configured user, connections come straight from the cached data source; with
		// one, an adapter requests them with that user and the configured password.
		return getDataSourceUser() == null
			? getPlainDataSource()
			: getAuthenticatedDatasource();
	}

	private DataSource getAuthenticatedDatasource() throws ReportException {
		UserCredentialsDataSourceAdapter result =
			new UserCredentialsDataSourceAdapter();
		result.setTargetDataSource(getPlainDataSource());
		result.setUsername(getDataSourceUser());
		result.setPassword(getDataSourcePassword());
		return result;
	}

	private DataSource getPlainDataSource()	throws ReportException {
		return _config.getDataSourceCache().getDataSource(getDataSourceName());
	}

	private String getDataSourceName() throws ReportException {
		return _config.getParamDatasourceName(getName());
	}

	private String getDataSourceUser() throws ReportException {
		return _config.getParamDatasourceUser(getName());
	}

	private String getDataSourcePassword() throws ReportException {
		return _config.getParamDatasourcePassword(getName());
	}

	/**
	 * Type-safe enumeration compared by identity; the private constructor limits it to the four
	 * constants.
	 */
	public static class Type {

		public static final Type BOOLEAN = new Type("boolean");
		public static final Type NUMBER = new Type("number");
		public static final Type STRING = new Type("string");
		public static final Type DATE = new Type("date");

		public static Type of(ParameterField field) {
			FieldValueType type = field.getType();

			// raw Crystal field value type codes
			switch (type.value()) {
				case 6:
					return NUMBER;
				case 8:
					return BOOLEAN;
				case 9:
					return DATE;
				case 11:
					return STRING;
				// Any code other than the four mapped ones is rejected with an exception naming
				// the type.
				default:
					throw new IllegalStateException(
						"invalid field type: " + type);
			}
		}

		private String _name;

		private Type(String name) {
			_name = name;
		}

		@Override
		public String toString() {
			return "ReportParam.Type[" + _name + "]";
		}
	}
}
