package com.nortevik.client.jdbc.common.future;

import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.core.utilities.impl.future.ConvertingJDBCDataSource;
import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.nortevik.client.jdbc.common.SConnection;

import java.sql.SQLException;

/**
 * The plain callable statement: it runs on the DSI statement's data engine and creates its result sets and
 * arrays through the connection's object factory.
 */
public abstract class SCallableStatement extends com.nortevik.client.jdbc.common.SCallableStatement {
    protected SCallableStatement(String sql, IStatement statement, SConnection connection, int resultSetType)
        throws SQLException {
        super(sql, statement, connection, resultSetType);
    }

    /** Registers an output parameter with the type (and scale or type name) of registration. */
    protected void registerOutputParameter(int parameterIndex, IJDBCExecution.OutputParameterRegistration registration)
        throws SQLException {
        int sqlType = ConvertingJDBCDataSource.getSqlTypeFromRegistration(registration);
        if (null != registration.getScale()) {
            registerOutParameter(parameterIndex, sqlType, registration.getScale());
        } else if (null != registration.getTypeName()) {
            registerOutParameter(parameterIndex, sqlType, registration.getTypeName());
        } else {
            registerOutParameter(parameterIndex, sqlType);
        }
    }
}
