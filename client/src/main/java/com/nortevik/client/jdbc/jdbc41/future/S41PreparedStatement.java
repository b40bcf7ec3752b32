package com.nortevik.client.jdbc.jdbc41.future;

import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.future.SPreparedStatement;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.SQLException;

/**
 * Contains methods to set input parameters to statements and to execute
 * parameterized statements.
 */
public class S41PreparedStatement extends SPreparedStatement
{

    /**
     * For JDBC4.1
     *
     * @param sql
     *            The SQL command that this prepared statement will execute.
     * @param statement IN
     * @param resultSetType The type of the ResultSet that this Statement returns.
     * @throws SQLException
     */
    public S41PreparedStatement(
        final String sql,
        final IStatement statement,
        final SConnection connection,
        final int resultSetType)
        throws SQLException
    {
        // The public constructor fixes the version at JDBC41; the protected overload lets
        // subclasses supply a later version.
        this(sql, statement, connection, resultSetType, JDBCVersion.JDBC41);
    }

    protected S41PreparedStatement(
        final String sql,
        final IStatement statement,
        final SConnection connection,
        final int resultSetType,
        final JDBCVersion jdbcVersion)
        throws SQLException
    {
        super(sql, statement, connection, resultSetType);
        // Assigned after super returns, so this value replaces whatever the superclass constructor
        // set.
        this.m_jdbcVersion = jdbcVersion;
    }

    @Override
    synchronized public void closeOnCompletion() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            // This only sets the flag. Both accessors are synchronized on this statement, so a
            // read never overlaps a write.
            m_closeOnCompletion = true;
        }
        catch (Exception e)
        {
            // Errors from the open check surface as SQLException through ExceptionConverter.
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
            // A closed statement throws rather than reporting the flag.
            return m_closeOnCompletion;
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

}
