package com.nortevik.client.jdbc.jdbc41;

import com.nortevik.client.jdbc.common.AbstractDataSource;

import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

/**
 * JDBC 4.1 data source: adds getParentLogger (the driver logs through its own loggers, not java.util.logging).
 */
public abstract class JDBC41AbstractDataSource extends AbstractDataSource {

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
