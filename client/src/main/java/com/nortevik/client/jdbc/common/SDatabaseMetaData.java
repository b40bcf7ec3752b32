/*
 * Adapts BaseDatabaseMetaData to IDataEngine by having each statement create its own data engine
 * and closing engines directly. getClientInfoProperties builds a result set through the object
 * factory from the client info properties of the parent connection's underlying connection.
 */
package com.nortevik.client.jdbc.common;

import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.dataengine.interfaces.IDataEngine;
import com.nortevik.client.jdbc.common.utilities.ClientInfoPropertiesMetadataSource;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SDatabaseMetaData extends BaseDatabaseMetaData providing extra functionality.
 */
public abstract class SDatabaseMetaData extends BaseDatabaseMetaData<IDataEngine> {

    //
    // Construction and finalization.
    //

    protected SDatabaseMetaData(SConnection conn, ILogger logger) throws SQLException {
        // The connection and logger go to the base class unchanged.
        super(conn, logger);
    }

    /**
     * The engine is made by the statement passed in, so engine and statement stay paired.
     */
    @Override
    protected IDataEngine createDataEngine(IStatement stmt) throws ErrorException {
        return stmt.createDataEngine();
    }

    /**
     * Closes only the engine, not the statement that created it.
     */
    @Override
    protected void closeDataEngine(IDataEngine engine) {
        engine.close();
    }

    //
    // java.sql.DatabaseMetaData.
    //

    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        // Create a new ResultSet listing the supported client info properties
        return getObjectFactory().newResultSet(this,
                new ClientInfoPropertiesMetadataSource(m_parentConnection.getConnection().getClientInfoProperties()),
                false, m_logger);
    }
}
