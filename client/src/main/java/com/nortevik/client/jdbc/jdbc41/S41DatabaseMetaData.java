/*
 * Adapts the shared metadata base to JDBC 4.1 by building every metadata result set as an
 * S41MetaDataProxy over a data-engine result and registering it in m_resultSets before returning
 * it. The three factory methods differ only in the order type passed to the engine (JDBC_41 or
 * NONE), or in having no engine result at all. getPseudoColumns packs its four arguments into a
 * filter list and sends them through the ordered factory. The methods with try blocks turn any
 * failure into an SQLException through ExceptionConverter.
 */
package com.nortevik.client.jdbc.jdbc41;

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
 * JDBC 4.1 DatabaseMetaData implementation.
 */
public class S41DatabaseMetaData extends SDatabaseMetaData {
    /**
     * Minor part of the reported JDBC version, returned by getJDBCMinorVersion.
     */
    private final static int JDBC_MINOR_VERSION = 1;

    /**
     * Initializes a new instance of the S41DatabaseMetaData class.
     *
     * @param connection The parent SConnection for this metadata object.
     * @param log        The logger.
     * @throws SQLException if there is an error.
     */
    public S41DatabaseMetaData(SConnection connection,
                               ILogger log) throws SQLException {
        super(connection, log);
    }


    // === Overrides for metaData query creation as per JDBC 4.1 ===

    synchronized protected ResultSet createMetaDataResult(MetadataSourceID metadataSourceID,
                                                          List<String> tableFilter) throws SQLException {
        try {
            // The filter is cast to ArrayList, so a caller passing another List type gets a
            // ClassCastException, which the catch below converts to an SQLException.
            IResultSet result = m_dataEngine.makeNewMetadataResult(metadataSourceID,
                    (ArrayList) tableFilter,
                    getSearchStringEscape(),
                    getIdentifierQuoteString(),
                    false,
                    OrderType.JDBC_41);
            S41MetaDataProxy proxy = new S41MetaDataProxy(this, result, metadataSourceID, m_logger);
            // Additions to m_resultSets happen inside a synchronized method, so concurrent calls
            // on this object register their proxies one at a time.
            m_resultSets.add(proxy);

            return proxy;
        } catch (Exception ex) {
            throw ExceptionConverter.getInstance().toSQLException(ex, m_warningListener);
        }
    }

    /**
     * The proxy gets a null engine result, which its constructor documents as allowed, and is
     * registered like the others.
     */
    synchronized protected ResultSet createNullMetaDataResult(MetadataSourceID metadataSourceID) throws SQLException {
        try {
            S41MetaDataProxy proxy = new S41MetaDataProxy(this, null, metadataSourceID, m_logger);
            m_resultSets.add(proxy);

            return proxy;
        } catch (Exception ex) {
            throw ExceptionConverter.getInstance().toSQLException(ex, m_warningListener);
        }
    }

    synchronized protected ResultSet createUnorderedMetaDataResult(MetadataSourceID metadataSourceID,
                                                                   List<String> tableFilter) throws SQLException {
        try {
            // Matches createMetaDataResult except for OrderType.NONE, so the engine is not asked
            // for any row order.
            IResultSet result = m_dataEngine.makeNewMetadataResult(metadataSourceID,
                    (ArrayList) tableFilter,
                    getSearchStringEscape(),
                    getIdentifierQuoteString(),
                    false,
                    OrderType.NONE);
            S41MetaDataProxy proxy = new S41MetaDataProxy(this, result, metadataSourceID, m_logger);
            m_resultSets.add(proxy);

            return proxy;
        } catch (Exception ex) {
            throw ExceptionConverter.getInstance().toSQLException(ex, m_warningListener);
        }
    }

    // === Specialized JDBC 4.1 Methods ===

    public int getJDBCMinorVersion() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);

            // The connection check runs before the constant is returned, so any exception it
            // raises is converted and thrown instead of a version.
            checkParentConnection();

            return JDBC_MINOR_VERSION;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    public ResultSet getPseudoColumns(String catalog,
                                      String schemaPattern,
                                      String tableNamePattern,
                                      String columnNamePattern) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, tableNamePattern, columnNamePattern);

            checkParentConnection();

            // Filter order is catalog, schema, table, column, and null arguments are added as they
            // are, so the list always holds exactly four entries; an ArrayList is used to satisfy
            // the cast in createMetaDataResult.
            List<String> columns = new ArrayList<>();
            columns.add(catalog);
            columns.add(schemaPattern);
            columns.add(tableNamePattern);
            columns.add(columnNamePattern);

            return createMetaDataResult(MetadataSourceID.PSEUDO_COLUMNS_JDBC41, columns);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    public boolean generatedKeyAlwaysReturned() throws SQLException {
        // A fixed false tells callers not to rely on generated keys being returned for every
        // successful insert.
        return false;
    }
}
