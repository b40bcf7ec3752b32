/*
 * Metadata for JDBC 4.2: each metadata call becomes a data-engine result wrapped in
 * S42MetaDataProxy and added to m_resultSets, which this object keeps. Ordered results ask the
 * engine for JDBC 4.2 ordering, unordered ones for none, and empty results wrap no engine result
 * at all. The version-specific queries report minor version 2 and fixed answers for ref cursors,
 * LOB size and generated keys.
 */
package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.dsi.dataengine.utilities.OrderType;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.common.SDatabaseMetaData;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * JDBC 4.2 specific implementation of java.sql.DatabaseMetaData.
 *
 */
public class S42DatabaseMetaData extends SDatabaseMetaData {

    /** The JDBC minor version. */
    private static final int JDBC_MINOR_VERSION = 2;

    /*
     * @param connection
     * @param logger
     * @throws SQLException
     */
    public S42DatabaseMetaData(SConnection connection, ILogger logger) throws SQLException {
        super(connection, logger);
    }

    /**
     *JDBC 4.2 version of createMetaDataResult.
     *
     *@param sourceID identifier of the metadata source. 
     *@param metadataCallArguments arguments passed into the metadata call.
     *@return ResultSet instance of metadata call result.
     */
    @Override
    protected synchronized ResultSet createMetaDataResult(MetadataSourceID sourceID,
        List<String> metadataCallArguments) throws SQLException {

        IResultSet retSet = null;
        ResultSet metadataResultSet = null;

        try {
            // The argument list is cast to ArrayList, so any other List type throws
            // ClassCastException here, which becomes an SQLException. OrderType.JDBC_42 asks the
            // engine to sort rows by JDBC 4.2 rules.
            retSet = m_dataEngine.makeNewMetadataResult(sourceID,
                    (ArrayList<String>) metadataCallArguments, getSearchStringEscape(), getIdentifierQuoteString(),
                    false, OrderType.JDBC_42);

            metadataResultSet = new S42MetaDataProxy(this, retSet, sourceID, m_logger);

            // Registering the proxy keeps every result this object hands out in its tracked set of
            // result sets.
            m_resultSets.add(metadataResultSet);

        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
        }

        return metadataResultSet;
    }


    /**
     *JDBC 4.2 version of createNullMetaDataResult.
     * @param sourceID The metadata source ID
     * @return empty MetaDataProxy
     */

    @Override
    protected synchronized ResultSet createNullMetaDataResult(MetadataSourceID sourceID)
            throws SQLException{

        ResultSet metadataResultSet = null;

        try {
            // A null engine result gives a proxy with the columns for sourceID and no rows.
            metadataResultSet = new S42MetaDataProxy(this, null, sourceID, m_logger);
            m_resultSets.add(metadataResultSet);

        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
        }

        return metadataResultSet;
    }


    /**
     *JDBC 4.2 version of createUnorderedMetaDataResult.
     *
     *@param sourceID identifier of the metadata source.
     *@param metadataCallArguments arguments passed into the metadata call.
     *@return ResultSet instance of metadata call result.
     */
    @Override
    protected synchronized ResultSet createUnorderedMetaDataResult(MetadataSourceID sourceID,
        List<String> metadataCallArguments) throws SQLException {

        IResultSet retSet = null;
        ResultSet metadataResultSet = null;

        try {
            retSet = m_dataEngine.makeNewMetadataResult(sourceID,
                    (ArrayList<String>) metadataCallArguments, getSearchStringEscape(), getIdentifierQuoteString(),
                    false, OrderType.NONE);

            metadataResultSet = new S42MetaDataProxy(this, retSet, sourceID, m_logger);

            m_resultSets.add(metadataResultSet);

        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
        }

        return metadataResultSet;
    }






    // JDBC version specific methods for JDBC 4.2

    @Override
    public int getJDBCMinorVersion() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);
            checkParentConnection();
            // Together with the major version from the parent, this reports JDBC 4.2 support.
            return JDBC_MINOR_VERSION;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /*
     * @see java.sql.DatabaseMetaData#getPseudoColumns(java.lang.String,
     * java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, tableNamePattern, columnNamePattern);
            checkParentConnection();

            // Arguments must be added in catalog, schema, table, column order, the positional
            // order the metadata source reads them in.
            ArrayList<String> call_parameters = new ArrayList<String>();
            call_parameters.add(catalog);
            call_parameters.add(schemaPattern);
            call_parameters.add(tableNamePattern);
            call_parameters.add(columnNamePattern);

            // Pseudo columns use the JDBC 4.1 source ID; the result is still sorted by JDBC 4.2
            // rules through createMetaDataResult.
            return createMetaDataResult(MetadataSourceID.PSEUDO_COLUMNS_JDBC41, call_parameters);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /*
     * @see java.sql.DatabaseMetaData#generatedKeyAlwaysReturned()
     */
    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        // Unlike the methods around it, this answers without logging or checking the parent
        // connection, so it returns false even when that connection is closed.
        return false;
    }

    /*
     * @see java.sql.DatabaseMetaData#supportsRefCursors()
     */
    @Override
    public boolean supportsRefCursors() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);
            checkParentConnection();
            return false;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /*
     * @see java.sql.DatabaseMetaData#getMaxLogicalLobSize()
     */
    @Override
    public long getMaxLogicalLobSize() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);
            checkParentConnection();
            // Returns 0 once the parent connection passes its check.
            return 0;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

}
