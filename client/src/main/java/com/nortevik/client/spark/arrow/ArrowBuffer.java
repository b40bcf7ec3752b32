package com.nortevik.client.spark.arrow;

import com.nortevik.client.dsi.dataengine.utilities.DSITypeUtilities;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.api.HiveServer2BaseBuffer;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc42.internal.apache.arrow.memory.BufferAllocator;
import com.nortevik.client.jdbc42.internal.apache.arrow.memory.RootAllocator;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.DateDayVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.FieldVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.TimeStampMicroTZVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.VarCharVector;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.VectorSchemaRoot;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.ipc.ArrowStreamReader;
import com.nortevik.client.jdbc42.internal.apache.arrow.vector.util.TransferPair;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TColumnDesc;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TRowSet;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TSparkArrowBatch;
import com.nortevik.client.jdbc42.internal.jpountz.lz4.LZ4FrameInputStream;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Buffer of one block of Arrow results: the batches of TRowSet.arrowBatches (LZ4 frames when the result set metadata
 * says lz4Compressed) or one downloaded result file (m_resultFile, already decompressed by its download handler).
 * Each batch and each file is an Arrow IPC stream: the schema message, then record batches.
 * Values are read through ArrowDataRetrievers; values the server sends as text (timestamps with
 * ArrowTimestampAsString, decimals, complex types) are converted here.
 * Not thread safe.
 */
public class ArrowBuffer extends HiveServer2BaseBuffer {

  /** The next downloaded result file to load, set by the download manager before initializeBuffer(). */
  public byte[] m_resultFile;

  /** The rows of m_resultFile that belong to the result (the row count of its link); 0 for all. */
  public long m_totalRowsNeeded;

  private static BufferAllocator s_rootAllocator;

  private final List<TColumnDesc> m_columns;
  private final boolean m_isLz4Compressed;
  private final ArrowDataRetrievers m_retrievers;
  private BufferAllocator m_allocator;

  /** The loaded record batches, each a list of column vectors, and the buffer row each starts at. */
  private final List<List<FieldVector>> m_batches = new ArrayList<>();
  private final List<Integer> m_batchStarts = new ArrayList<>();
  private int m_loadedRows = 0;
  private int m_currentBatch = 0;

  /**
   * @param logger the connection log.
   * @param columns the result set columns.
   * @param isLz4Compressed true if the server compressed the Arrow batches it sends inline with LZ4 frames.
   * @param settings the connection settings.
   */
  public ArrowBuffer(ILogger logger, List<TColumnDesc> columns, boolean isLz4Compressed, HiveJDBCSettings settings) {
    super(logger, settings);
    m_columns = columns;
    m_isLz4Compressed = isLz4Compressed;
    m_retrievers = new ArrowDataRetrievers(logger, true);
  }

  /**
   * Loads one Arrow batch as the content of this buffer.
   */
  public void deserializeBatch(TSparkArrowBatch batch) throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger);
    clear();
    readStream(batch.getBatch(), m_isLz4Compressed);
    m_numRows = m_loadedRows;
  }

  /**
   * @return the values of the first row of a staging operation result (operation, presigned URL, local file,
   *         volume path, ...) as text; empty if there is no row.
   */
  public List<String> getUCVolIngestionOpDetails() throws ErrorException {
    LogUtilities.logFunctionEntrance(m_logger);
    List<String> details = new ArrayList<>();
    if (0 < m_numRows) {
      for (FieldVector vector : m_batches.get(0)) {
        details.add(getText(vector, 0));
      }
    }
    return details;
  }

  @Override
  public boolean getData(int column, long offset, long maxLength, DataWrapper data, int currentRowIdx,
      short sqlType, String query, HiveJDBCSettings settings) throws ErrorException {
    FieldVector vector = getVector(currentRowIdx, column);
    int row = currentRowIdx - m_batchStarts.get(m_currentBatch);

    switch (sqlType) {
      case Types.BIGINT:
        m_retrievers.setBigInt(sqlType, vector, row, data);
        break;
      case Types.INTEGER:
        m_retrievers.setInteger(sqlType, vector, row, data);
        break;
      case Types.SMALLINT:
        m_retrievers.setSmallInt(sqlType, vector, row, data);
        break;
      case Types.TINYINT:
        m_retrievers.setTinyInt(sqlType, vector, row, data);
        break;
      case Types.REAL:
        m_retrievers.setReal(sqlType, vector, row, data);
        break;
      case Types.DOUBLE:
        m_retrievers.setDouble(sqlType, vector, row, data);
        break;
      case Types.BOOLEAN:
        m_retrievers.setBoolean(sqlType, vector, row, data);
        break;
      case Types.DATE:
        if (vector instanceof DateDayVector) {
          m_retrievers.setDate(sqlType, vector, row, data);
        } else if (vector.isNull(row)) {
          data.setNull(sqlType);
        } else {
          data.setDate(Date.valueOf(getText(vector, row).trim()));
        }
        break;
      case Types.TIMESTAMP:
        if (vector instanceof TimeStampMicroTZVector) {
          m_retrievers.setTimestamp(sqlType, vector, row, data);
        } else if (vector.isNull(row)) {
          data.setNull(sqlType);
        } else if (vector.getObject(row) instanceof LocalDateTime) {
          data.setTimestamp(Timestamp.valueOf((LocalDateTime) vector.getObject(row)));
        } else {
          data.setTimestamp(convertTimestamp(getText(vector, row).trim()));
        }
        break;
      case Types.DECIMAL:
        Object decimal = vector.getObject(row);
        if (null == decimal) {
          data.setNull(sqlType);
        } else {
          data.setDecimal(decimal instanceof BigDecimal
              ? (BigDecimal) decimal : new BigDecimal(decimal.toString().trim()));
        }
        break;
      case Types.BINARY:
        if (vector.isNull(row)) {
          data.setNull(sqlType);
          return false;
        }
        try {
          return DSITypeUtilities.outputBytes(m_retrievers.getBinary(vector, row), data, offset, maxLength, sqlType);
        } catch (IncorrectTypeException e) {
          throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
              HiveJDBCMessageKey.HIVE_RESULTSET_DATA_RETRIEVING_ERR.name(), new String[]{"Data Type May Not Supported"});
        }
      case Types.NULL:
        data.setNull(sqlType);
        break;
      default:
        // character data, and the types the server sends as text
        String text = getText(vector, row);
        if (null == text) {
          data.setNull(sqlType);
        } else if (Types.CHAR == sqlType) {
          data.setChar(text);
        } else {
          return DSITypeUtilities.outputVarCharStringData(text, data, offset, maxLength);
        }
        break;
    }
    return false;
  }

  @Override
  public List<String> getStringColumn(int columnIndex) throws ErrorException {
    List<String> values = new ArrayList<>();
    for (int i = 0; i < m_numRows; i++) {
      FieldVector vector = getVector(i, columnIndex);
      values.add(getText(vector, i - m_batchStarts.get(m_currentBatch)));
    }
    return values;
  }

  @Override
  public List<Integer> getIntColumn(int columnIndex) throws ErrorException {
    List<Integer> values = new ArrayList<>();
    for (int i = 0; i < m_numRows; i++) {
      Object value = getVector(i, columnIndex).getObject(i - m_batchStarts.get(m_currentBatch));
      values.add(null == value ? null : ((Number) value).intValue());
    }
    return values;
  }

  @Override
  public int getNumColumns() {
    return m_columns.size();
  }

  /**
   * Loads the downloaded result file if the download manager set one, otherwise the Arrow batches of the fetch
   * response.
   */
  @Override
  protected void setNumRows() throws ErrorException {
    clear();
    if (null != m_resultFile) {
      byte[] file = m_resultFile;
      m_resultFile = null;
      readStream(file, false);
      m_numRows = (0 < m_totalRowsNeeded) ? (int) Math.min(m_loadedRows, m_totalRowsNeeded) : m_loadedRows;
    } else {
      TRowSet results = (null == m_hiveServer2Buffer) ? null : m_hiveServer2Buffer.getResults();
      if (null != results && results.isSetArrowBatches()) {
        for (TSparkArrowBatch batch : results.getArrowBatches()) {
          readStream(batch.getBatch(), m_isLz4Compressed);
        }
      }
      m_numRows = m_loadedRows;
    }
  }

  @Override
  protected void handleInitializeBuffer() throws ErrorException {
    // setNumRows() loaded the batches
  }

  @Override
  public void close() {
    clear();
    if (null != m_allocator) {
      m_allocator.close();
      m_allocator = null;
    }
  }

  private static synchronized BufferAllocator getRootAllocator() {
    if (null == s_rootAllocator) {
      s_rootAllocator = new RootAllocator();
    }
    return s_rootAllocator;
  }

  /**
   * Reads the record batches of one Arrow IPC stream and keeps their vectors.
   */
  private void readStream(byte[] bytes, boolean isLz4Compressed) throws ErrorException {
    try {
      if (null == m_allocator) {
        m_allocator = getRootAllocator().newChildAllocator("ArrowBuffer", 0, Long.MAX_VALUE);
      }
      InputStream input = new ByteArrayInputStream(bytes);
      if (isLz4Compressed) {
        input = new LZ4FrameInputStream(input);
      }
      try (ArrowStreamReader reader = new ArrowStreamReader(input, m_allocator)) {
        VectorSchemaRoot root = reader.getVectorSchemaRoot();
        while (reader.loadNextBatch()) {
          if (0 == root.getRowCount()) {
            continue;
          }
          List<FieldVector> vectors = new ArrayList<>();
          for (FieldVector vector : root.getFieldVectors()) {
            TransferPair pair = vector.getTransferPair(m_allocator);
            pair.transfer();
            vectors.add((FieldVector) pair.getTo());
          }
          m_batchStarts.add(m_loadedRows);
          m_batches.add(vectors);
          m_loadedRows += root.getRowCount();
        }
      }
    } catch (IOException | RuntimeException | LinkageError e) {
      // LinkageError: Arrow could not initialise its memory (java.nio not opened to it)
      LogUtilities.logError("Cannot read the Arrow results: " + e, m_logger);
      ErrorException error = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
          HiveJDBCMessageKey.HIVE_ROW_FETCHING_ERR.name(), String.valueOf(e));
      error.initCause(e);
      throw error;
    }
  }

  private FieldVector getVector(int row, int column) throws ErrorException {
    if (row < 0 || row >= m_numRows) {
      throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
          HiveJDBCMessageKey.HIVE_RESULTSET_DATA_RETRIEVING_ERR.name(), new String[]{"No row " + row + " in the buffer"});
    }
    if (row < m_batchStarts.get(m_currentBatch)) {
      m_currentBatch = 0;
    }
    while (m_currentBatch + 1 < m_batches.size() && row >= m_batchStarts.get(m_currentBatch + 1)) {
      m_currentBatch++;
    }
    return m_batches.get(m_currentBatch).get(column);
  }

  /**
   * @return the value as text (UTF-8 for character vectors), or null.
   */
  private String getText(FieldVector vector, int row) throws ErrorException {
    if (vector instanceof VarCharVector) {
      return m_retrievers.getString(vector, row);
    }
    Object value = vector.getObject(row);
    return (null == value) ? null : value.toString();
  }

  private void clear() {
    for (List<FieldVector> vectors : m_batches) {
      for (FieldVector vector : vectors) {
        vector.close();
      }
    }
    m_batches.clear();
    m_batchStarts.clear();
    m_loadedRows = 0;
    m_currentBatch = 0;
    m_numRows = 0;
  }
}
