/*
 * Produces one metadata row for each procedure identifier that the partially filtered base source
 * yields, and opens each one through the SQL data engine so the procedure type column can be
 * answered. moveToNextRow takes the next identifier from the base class, opens that procedure, and
 * keeps both as the current row. getMetadata reads names from the identifier and the type from the
 * opened procedure, so it must follow a moveToNextRow that returned true. hasMoreRows only asks
 * the base class and does not advance. closeCursor drops the current row.
 */
package com.nortevik.client.sqlengine.dsiext.dataengine.metadata;

import com.nortevik.client.dsi.core.impl.DSIDriver;
import com.nortevik.client.dsi.dataengine.filters.IFilter;
import com.nortevik.client.dsi.dataengine.utilities.DSITypeUtilities;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.nortevik.client.dsi.utilities.DSIMessageKey;
import com.nortevik.client.sqlengine.dsiext.dataengine.IMetadataHelper;
import com.nortevik.client.sqlengine.dsiext.dataengine.Identifier;
import com.nortevik.client.sqlengine.dsiext.dataengine.SqlDataEngine;
import com.nortevik.client.sqlengine.dsiext.dataengine.StoredProcedure;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DSIExtProceduresMetadataSource extends DSIExtPartiallyFilteredMetadataSource {
  private ILogger                               m_logger;
  /**
   * Identifier of the current row, set by moveToNextRow; it is null before the first move, after
   * the base source is exhausted, and after closeCursor.
   */
  private Identifier                            m_curRow = null;
  /**
   * Procedure opened for m_curRow; it is read only for PROCEDURE_TYPE, and it is null before the
   * first move and after closeCursor.
   */
  private StoredProcedure                       m_curProcedure = null;
  private SqlDataEngine                         m_dataEngine;

  /**
   * The constructor.
   * @param logger The logger interface.
   * @param dynamicMetadataColumns A map from column tags to metadata columns for columns that are not static.
   * @param dataEngine A non-null data engine.
   */
  @Deprecated
  public DSIExtProceduresMetadataSource(ILogger logger,
                                        Map<MetadataSourceColumnTag, String> dynamicMetadataColumns,
                                        IMetadataHelper metadataHelper,
                                        SqlDataEngine dataEngine)
  {
    // getIsODBC2 is called on dataEngine before init runs, so a null engine fails here; the
    // dynamic column map goes to the base class only and is not kept in this class.
    super(dynamicMetadataColumns, metadataHelper, MetadataSourceColumnTag.PROCEDURE_NAME, dataEngine.getIsODBC2());
    init(logger, dataEngine);
  }

  /**
   * The constructor.
   * @param logger The logger interface.
   * @param dataEngine A non-null data engine.
   * @param filters Filters to apply to the metadata
   */
  public DSIExtProceduresMetadataSource(ILogger logger,
                                        IMetadataHelper metadataHelper,
                                        SqlDataEngine dataEngine,
                                        List<IFilter> filters)
  {
    // Filters are handed to the base class, which decides which identifiers moveToNextRow will
    // receive.
    super(metadataHelper, MetadataSourceColumnTag.PROCEDURE_NAME, dataEngine.getIsODBC2(), filters);
    init(logger, dataEngine);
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
    // After this, getMetadata for the name or type columns has nothing to read until the next
    // successful moveToNextRow.
    m_curProcedure = null;
    m_curRow = null;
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
        return DSITypeUtilities.outputVarCharStringData(m_curRow.getCatalog(), data, startOffset, capacityInBytes);
      case SCHEMA_NAME:
        return DSITypeUtilities.outputVarCharStringData(m_curRow.getSchema()  , data, startOffset, capacityInBytes);
      case PROCEDURE_NAME:
        return DSITypeUtilities.outputVarCharStringData(m_curRow.getName()    , data, startOffset, capacityInBytes);
      // The input, output and result-set counts are not computed and are reported as SQL NULL
      // integers.
      case NUM_INPUT_PARAMS:
        data.setNull( java.sql.Types.INTEGER );
        break;
      case NUM_OUTPUT_PARAMS:
        data.setNull( java.sql.Types.INTEGER );
        break;
      case NUM_RESULT_SETS:
        data.setNull( java.sql.Types.INTEGER );
        break;
      case REMARKS:
        data.setNull( java.sql.Types.VARCHAR );
        break;
      // The value comes from the opened procedure's hasReturnValue, so a function that has a
      // return value yields procedureReturnsResult.
      case PROCEDURE_TYPE:
        // 2 = returns a result (function), 1 = no result (procedure)
        if ( m_curProcedure.hasReturnValue() ) {
          data.setSmallInt( java.sql.DatabaseMetaData.procedureReturnsResult );
        } else {
          data.setSmallInt( java.sql.DatabaseMetaData.procedureNoResult );
        }
        break;
      case SPECIFIC_NAME:
        // For now, just return an empty string.
        return DSITypeUtilities.outputVarCharStringData("", data, startOffset, capacityInBytes);
      default:
        throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_METADATA_COLUMN_TAG.name(),
            columnTag.name());
    }
    // Fixed-width and NULL values are written whole, so only the string cases above can report
    // truncation.
    return /* no truncation */ false;
  }

  @Override
  public boolean hasMoreRows() throws ErrorException
  {
    LogUtilities.logFunctionEntrance(m_logger);
    // This only asks whether another identifier exists and does not consume it, so repeated calls
    // skip no rows; only moveToNextRow takes the next one.
    return hasNextProcedureOrTable();
  }

  @Override
  public boolean moveToNextRow()
  {
    LogUtilities.logFunctionEntrance(m_logger);

    // This is where the cursor advances; the base class returns null once no filtered identifier
    // is left.
    m_curRow = getNextProcedureOrTable();
    if (m_curRow == null) {
      return false;
    }

    StoredProcedure procedure;
    try {
      // The procedure is opened only to answer PROCEDURE_TYPE; a checked failure is wrapped in
      // RuntimeException because this override declares no checked exceptions.
      procedure = m_dataEngine.openProcedure(m_curRow.getCatalog(), m_curRow.getSchema(), m_curRow.getName());
    } catch (ErrorException e) {
      throw new RuntimeException(e);
    }

    // A null result for a name that the metadata helper supplied throws NullPointerException, with
    // the engine class and the three name parts in the message; m_curRow is already updated at
    // that point, while m_curProcedure still holds the previous procedure.
    Objects.requireNonNull(procedure,
      () -> String.format("%s.openProcedure(\"%s\", \"%s\", \"%s\") returned NULL, even though that Catalog/Schema/ProcedureName was returned from the metadata helper!",
                          m_dataEngine.getClass().getName(), m_curRow.getCatalog(), m_curRow.getSchema(), m_curRow.getName()));

    m_curProcedure = procedure;
    return true;
  }

  private void init(ILogger logger, SqlDataEngine dataEngine)
  {
    m_logger = logger;
    m_dataEngine = dataEngine;
  }

}
