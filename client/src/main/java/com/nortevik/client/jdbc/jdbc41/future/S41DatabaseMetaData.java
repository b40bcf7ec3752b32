/*
 * Answers database metadata calls for JDBC 4.1. It reports minor version 1 and the JDBC 4.1
 * ordering, wraps DSI metadata results in S41MetaDataProxy, and wraps plain DSI results in
 * S41ForwardResultSet. It also adds the pseudo-column lookup, which packs its four filters into a
 * parameter list for the inherited createMetaDataResult.
 */
package com.nortevik.client.jdbc.jdbc41.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.dsi.dataengine.utilities.OrderType;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.future.SDatabaseMetaData;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains method for obtaining database metadata.
 */
public class S41DatabaseMetaData extends SDatabaseMetaData
{

    public S41DatabaseMetaData(final SConnection parentConnection, final ILogger logger) throws SQLException
    {
        super(parentConnection, logger);
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException
    {
        return 1;
    }

    @Override
    protected OrderType getJDBCOrderType()
    {
        return OrderType.JDBC_41;
    }

    @Override
    protected ResultSet wrapDSIMetadataResultSet(final IResultSet dsiResultSet, final MetadataSourceID metadataSourceID)
        throws SQLException
    {
        // The proxy receives this metadata object as its parent, along with the source ID of the
        // metadata query.
        return new S41MetaDataProxy(this, dsiResultSet, metadataSourceID, m_logger);
    }

    @Override
    protected ResultSet wrapDSIResultSet(final IResultSet dsiResultSet) throws SQLException
    {
        S41ForwardResultSet resultSet = new S41ForwardResultSet(this, dsiResultSet, m_logger);

        // Initialize the columns before handing out the result set.
        resultSet.initializeColumnsIfNeeded();

        return resultSet;
    }
    
    @Override
    public ResultSet getPseudoColumns(String catalog,
            String schemaPattern,
            String tableNamePattern,
            String columnNamePattern) throws SQLException
    {
        ResultSet retVal = null;

        try
        {
            LogUtilities.logFunctionEntrance(
                m_logger,
                catalog,
                schemaPattern,
                tableNamePattern,
                columnNamePattern);

            // Runs before the parameters are built, so a failed connection check stops the call
            // before any metadata request is made.
            checkParentConnection();

            // The order catalog, schema, table, column is positional. Null filters are added
            // unchanged, since ArrayList accepts null.
            List<String> MDFParams = new ArrayList<String>();
            MDFParams.add(catalog);
            MDFParams.add(schemaPattern);
            MDFParams.add(tableNamePattern);
            MDFParams.add(columnNamePattern);

            retVal = createMetaDataResult(MetadataSourceID.PSEUDO_COLUMNS_JDBC41, MDFParams);
        }
        catch (Exception e)
        {
            // Every exception goes through the converter, including ones that are already
            // SQLException, and the converter also receives the warning listener and logger.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }

        return retVal;
    }

		@Override
		public boolean generatedKeyAlwaysReturned() throws SQLException {
			// Returns false unconditionally, so callers cannot assume generated keys come back for
			// every statement.
			return false;
		}
}
