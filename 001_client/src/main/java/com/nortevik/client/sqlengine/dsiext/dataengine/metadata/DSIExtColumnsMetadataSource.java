package com.nortevik.client.sqlengine.dsiext.dataengine.metadata;

import com.nortevik.client.dsi.core.impl.DSIDriver;
import com.nortevik.client.dsi.dataengine.filters.IFilter;
import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.DSITypeUtilities;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.nortevik.client.dsi.dataengine.utilities.Nullable;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.dsi.utilities.DSIMessageKey;
import com.nortevik.client.sqlengine.dsiext.dataengine.IMetadataHelper;
import com.nortevik.client.sqlengine.dsiext.dataengine.Identifier;
import com.nortevik.client.sqlengine.dsiext.dataengine.OpenTableType;
import com.nortevik.client.sqlengine.dsiext.dataengine.SqlDataEngine;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.List;
import java.util.Map;

/**
 * IMetadataSource that provides metadata about the columns at a catalog /
 * schema. Also, supports filtering on only catalog / schema / table
 */
public class DSIExtColumnsMetadataSource extends
        DSIExtPartiallyFilteredMetadataSource {

    /**
     * @deprecated Use {@link #DSIExtColumnsMetadataSource(ILogger, IMetadataHelper, SqlDataEngine, List)}
     */
    @Deprecated
    public DSIExtColumnsMetadataSource(
            ILogger log,
            Map<MetadataSourceColumnTag, String> filters,
            IMetadataHelper metadataHelper,
            SqlDataEngine dataEngine) {
        super(filters, metadataHelper, MetadataSourceColumnTag.TABLE_NAME, dataEngine
                .getIsODBC2());
        init(log, dataEngine);
        
    }
    
    public DSIExtColumnsMetadataSource(
        ILogger log,        
        IMetadataHelper metadataHelper,
        SqlDataEngine dataEngine,
        List<IFilter> filters) {
        super(metadataHelper, MetadataSourceColumnTag.TABLE_NAME, dataEngine
                .getIsODBC2(), filters);
        init(log, dataEngine);
        
    }  
    
    /*
     * (non-Javadoc)
     * @see com.nortevik.client.dsi.dataengine.interfaces.IMetadataSource#close()
     */
    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(m_logger);
        closeCursor();
    }

    public void closeCursor() {
        LogUtilities.logFunctionEntrance(m_logger);
        m_currentColumns = null;
    }

    public boolean getMetadata(MetadataSourceColumnTag columnTag, long position,
                               long length, DataWrapper data) throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger, columnTag, position, length);

        IColumn column = m_currentColumns.get(m_currentColumnIndex);

        switch (columnTag) {
        case CATALOG_NAME:
            return DSITypeUtilities.outputVarCharStringData(column.getCatalogName(),
                    data, position, length);
        case SCHEMA_NAME:
            return DSITypeUtilities.outputVarCharStringData(column.getSchemaName(),
                    data, position, length);
        case TABLE_NAME:
            return DSITypeUtilities.outputVarCharStringData(column.getTableName(),
                    data, position, length);
        case COLUMN_NAME:
            return DSITypeUtilities.outputVarCharStringData(column.getName(), data,
                    position, length);
        case DATA_TYPE:
            data.setSmallInt(NormalizeDateTimeTypeForODBC2(column.getTypeMetadata().getType()));
            return false;
        case DATA_TYPE_NAME:
            return DSITypeUtilities.outputVarCharStringData(column
                    .getTypeMetadata().getTypeName(), data, position, length);
        case COLUMN_SIZE:
            data.setInteger((int)TypeUtilities
                    .getColumnSize(column.getTypeMetadata(),
                            column.getColumnLength()));
            return false;
        case BUFFER_LENGTH: {
            TypeMetadata typeMetadata = column.getTypeMetadata();
                short typeCode = typeMetadata.getType();
                long length1 = 0;            
                
                // Wide character types (-8, -9, -10) take two bytes per character.
                if (-8 == typeCode || -9 == typeCode
                        || -10 == typeCode) {
                    length1 = column.getColumnLength() * (long)2;
                } else if (typeMetadata.isCharacterOrBinaryType()) {
                    length1 = column.getColumnLength();
                } else {
                    length1 = TypeUtilities
                            .getSizeInBytes(typeCode);

                }
                data.setInteger(length1);
                return false;
        }
            
        case DECIMAL_DIGITS:
        {
            TypeMetadata typeMetadata = column.getTypeMetadata();
            if(typeMetadata.isIntervalType() 
                || java.sql.Types.TIME == typeMetadata.getType() 
                || java.sql.Types.TIMESTAMP == typeMetadata.getType())
            {
                data.setSmallInt(typeMetadata.getPrecision());
            }
            else if (typeMetadata.isExactNumericType())
            {
                data.setSmallInt(typeMetadata.getScale());
            }
                // "If the fSqlType is an integer then this field is 0." per doc
            else if (typeMetadata.isIntegerType())
            {
                data.setSmallInt(0);
            }
                // Per doc all other types are NULL
            else 
            {
                data.setNull(java.sql.Types.SMALLINT);
            }
        }
        return false;
            
        case NUM_PREC_RADIX:
        {
            TypeMetadata typeMetadata = column.getTypeMetadata();
            Integer value = null;
            if (typeMetadata.isIntegerType() 
                    || typeMetadata.isExactNumericType())
            {
                value = new Integer(10);
            }
            else if (typeMetadata.isApproximateNumericType())
            {
                value = new Integer(2);
            }
            data.setSmallInt(value);
        }
        return false;
            
        case NULLABLE:
            data.setSmallInt(column.getNullable().ordinal());
            return false;

        // currently not supported.
        case REMARKS:
            data.setNull(java.sql.Types.VARCHAR);
            return false;
        case COLUMN_DEF:
            // Not supported; always null.
            data.setNull(java.sql.Types.VARCHAR);
            return false;
        case SQL_DATA_TYPE:
            data.setSmallInt(TypeUtilities.getVerboseTypeFromConciseType(column.getTypeMetadata().getType()));
            return false;
        case SQL_DATETIME_SUB: {
        	short subTypeCode = 
        		TypeUtilities.getIntervalCodeFromConciseType(column.getTypeMetadata().getType());
        	if (0 == subTypeCode) {
        		data.setNull(java.sql.Types.SMALLINT); // doc says null
        	}
        	else {
        		data.setSmallInt(subTypeCode);
        	}
        }
            return false;
        case CHAR_OCTET_LENGTH: {
            TypeMetadata typeMetadata = column.getTypeMetadata();
                short typeCode = typeMetadata.getType();
                long length1 = 0;

                // Wide character types (-8, -9, -10) take two bytes per character.
                if (-8 == typeCode || -9 == typeCode
                        || -10 == typeCode) {
                    length1 = column.getColumnLength() * (long)2;
                    data.setInteger(length1);
                } else if (typeMetadata.isCharacterOrBinaryType()) {
                    data.setInteger(column.getColumnLength());
                } else {
                    data.setNull(java.sql.Types.INTEGER);
                }
                return false;
        }
        case ORDINAL_POSITION:
            data.setInteger(m_currentColumnIndex + 1);
            return false;

        // ISO 92 compliant columns per JDBC.
        case IS_NULLABLE:
            return DSITypeUtilities.outputVarCharStringData(nullableToIsNullable(column.getNullable()),
                                                            data, position, length);
        case USER_DATA_TYPE:
            data.setSmallInt(0);
            return false;
            
        case IS_AUTOINCREMENT:
            return DSITypeUtilities.outputVarCharStringData(column.isAutoUnique() ? "YES" : "NO",
                    data, position, length);
            
            // Generated-column information is not available; return the empty string.
        case IS_GENERATEDCOLUMN:
            return DSITypeUtilities.outputVarCharStringData("", data, position, length);
        
        default:
            throw DSIDriver.s_DSIMessages.createGeneralException(
                    DSIMessageKey.INVALID_METADATA_COLUMN_TAG.name(),
                    columnTag.name());
        }
    }
    
    /*
     * (non-Javadoc)
     * @see com.nortevik.client.dsi.dataengine.interfaces.IMetadataSource#hasMoreRows()
     */
    public boolean hasMoreRows() {
        LogUtilities.logFunctionEntrance(m_logger);
        return ((m_currentColumns != null)
                && (m_currentColumnIndex < m_currentColumns.size()))
                || hasNextProcedureOrTable();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.nortevik.client.dsi.dataengine.interfaces.IMetadataSource#moveToNextRow()
     */

    public boolean moveToNextRow() {
        LogUtilities.logFunctionEntrance(m_logger);
        do
        {
            if ((m_currentColumns != null)
                    && (m_currentColumnIndex < (m_currentColumns.size() - 1)))
            {
                m_currentColumnIndex++;
                return true;
            }    
        } while(moveToNextTable());

        return false;
    }

    private boolean moveToNextTable() {
        LogUtilities.logFunctionEntrance(m_logger);
        Identifier identifier;
        while ((identifier = getNextProcedureOrTable()) != null) {
            // A table that cannot be opened is logged and skipped.
            try
            {
                m_currentColumns = ((IResultSet) m_dataEngine.openTable(
                        identifier.getCatalog(), identifier.getSchema(),
                        identifier.getName(), OpenTableType.READ_ONLY)).getSelectColumns();
                m_currentColumnIndex = -1;
                return true;
            }
            catch(Exception e)
            {
                LogUtilities.logWarning(e, m_logger);
                String warning = "Previous warning was for table " + identifier.toString();
                LogUtilities.logWarning(warning, m_logger);
            }
        }

        m_currentColumns = null;
        return false;
    }

    private String nullableToIsNullable(Nullable nullable) {
        LogUtilities.logFunctionEntrance(m_logger, nullable);
        if (nullable == Nullable.NULLABLE) {
            return "YES";
        } else if (nullable == Nullable.NO_NULLS) {
            return "NO";
        } else {
            return "";
        }
    }

    private ILogger m_logger;
    private SqlDataEngine m_dataEngine;
    private List<? extends IColumn> m_currentColumns;
    private int m_currentColumnIndex;

    private void init(ILogger log,SqlDataEngine dataEngine) {
        LogUtilities.logFunctionEntrance(log);
        m_logger = log;
        m_dataEngine = dataEngine;
    }

}
