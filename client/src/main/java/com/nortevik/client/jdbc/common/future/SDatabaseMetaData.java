/*
 * Serves database metadata through a future-style data engine and leaves the JDBC wrapping of each
 * result to subclasses. A metadata request passes a source ID, a parameter list and an order type
 * into MetadataParameters, along with this object's search escape and identifier quote strings.
 * The data engine builds a DSI result from them, and the subclass wraps it together with the ID.
 * Ordered requests use the subclass's JDBC order type and unordered ones use OrderType.NONE. An
 * ErrorException from the engine surfaces as a SQLException carrying the parent statement's
 * warning listener.
 */
package com.nortevik.client.jdbc.common.future;

import com.nortevik.client.dsi.core.interfaces.IStatement;
import com.nortevik.client.dsi.dataengine.interfaces.future.IDataEngine;
import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.dsi.dataengine.utilities.OrderType;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.BaseDatabaseMetaData;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.utilities.future.ClientInfoPropertiesMetadataSource;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public abstract class SDatabaseMetaData
    extends BaseDatabaseMetaData<IDataEngine>
{
    protected SDatabaseMetaData(SConnection connection, ILogger log) throws SQLException
    {
        super(connection, log);
    }

    @Override
    protected IDataEngine createDataEngine(IStatement dsiStmt) throws ErrorException {
        // The engine always comes from the parent statement; the dsiStmt argument is not
        // consulted.
        return m_parentStatement.createDataEngine();
    }

    @Override
    protected void closeDataEngine(IDataEngine dataEngine) { dataEngine.close(); }

    protected IResultSet createDSIMetadataResult(
        MetadataSourceID id,
        List<String> parameters,
        OrderType orderType
    ) throws ErrorException, SQLException {
        // Escape and quote strings are read from this object's own getters, so the engine sees the
        // values reported to JDBC callers.
        IDataEngine.MetadataParameters params = new IDataEngine.MetadataParameters(
            id,
            parameters,
            getSearchStringEscape(),
            getIdentifierQuoteString(),
            false,
            orderType
        );
        return m_dataEngine.makeNewMetadataResult(params);
    }

    /**
     * Implementations must accept a null resultSet, because createNullMetaDataResult passes one.
     */
    protected abstract ResultSet wrapDSIMetadataResultSet(IResultSet resultSet, MetadataSourceID metadataID) throws SQLException;

    protected abstract ResultSet wrapDSIResultSet(IResultSet resultSet) throws SQLException;

    protected abstract OrderType getJDBCOrderType();

    protected ResultSet doCreateMetadataResult(
        MetadataSourceID id,
        List<String> parameters,
        OrderType orderType) throws SQLException
    {
        try {
            // Only ErrorException is converted here; a SQLException thrown while wrapping
            // propagates unchanged.
            return wrapDSIMetadataResultSet(createDSIMetadataResult(id, parameters, orderType), id);
        } catch (ErrorException e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_parentStatement.getWarningListener());
        }
    }

    @Override
    protected ResultSet createMetaDataResult(MetadataSourceID id, List<String> parameters) throws SQLException {
        return doCreateMetadataResult(id, parameters, getJDBCOrderType());
    }

    @Override
    protected ResultSet createUnorderedMetaDataResult(MetadataSourceID id, List<String> parameters) throws SQLException {
        return doCreateMetadataResult(id, parameters, OrderType.NONE);
    }

    @Override
    protected ResultSet createNullMetaDataResult(MetadataSourceID id) throws SQLException {
        // No engine call is made; the wrapper receives null and has only the ID to describe the
        // result's shape.
        return wrapDSIMetadataResultSet(null, id);
    }

    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        // Client info properties come from the underlying connection and are wrapped without a
        // metadata ID, so no column renaming applies.
        return wrapDSIResultSet(new ClientInfoPropertiesMetadataSource(
            m_parentConnection.getConnection().getClientInfoProperties(),
            m_parentConnection.getWarningListener()));
    }
}
