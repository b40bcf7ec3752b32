/*
 * Plain JDBC 4.1 statement that records the JDBC41 version and implements closeOnCompletion and
 * isCloseOnCompletion. Both methods are synchronized on the statement and call checkIfOpen first,
 * and both turn any failure into an SQLException through the shared converter.
 */
package com.nortevik.client.jdbc.jdbc41.future;

import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.future.SStatement;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.SQLException;

/**
 * Contains methods to execute SQL statements.
 */
public class S41Statement extends SStatement
{

    /**
     * For JDBC4.1
     *
     * @param statement IN
     * @param resultSetType IN
     * @throws SQLException
     */
    public S41Statement(
        final IStatement statement,
        final SConnection connection,
        final int resultSetType) throws SQLException
    {
        this(statement, connection, resultSetType, JDBCVersion.JDBC41);
    }

    protected S41Statement(
        final IStatement statement,
        final SConnection connection,
        final int resultSetType,
        final JDBCVersion jdbcVersion) throws SQLException
    {
        super(statement, connection, resultSetType);
        // Assigned after the superclass constructor returns, so this version replaces any value
        // the field held during superclass construction.
        this.m_jdbcVersion = jdbcVersion;
    }

    @Override
    synchronized public void closeOnCompletion() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            // If this check throws, the flag is left as it was.
            checkIfOpen();
            m_closeOnCompletion = true;
        }
        catch (Exception e)
        {
            // The converter receives this statement's warning listener and logger.
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    synchronized public boolean isCloseOnCompletion() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            // Reads the flag under the same lock that closeOnCompletion uses to set it.
            return m_closeOnCompletion;
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

}
