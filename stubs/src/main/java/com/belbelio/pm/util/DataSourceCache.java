// Stand-in for the portal's named data sources, as configured in the bean definition.
package com.belbelio.pm.util;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

public class DataSourceCache {
	private Map _dataSources = new HashMap();

	public void setDataSources(Map dataSources) {
		_dataSources = dataSources;
	}

	/** The data source of that name, or null. */
	public DataSource getDataSource(String name) {
		return (DataSource) _dataSources.get(name);
	}
}
