/*
 * Lets a component receive the DataSource it should run database work against.
 */
package com.belbelio.portlet.flow;

import javax.sql.DataSource;

public interface DataSourceAware {
    
    void setDataSource(DataSource dataSource);
    
}
