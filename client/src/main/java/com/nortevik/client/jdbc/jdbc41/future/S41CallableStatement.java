package com.nortevik.client.jdbc.jdbc41.future;

import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.future.SCallableStatement;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.utilities.JDBCVersion;

import java.sql.SQLException;

/**
 * Contains methods to set input parameters to stored procedures and to
 * retrieve output parameters.
 */
public class S41CallableStatement extends SCallableStatement
{

    /**
     * For JDBC4.1
     *
     * @param sql
     *            The SQL command that this callable statement will execute.
     * @param statement IN
     * @param resultSetType
     *            The type of the ResultSet that this Statement returns.
     * @throws SQLException
     */
    public S41CallableStatement(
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

    protected S41CallableStatement(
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
    public <T> T getObject(final int parameterIndex, final Class<T> type) throws SQLException
    {
        LogUtilities.logFunctionEntranceOneLongOneObj(m_logger, parameterIndex, type);

        // The getter performs the conversion to the requested class, or fails if it cannot.
        Object obj = s_objectGetterWithClass.get(
            this,
            parameterIndex,
            type);

        // Should not get a ClassCastException here, since we already
        // tested if it is possible to convert that type before
        assert obj == null || type.isInstance(obj);

        // Because of erasure this cast is unchecked. A value of the wrong class would raise
        // ClassCastException at the caller's assignment, not here, and the assert above only runs
        // with assertions enabled.
        return (T)obj;
    }


    @Override
    public <T> T getObject(final String parameterName, final Class<T> type) throws SQLException
    {
        LogUtilities.logFunctionEntranceTwoObj(m_logger, parameterName, type);
        // The name is resolved to an index first, so both overloads share one conversion path.
        return getObject(
            getParameterIndex(parameterName),
            type);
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
