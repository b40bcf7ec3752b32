/*
 * Builds the JDBC 4.2 wrapper objects for the Spark driver and uses Hive-specific wrappers where
 * they apply. Connections are always wrapped as Hive connections. Plain and prepared statements
 * get Hive wrappers only when the underlying statement is a HiveJDBCStatement; otherwise the
 * parent factory builds them. Callable statements and database metadata are left entirely to the
 * parent.
 */
package com.nortevik.client.spark.jdbc;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.hivecommon.core.HiveJDBCStatement;
import com.nortevik.client.hivecommon.jdbc42.Hive42Connection;
import com.nortevik.client.hivecommon.jdbc42.Hive42PreparedStatement;
import com.nortevik.client.hivecommon.jdbc42.Hive42Statement;
import com.nortevik.client.jdbc.common.SCallableStatement;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.SDatabaseMetaData;
import com.nortevik.client.jdbc.common.SPreparedStatement;
import com.nortevik.client.jdbc.common.SStatement;
import com.nortevik.client.jdbc.jdbc42.JDBC42ObjectFactory;
import com.nortevik.client.support.ILogger;

import java.sql.SQLException;

public class SparkJDBCObjectFactory extends JDBC42ObjectFactory {
    @Override
    protected SCallableStatement createCallableStatement(String sql,
                                                         IStatement statement,
                                                         SConnection connection,
                                                         int resultSetType) throws SQLException {
        // This only delegates, so callable statements are built exactly as in the parent factory.
        return super.createCallableStatement(sql, statement, connection, resultSetType);
    }

    @Override
    protected SConnection createConnection(IConnection connection, String url) throws SQLException {
        // Unlike the statement methods, this does not check the type of the underlying connection;
        // every connection gets the Hive wrapper.
        return new Hive42Connection(connection, url);
    }

    @Override
    protected SDatabaseMetaData createDatabaseMetaData(SConnection connection, ILogger logger) throws SQLException {
        return super.createDatabaseMetaData(connection, logger);
    }

    @Override
    protected SPreparedStatement createPreparedStatement(String sql, IStatement statement, SConnection connection, int resultSetType) throws SQLException {
        // instanceof is false for null, so a null statement falls through to the parent factory.
        if (statement instanceof HiveJDBCStatement) {
            // The check above makes the cast valid. The SQL text and result set type pass through
            // unchanged.
            return new Hive42PreparedStatement(sql, (HiveJDBCStatement)statement, connection, resultSetType);
        }
        return super.createPreparedStatement(sql, statement, connection, resultSetType);
    }

    @Override
    protected SStatement createStatement(IStatement statement, SConnection connection, int resultSetType) throws SQLException {
        // This is the same type test as for prepared statements, so both statement kinds choose
        // their wrapper by the same rule.
        if (statement instanceof HiveJDBCStatement)
        {
            return new Hive42Statement((HiveJDBCStatement) statement, connection, resultSetType);
        }
        return super.createStatement(statement, connection, resultSetType);
    }
}
