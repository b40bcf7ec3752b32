/*
 * Presents a DSI metadata result as a forward-only JDBC result set whose column names match the
 * standard list for its metadata type. The constructor gets the expected column list for the type
 * from MetaDataFactory. When a DSI result exists, each of its select columns is compared by
 * position with that list, and columns whose names differ are wrapped under the expected name.
 * When the DSI result is null, the expected list itself becomes the column set. The chosen list is
 * kept in m_columns, the column name map is built from it, and initializeResultSetColumns later
 * hands the same list to the base class.
 */
package com.nortevik.client.jdbc.common.future;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.dsi.dataengine.utilities.RenameColumn;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.exceptions.JDBCMessageKey;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.support.exceptions.ExceptionType;
import com.nortevik.client.utilities.JDBCVersion;
import com.nortevik.client.utilities.MetaDataFactory;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class SMetaDataProxy extends SForwardResultSet
{
    /**
     * Selects which expected column list generateMetadataList returns and is named in its
     * unknown-type errors.
     */
    private final MetadataSourceID m_metadataType;
    /**
     * Assigned once in the constructor and shared, not copied, with m_resultSetColumns.
     */
    private List<? extends IColumn> m_columns;

    protected SMetaDataProxy(SDatabaseMetaData databaseMetaData,
                             IResultSet dsiResultSet, MetadataSourceID type,
                             ILogger log, JDBCVersion jdbcVersion)
            throws SQLException {
        super(databaseMetaData, dsiResultSet, log);

        LogUtilities.logFunctionEntrance(m_logger, databaseMetaData, dsiResultSet, type, log, jdbcVersion);

        m_metadataType = type;
        // Must be set before the column lists are built, because the COLUMNS, PROCEDURES,
        // PROCEDURE_COLUMNS and PSEUDO_COLUMNS_JDBC41 cases read it.
        m_jdbcVersion = jdbcVersion;

        try {
            // A null DSI result (see SDatabaseMetaData.createNullMetaDataResult) still reports the
            // full standard column set.
            m_columns = (dsiResultSet != null) ?
                    WrapColumnsIfNeeded(dsiResultSet.getSelectColumns(), m_metadataType, m_jdbcVersion) :
                    generateMetadataList();
        } catch (ErrorException e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }

        // Called last, once m_columns holds the final, possibly renamed columns.
        initializeColumnNameMap();
    }

    /**
     * Matching is by position and ignores case. For example, a DSI column "name" at a position
     * where the expected list has "NAME" is kept as is, while "label" there would be wrapped as
     * RenameColumn reporting "NAME". When the DSI result has fewer columns than expected, no
     * columns are added.
     */
    private List<IColumn> WrapColumnsIfNeeded(
            List<? extends IColumn> columns, MetadataSourceID type, JDBCVersion jdbcVersion
    ) throws SQLException {
        // Rebuilt on every call; generateMetadataList throws a SQLException for an unsupported
        // type even when DSI columns exist.
        List<ColumnMetadata> metadataCols = generateMetadataList();
        List<IColumn> columnToReturn = new ArrayList<>(columns.size());
        for (int i = 0; i < columns.size(); ++i) {
            IColumn currentColumn = columns.get(i);
            // Columns beyond the expected metadata columns are kept unchanged.
            if (i < metadataCols.size()) {
                String correctName = metadataCols.get(i).getName();

                if (!correctName.equalsIgnoreCase(currentColumn.getName())) {
                    currentColumn = new RenameColumn(currentColumn, correctName);
                }
            }
            columnToReturn.add(currentColumn);
        }
        return  columnToReturn;
    }

    /**
     * Generates the JDBC metadata for the given object type and API.
     *
     * @return  The list of ColumnMetadata objects for this metadata object and API.
     */
    private List<ColumnMetadata> generateMetadataList() throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger);

        // Each case returns a fresh list from MetaDataFactory; only COLUMNS, PROCEDURES and
        // PROCEDURE_COLUMNS pass the JDBC version.
        switch( m_metadataType )
        {
            case TABLES:
                return MetaDataFactory.createTablesMetaData();
            case COLUMNS:
                return MetaDataFactory.createColumnsMetaData(m_jdbcVersion);
            case STATISTICS:
                return MetaDataFactory.createIndexInfoMetaData();

            case SCHEMA_ONLY:
                return MetaDataFactory.createSchemasOnlyMetaData();
            case CATALOG_ONLY:
                return MetaDataFactory.createCatalogOnlyMetaData();
            case CATALOG_SCHEMA_ONLY:
                // Returns the same list as SCHEMA_ONLY.
                return MetaDataFactory.createSchemasOnlyMetaData();
            case TABLETYPE_ONLY:
                return MetaDataFactory.createTableTypesMetaData();

            case SUPERTABLES:
                return MetaDataFactory.createSuperTablesMetaData();
            case SUPERTYPES:
                return MetaDataFactory.createSuperTypesMetaData();
            case TABLE_PRIVILEGES:
                return MetaDataFactory.createTablePrivilegesMetaData();
            case FOREIGN_KEYS:
                return MetaDataFactory.createForeignKeysMetaData();
            case PRIMARY_KEYS:
                return MetaDataFactory.createPrimaryKeysMetaData();
            case SPECIAL_COLUMNS:
                return MetaDataFactory.createSpecialColumnsMetaData();
            case COLUMN_PRIVILEGES:
                return MetaDataFactory.createColumnPrivilegesMetaData();
            case PROCEDURES:
                return MetaDataFactory.createProceduresMetaData(m_jdbcVersion);
            case PROCEDURE_COLUMNS:
                return MetaDataFactory.createProcedureColumnsMetaData(m_jdbcVersion);
            case TYPE_INFO:
                return MetaDataFactory.createTypeInfoMetaData();

            case ATTRIBUTES:
                return MetaDataFactory.createAttributeMetaData();
            case UDT:
                return MetaDataFactory.createUDTMetaData();

            // JDBC 4
            case FUNCTIONS_JDBC4:
                return MetaDataFactory.createFunctionsMetaData();
            case FUNCTION_COLUMNS_JDBC4:
                return MetaDataFactory.createFunctionColumnsMetaData();

            // JDBC 4.1
            case PSEUDO_COLUMNS_JDBC41:
                // Under JDBC4 this type is rejected with the same DATA error as an unknown type;
                // later versions get the pseudo-columns list.
                if (JDBCVersion.JDBC4 == m_jdbcVersion) {
                    throw ExceptionConverter.getInstance().toSQLException(
                            JDBCMessageKey.UNKNOWN_METADATA_TYPE, m_warningListener, ExceptionType.DATA,
                            String.valueOf(m_metadataType));
                }
                return MetaDataFactory.createPseudoColumnsMetaData();

            default:
                // Any source ID not listed above fails here, with the type's name in the message.
                throw ExceptionConverter.getInstance().toSQLException(
                        JDBCMessageKey.UNKNOWN_METADATA_TYPE,
                        m_warningListener,
                        ExceptionType.DATA,
                        String.valueOf(m_metadataType));
        }
    }

    @Override
    protected void initializeResultSetColumns() throws ErrorException, SQLException {
        // Hands the column list prepared by the constructor to the base class instead of asking
        // the DSI result again.
        m_resultSetColumns = m_columns;
    }
}
