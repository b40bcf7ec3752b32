/*
 * Overrides the inherited factory hook to return a new JDBC42ObjectFactory on each call.
 */
package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.jdbc.common.JDBCObjectFactory;
import com.nortevik.client.jdbc.jdbc41.JDBC41AbstractDataSource;

abstract public class JDBC42AbstractDataSource extends JDBC41AbstractDataSource {

    @Override
    protected JDBCObjectFactory createJDBCObjectFactory() {
        return new JDBC42ObjectFactory();
    }
}
