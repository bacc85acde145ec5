/*
 * Reads the SQL module's settings by key through the inherited getValue and turns them into a
 * query, an optional update template, updateable columns, a primary key, column labels and a
 * DataSource. Required keys go through getMandatoryValue, which throws ReportException when the
 * key is absent. The data source is looked up in the DataSourceCache by name and wrapped with user
 * and password only when a user is configured.
 */
package com.belbelio.portlet.sql;

import com.belbelio.pm.util.Config;
import com.belbelio.pm.util.DataSourceCache;
import com.belbelio.portlet.crystal.ReportException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import javax.portlet.PortletException;
import javax.sql.DataSource;

import org.springframework.jdbc.datasource.UserCredentialsDataSourceAdapter;

/**
 * This Class bundles all configuration information
 * of the SQL Report Module.
 */
public class SqlConfig extends Config {
    // cannot be NULL if the config object or children of it are used
    private DataSourceCache _cache;

    /**
     * The cache is used by getPlainDataSource for every data source lookup.
     */
    public SqlConfig(String definition, DataSourceCache cache) {
        super(definition);
        _cache = cache;
    }

    // path of an external definition providing defaults
    public String getConfigPath() {
        return getValue("sql.config");
    }

    /**
     * A config counts as mutable exactly when sql.updatestring has a value.
     */
    public boolean isMutable() {
        return null != getUpdateString();
    }

    public String getQueryString() throws PortletException {
        return getMandatoryValue("sql.querystring");
    }

    public String getDataSourceName() throws PortletException {
        return getMandatoryValue("sql.datasource.name");
    }

    public String getDataSourceUser() {
        return getValue("sql.datasource.user");
    }

    public String getDataSourcePassword() {
        return getValue("sql.datasource.password");
    }

    public String getUpdateString() {
        return getValue("sql.updatestring");
    }

    /**
     * returns columns/fields that can be changed
     * returns List with column names, unified to lowercase
     */
    public List getUpdateableColumns() {
        // Splits on commas, trimming and lowercasing each token; e.g. " Name , EMAIL" gives [name,
        // email], and StringTokenizer skips empty pieces between consecutive commas.
        String value = getValue("sql.updateableColumns");
        // A missing key gives the shared immutable empty list.
        if (value == null) return Collections.EMPTY_LIST;
        List values = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(value, ",");
        while (tokenizer.hasMoreTokens()) {
            values.add(tokenizer.nextToken().trim().toLowerCase());
        }
        return values;
    }

    public String getPrimaryKey() throws PortletException {
        // The key is required only for mutable configs and is lowercased to match the result's
        // column names.
        if (isMutable()) {
            return getMandatoryValue("sql.primaryKey").toLowerCase();
        } else {
            return null;
        }
    }

    private String getMandatoryValue(final String key) throws PortletException {
        String value = getValue(key);
        if (value == null) {
            throw new ReportException(
                "missing configuration entry: " + key);
        }
        return value;
    }

    public DataSource getDataSource() throws PortletException {
        // The choice depends only on whether a user is set; the password may still be null.
        return (getDataSourceUser() == null)
            ? getPlainDataSource() : getAuthenticatedDatasource();
    }

    private DataSource getAuthenticatedDatasource() throws PortletException {
        // Spring's adapter opens connections on the target with the given username and password.
        UserCredentialsDataSourceAdapter adapter =
            new UserCredentialsDataSourceAdapter();
        adapter.setTargetDataSource(getPlainDataSource());
        adapter.setUsername(getDataSourceUser());
        adapter.setPassword(getDataSourcePassword());
        return adapter;
    }

    private DataSource getPlainDataSource() throws PortletException {
        return _cache.getDataSource(getDataSourceName());
    }

    public String getLabelForColumnName(final String name) {
        // Looks up a key such as "sql.column.email.label"; MutableResult passes names already
        // lowercased.
        final String label = getValue("sql.column." + name + ".label");
        return (label == null) ? name : label;
    }
}
