package com.nortevik.client.sqlengine.dsiext.dataengine.metadata;

import com.nortevik.client.dsi.core.impl.DSIDriver;
import com.nortevik.client.dsi.core.utilities.DataAccessApiContext;
import com.nortevik.client.dsi.core.utilities.OdbcContext;
import com.nortevik.client.dsi.dataengine.filters.IFilter;
import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.DSITypeUtilities;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.nortevik.client.dsi.dataengine.utilities.Nullable;
import com.nortevik.client.dsi.dataengine.utilities.ParameterType;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.dsi.utilities.DSIMessageKey;
import com.nortevik.client.sqlengine.dsiext.dataengine.IMetadataHelper;
import com.nortevik.client.sqlengine.dsiext.dataengine.Identifier;
import com.nortevik.client.sqlengine.dsiext.dataengine.ProcedureParameterMetadata;
import com.nortevik.client.sqlengine.dsiext.dataengine.SqlDataEngine;
import com.nortevik.client.sqlengine.dsiext.dataengine.StoredProcedure;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Rows are the parameters and then the result columns of each procedure accepted by the name
 * filters. Procedures are opened one at a time as the rows are read.
 */
public class DSIExtProcedureColumnsMetadataSource extends DSIExtPartiallyFilteredMetadataSource {
  private ILogger                               m_logger;
  private ParamOrColumnIterator                 m_curRow;
  /**
   * Set when hasMoreRows has already advanced to a row; moveToNextRow consumes it, so hasMoreRows
   * can be called repeatedly without skipping rows.
   */
  private boolean                               nextRowLoaded = false;
  private StoredProcedure                       m_curProcedure = null;
  private SqlDataEngine                         m_dataEngine;

  /**
   * The constructor.
   * @param logger The logger interface.
   * @param dynamicMetadataColumns A map from column tags to metadata columns for columns that are not static.
   * @param dataEngine A non-null data engine.
   */
  @Deprecated
  public DSIExtProcedureColumnsMetadataSource(ILogger logger,
                                              Map<MetadataSourceColumnTag, String> dynamicMetadataColumns,
                                              IMetadataHelper metadataHelper,
                                              SqlDataEngine dataEngine)
  {
    super(dynamicMetadataColumns, metadataHelper, MetadataSourceColumnTag.PROCEDURE_NAME, dataEngine.getIsODBC2());
    init(logger, dynamicMetadataColumns, dataEngine);
  }

  /**
   * The constructor.
   * @param logger The logger interface.
   * @param dynamicMetadataColumns A map from column tags to metadata columns for columns that are not static.
   * @param dataEngine A non-null data engine.
   * @param filters Filters to apply to the metadata
   */
  public DSIExtProcedureColumnsMetadataSource(ILogger logger,
                                              Map<MetadataSourceColumnTag, String> dynamicMetadataColumns,
                                              IMetadataHelper metadataHelper,
                                              SqlDataEngine dataEngine,
                                              List<IFilter> filters)
  {
    super(metadataHelper, MetadataSourceColumnTag.PROCEDURE_NAME, dataEngine.getIsODBC2(), filters);
    init(logger, dynamicMetadataColumns, dataEngine);
  }

  @Override
  public void close()
  {
    LogUtilities.logFunctionEntrance(m_logger);
  }

  @Override
  public void closeCursor() throws ErrorException
  {
    LogUtilities.logFunctionEntrance(m_logger);
    // Rows must not be read after this, since opening the next procedure and character
    // BUFFER_LENGTH both use m_dataEngine.
    m_dataEngine = null;
  }

  @Override
  public boolean getMetadata(MetadataSourceColumnTag columnTag,
                             long startOffset,
                             long capacityInBytes,
                             DataWrapper data) throws ErrorException
  {
    LogUtilities.logFunctionEntrance(m_logger, columnTag, startOffset, capacityInBytes);
    switch (columnTag) {

      case CATALOG_NAME:
        return DSITypeUtilities.outputVarCharStringData(m_curProcedure.getCatalogName(), data, startOffset, capacityInBytes);
      case SCHEMA_NAME:
        return DSITypeUtilities.outputVarCharStringData(m_curProcedure.getSchemaName()  , data, startOffset, capacityInBytes);
      case PROCEDURE_NAME:
        return DSITypeUtilities.outputVarCharStringData(m_curProcedure.getProcedureName(), data, startOffset, capacityInBytes);
      case COLUMN_NAME:
        return DSITypeUtilities.outputVarCharStringData(m_curRow.getName()              , data, startOffset, capacityInBytes);
      case PROCEDURE_COLUMN_TYPE:
        data.setSmallInt( m_curRow.getType() );
        break;
      case DATA_TYPE:
        data.setSmallInt( m_curRow.getDataType() );
        break;
      case DATA_TYPE_NAME:
        return DSITypeUtilities.outputVarCharStringData(m_curRow.getTypeName(), data, startOffset, capacityInBytes);
      case COLUMN_SIZE:
        // Clamped before the cast so a large long does not wrap, e.g. 4294967296 becomes
        // 2147483647.
        data.setInteger( (int)Math.min( Integer.MAX_VALUE, TypeUtilities.getColumnSize( m_curRow.m_meta ) ) );
        break;
      case BUFFER_LENGTH:
        data.setInteger( m_curRow.getBufferLength() );
        break;
      case DECIMAL_DIGITS:
        data.setSmallInt( m_curRow.getDecimalDigits() );
        break;
      case NUM_PREC_RADIX:
        data.setSmallInt( m_curRow.getNumPrecRadix() );
        break;
      case NULLABLE:
        // Reported as the enum ordinal, so reordering the Nullable constants changes the value
        // returned.
        data.setSmallInt( m_curRow.getNullable().ordinal() );
        break;
      case REMARKS:
        data.setVarChar( m_curRow.getRemarks() );
        break;
      case COLUMN_DEF:
        data.setVarChar( m_curRow.getColumnDef() );
        break;
      case SQL_DATA_TYPE:
        data.setSmallInt( TypeUtilities.getVerboseTypeFromConciseType( m_curRow.getSqlDataType() ));
        break;
      case SQL_DATETIME_SUB:
        data.setSmallInt( m_curRow.getSqlDateTimeSub() );
        break;
      case CHAR_OCTET_LENGTH:
        Integer charOctetLength = m_curRow.getCharOctetLength();
        if ( null == charOctetLength )
        {
          data.setNull( java.sql.Types.INTEGER );
        }
        else
        {
          data.setInteger( charOctetLength );
        }
        break;
      case ORDINAL_POSITION:
        data.setInteger( m_curRow.getOrdinal() );
        break;
      case IS_NULLABLE:
        return DSITypeUtilities.outputVarCharStringData(m_curRow.getNullable().isNullable(), data, startOffset, capacityInBytes);
      case IS_RESULT_SET:
        // Parameters report 0, result set columns 1.
        data.setSmallInt( m_curRow.m_isParam ? 0 : 1 );
        break;
      case USER_DATA_TYPE:
        data.setSmallInt( 0 );
        break;
      case SPECIFIC_NAME:
        // We don't have any data by which to fill this in. Just return an empty string.
        return DSITypeUtilities.outputVarCharStringData("", data, startOffset, capacityInBytes);
      default:
        throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_METADATA_COLUMN_TAG.name(),
            columnTag.name());
    }
    return /* no truncation */ false;
  }

  @Override
  public boolean hasMoreRows()
  {
    LogUtilities.logFunctionEntrance(m_logger);
    // Loops while no row is loaded and the current iterator is exhausted. Parameters end, then the
    // same procedure's result columns follow; when those end, the next filtered procedure is
    // opened. Each switch re-enters through recursion.
    while ( ! nextRowLoaded && ! m_curRow.moveToNext() )
    {
      // m_isParam is still true when the parameters have just run out. After the columns run out
      // it is false, so the next procedure is opened instead.
      if (m_curRow.m_isParam)
      {
        // All params are returned. Now iterate over all result set columns.
        List<IColumn> curResultMetadata = m_curProcedure.getCurrentResultMetadata();
        m_curRow.fromColumns(curResultMetadata);
        return hasMoreRows(); // Recursive call to use the new iterator now that it has been loaded.
      }
      StoredProcedure procedure;
      Identifier possiblyProc = super.getNextProcedureOrTable();
      if (null == possiblyProc)
      {
        return false; // No more procedures, no more params, and no more columns.
      }
      try
      {
        // The helper listed this procedure, so a null from openProcedure raises
        // NullPointerException naming it.
        procedure =
          Objects.requireNonNull(
            m_dataEngine.openProcedure(
              possiblyProc.getCatalog(), possiblyProc.getSchema(), possiblyProc.getName()
            ),
            () -> String.format(
              "%s.openProcedure(\"%s\", \"%s\", \"%s\") returned NULL, even though that Catalog/Schema/ProcedureName was returned from the metadata helper!",
              m_dataEngine.getClass().getName(), possiblyProc.getCatalog(), possiblyProc.getSchema(), possiblyProc.getName()
            ));
        m_curProcedure = procedure;
        List<ProcedureParameterMetadata> parameters = m_curProcedure.getParameters();
        m_curRow.fromParams(parameters);
      }
      catch (ErrorException e)
      {
        // hasMoreRows declares no checked exceptions, so ErrorException is wrapped.
        throw new RuntimeException(e);
      }
      return hasMoreRows(); // Recursively invoke.
    }
    // this will make it so that moveToNextRow just returns true.
    nextRowLoaded = true;
    return true;
  }

  @Override
  public boolean moveToNextRow()
  {
    LogUtilities.logFunctionEntrance(m_logger);
    // If hasMoreRows already loaded a row, only the flag is consumed. Otherwise the cursor
    // advances now. Either way the flag is cleared.
    boolean ret = nextRowLoaded;
    if ( ! ret )
    {
      ret = hasMoreRows();
    }
    nextRowLoaded = false;
    return ret;
  }

  private void init(ILogger logger, Map<MetadataSourceColumnTag, String> dynamicMetadataColumns, SqlDataEngine dataEngine)
  {
    m_logger = logger;
    m_dataEngine = dataEngine;
    // The COLUMN_NAME entry is an exact-match name filter; when absent (null) every parameter and
    // column is returned.
    m_curRow = new ParamOrColumnIterator( dynamicMetadataColumns.get( MetadataSourceColumnTag.COLUMN_NAME ) );
  }

  /**
   * Returns the maximum codepoint size in bytes for the provided column
   * type.
   *
   * @param meta  The metadata of a character type.
   */
  private long getMaxCodepointSize(TypeMetadata meta)
  {
    assert( meta.isCharacterType() );

    // ODBC uses the configured codepoint size for wide or narrow C types; any other API assumes 4
    // bytes.
    final DataAccessApiContext daac = m_dataEngine.getParentStatement().getParentConnection().getDataAccessApiContext();
    if (DataAccessApiContext.Api.ODBC.equals(daac.GetApi())) {
      OdbcContext odbcContext = (OdbcContext) daac;
      return isWideChar(meta) ? odbcContext.getSqlCWCharMaxCodepointSize() : odbcContext.getSqlCCharMaxCodepointSize();
    } else {
      // just use the maximum size (UTF-32)
      return 4; 
    }
  }

  private static boolean isWideChar(TypeMetadata meta) {
    switch (meta.getType()) {
      // Wide character types (WLONGVARCHAR, WVARCHAR, WCHAR)
      case -10:
      case -9:
      case -8:
        return true;
      default:
        return false;
    }
  }

  /**
   * Iterates over the parameters and then the result columns of a
   * {@link StoredProcedure}.
   */
  private final class ParamOrColumnIterator {
    private final static int SQL_NO_TOTAL  = -3; // (non-standard constant to represent error)

    String                      m_filter      = null;
    boolean                     m_isParam     = false;
    Iterator<?>                 m_iterator    = null;
    IColumn                     m_col         = null;
    ProcedureParameterMetadata  m_param       = null;
    TypeMetadata                m_meta        = null;
    int                         m_ordinal     = -1;

    ParamOrColumnIterator(String filter) {
      m_filter = filter;
    }

    void fromColumns(List<? extends IColumn> columns) {
      // A null list yields no rows: moveToNext returns false at once.
      m_iterator = (null == columns ? null : columns.iterator());
      m_isParam  = false;
      m_ordinal  = 0; // Because we move to next (see moveToNext method) immediately before updating this value.
      m_param    = null;
      // Note: We do not change m_col and m_meta here.
    }

    void fromParams(List<? extends ProcedureParameterMetadata> params)
    {
      m_iterator = (null == params ? null : params.iterator());
      m_isParam  = true;
      m_ordinal  = 0;
      // m_ordinal is incremented before each row is returned, so the first row gets 1. With a
      // leading RETURN_VALUE it starts at -1, giving the return value 0 and the first real
      // parameter 1.
      if ( null != params && ! params.isEmpty() )
      {
        if ( params.get(0).getParameterType() == ParameterType.RETURN_VALUE )
        {
          m_ordinal  = -1; // Because we do not count a return value as a parameter.
        }
      }
      m_col      = null;
      // Note: We do not change m_param and m_meta here.
    }

    boolean moveToNext() {
      while(null != m_iterator && m_iterator.hasNext())
      {
        if (m_isParam) {
          m_param = (ProcedureParameterMetadata) m_iterator.next();
          m_meta  = m_param.getTypeMetadata();
        }
        else
        {
          m_col   = (IColumn)                    m_iterator.next();
          m_meta  = m_col.getTypeMetadata();
        }
        // Counted for every item, including ones the filter rejects, so ordinals keep their
        // position in the full list. For example, a filter matching only the third parameter
        // reports 3.
        ++m_ordinal;
        if ( null == m_filter || m_filter.equals( getName() ) )
        {
          return true;
        }
      }
      // On exhaustion the iterator is dropped so later calls return false at once. m_isParam is
      // kept so hasMoreRows can tell which phase ended.
      m_iterator = null;
      m_col      = null;
      m_param    = null;
      m_meta     = null;
      return false;
    }

    String getName() {
      return m_isParam ? m_param.getName() : m_col.getName();
    }

    short getType() {
      // (procedure column type (SQL_PARAM_TYPE_*, SQL_RESULT_COL))
      return m_isParam ? (short) m_param.getParameterType().getIntValue() : (short) java.sql.DatabaseMetaData.procedureColumnResult;
    }

    int getDataType() {
      return m_meta.getType();
    }

    String getTypeName() {
      return m_meta.getTypeName();
    }

    long getLength() {
      return m_isParam ? m_param.getColumnLength() : m_col.getColumnLength();
    }

    int getBufferLength() {
      // Character lengths are scaled by the maximum codepoint size, e.g. 100 characters at 4 bytes
      // gives 400. Binary uses 1 byte per unit; other types use their fixed size.
      if (m_meta.isCharacterType()) {
        return computeBufferSize(getLength(), getMaxCodepointSize(m_meta));
      } else if (m_meta.isBinaryType()) {
        return computeBufferSize(getLength(), 1);
      } else {
        return TypeUtilities.getSizeInBytes( m_meta.getType() );
      }
    }

    Integer getDecimalDigits() {
      short ret = -1;
      if (    /*non-concise type*/                   m_meta.isIntervalType()
            /* TIME*/                || java.sql.Types.TIME == m_meta.getType()
            /* TIMESTAMP*/        ||  java.sql.Types.TIMESTAMP == m_meta.getType() )
      {
        // Spec says "For TIMESTAMP data types, this is the number of digits in the fractional seconds component."
        ret = m_meta.getPrecision();
      }
      else if ( m_meta.isExactNumericType() ) // Spec says scale of NUMERIC, DECIMAL
      {
        ret = m_meta.getScale();
      }
      else if ( m_meta.isIntegerType() ) // Spec says scale of TINYINT, SMALLINT, INTEGER, BIGINT.
      {
        ret = 0;
      }
      // A negative precision or scale, or a type not listed above, is reported as null.
      return ret < 0 ? null : Integer.valueOf(ret);
    }

    Integer getNumPrecRadix() {
      int ret = -1;
      if ( m_meta.isIntegerType() || m_meta.isExactNumericType() ) {
        ret = 10; // Spec says 10 refers to "exact numeric type".
      }
      else if ( m_meta.isApproximateNumericType() )
      {
        ret = 2; // Spec says 2 refers to approximate numeric type.
      }
      // Types that are neither integer, exact nor approximate numeric report null.
      return ret < 0 ? null : ret;
    }

    Nullable getNullable() {
      return m_isParam ? m_param.getNullable() : m_col.getNullable();
    }

    String getRemarks() {
      return null;
    }

    String getColumnDef() {
      return null;
    }

    int getSqlDataType() {
      return getDataType(); // JDBC says: "SQL_DATA_TYPE will be the same as DATA_TYPE"
    }

    Integer getSqlDateTimeSub() {
      short ret = TypeUtilities.getIntervalCodeFromConciseType( getDataType() );
      // Code 0 means the type has no interval or datetime subcode and is reported as null.
      return ret == 0 ? null : Integer.valueOf(ret);
    }

    Integer getCharOctetLength() {
      // Character lengths are reported as UTF-16 octets.
      if ( m_meta.isCharacterType() ) {
        // Always 2 bytes per character here, e.g. 50 characters gives 100, independent of
        // getMaxCodepointSize.
        return computeBufferSize(getLength(), 2);
      } else if ( m_meta.isBinaryType() ) {
        return computeBufferSize(getLength(), 1);
      }
      return null;
    }

    int getOrdinal() {
      return m_ordinal;
    }

    /**
     * Returns the legacy size required to fit a payload of {@code codepoints} number of codepoints in the provided codepoint size.
     * Will return SQL_NO_TOTAL if this number overflows a 32-bit representation of bytes.
     *
     * @param codepoints a non-negative number of codepoints
     * @param codepointSize a positive number of bytes per codepoint
     * @return  the size in bytes
     */
    private int computeBufferSize(long codepoints, long codepointSize) {
      assert(codepoints >= 0);
      assert(codepointSize > 0);
      // If the result would overflow, set it to a special value and
      // return. This will cause SQLGetData to return SQL_NO_TOTAL
      if (codepointSize == 0 || Integer.MAX_VALUE / codepointSize < codepoints) {
        return SQL_NO_TOTAL;
      }
      return (int) (codepoints * codepointSize);
    }
  }
}
