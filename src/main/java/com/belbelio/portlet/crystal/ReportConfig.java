/*
 * Typed access to a report's Config entries. Required keys go through getMandatoryValue, which
 * raises ReportException naming a missing key, while optional ones return null. Per-parameter keys
 * are built from the name, so "region" reads "param.region.defaultvalue". The definition file
 * resolves against a reports directory that setReportsDir must set first.
 */
package com.belbelio.portlet.crystal;

import com.belbelio.pm.util.Config;
import com.belbelio.pm.util.DataSourceCache;

import java.io.File;

public class ReportConfig extends Config {

    private File _reportsDir;
    private DataSourceCache _dataSourceCache;
    
    public ReportConfig(String definition) {
        super(definition);
    }

    public void setReportsDir(File reportsDir) {
        _reportsDir = reportsDir;
    }

    public DataSourceCache getDataSourceCache() {
        return _dataSourceCache;
    }
    
    public void setDataSourceCache(DataSourceCache cache) {
        _dataSourceCache = cache;
    }
    
    public String getServer() throws ReportException {
        return getMandatoryValue("report.server");
    }

    public File getDefinitionFile() throws ReportException {
        // The definition entry is a path relative to the reports directory and raises
        // IllegalStateException when no directory has been set.
        return new File(getReportsDir(), getMandatoryValue("report.definition"));
    }

    public String getOutput() throws ReportException {
        return getMandatoryValue("report.output");
    }

    /**
     * The user is optional; Report.createClient skips the database logon when it is null.
     */
    public String getUser() throws ReportException {
        return getValue("report.datasource.user");
    }

    public String getPassword() throws ReportException {
        return getValue("report.datasource.password");
    }

    public String getConfigPath() {
        return getValue("report.config");
    }

    public String getDefaultParamValue(String name) {
        return getValue("param." + name + ".defaultvalue");
    }

    public String getFixedParamValue(String name) {
        return getValue("param." + name + ".fixedvalue");
    }

    public String getParamQuery(String name) {
        return getValue("param." + name + ".query");
    }

    public String getParamDatasourceName(String name) throws ReportException {
        // The datasource name is the only per-parameter entry that is required.
        return getMandatoryValue("param." + name + ".datasource.name");
    }

    public String getParamDatasourceUser(String name) throws ReportException {
        return getValue("param." + name + ".datasource.user");
    }

    public String getParamDatasourcePassword(String name) throws ReportException {
        return getValue("param." + name + ".datasource.password");
    }

    private String getMandatoryValue(String key) throws ReportException {
        String value = getValue(key);
        if (value == null)
            throw new ReportException("missing configuration entry: " + key);
        return value;
    }

    private File getReportsDir() {
        if (_reportsDir != null)
            return _reportsDir;
        // An unset directory is treated as a setup error and not as a config entry, so it throws
        // an unchecked exception rather than ReportException.
        throw new IllegalStateException("reports dir has not been set");
    }

}
