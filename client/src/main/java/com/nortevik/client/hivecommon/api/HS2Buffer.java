/*
 * Reads cell values out of a row-oriented Thrift result, held by the inherited
 * m_hiveServer2Buffer, in which each row is a list of TColumnValue. getData picks the member of
 * the TColumnValue that matches the SQL type already resolved for the column and copies it into
 * the DataWrapper. When that member has no value set, the wrapper is marked null instead.
 * getIntColumn and getStringColumn walk every buffered row for one column, and setNumRows records
 * the row count in the inherited m_numRows.
 */
package com.nortevik.client.hivecommon.api;

import com.nortevik.client.dsi.dataengine.utilities.DSITypeUtilities;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.dataengine.HiveJDBCQueryAnalyserUtils;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TColumnValue;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is not thread safe, calling methods on this class from multiple
 * threads requires external synchronization.
 *
 */

public class HS2Buffer extends HiveServer2BaseBuffer
{
    private final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    public HS2Buffer(ILogger log, HiveJDBCSettings settings)
    {
        super(log, settings);
    }

    /**
     * Rows are read directly from the result on each call, so there is nothing to prepare here.
     */
    @Override
    protected void handleInitializeBuffer()
            throws ErrorException {}


    @Override
    public void close(){}


    /**
     * For BINARY and VARCHAR this returns the result of the output helper, which writes from
     * offset up to maxLength. Every other type, and a null BINARY or VARCHAR value, returns false.
     * The query text is consulted only for VARCHAR, and an unsupported SQL type raises an
     * ErrorException.
     */
    @Override
    public boolean getData(int column, long offset, long maxLength,
            DataWrapper data, int currentRowIdx, short sqlType, String query, HiveJDBCSettings settings) throws ErrorException{

        // Column index in Hive's data structures start at 0.
        TColumnValue entry = m_hiveServer2Buffer.getResults().getRows().get(currentRowIdx).getColVals().get(column);

        //Hive SQL data type will be mapped to a SQL data type returned from resultSetMetadata checking and mapping method
        //A data wrapper is created based on the Hive SQL data type
        switch (sqlType) {
            case java.sql.Types.BIGINT:
                // BIGINT reads the 64-bit member. Each case checks isSetValue on its own member,
                // and a member without a set value makes the wrapper null.
                if (entry.getI64Val().isSetValue()) {
                    data.setInteger(entry.getI64Val().getValue());
                } else {
                    data.setNull(sqlType);
                }
                break;
            case java.sql.Types.INTEGER:
                if (entry.getI32Val().isSetValue()) {
                    data.setInteger(entry.getI32Val().getValue());
                } else {
                    data.setNull(sqlType);
                }
                break;
            case java.sql.Types.SMALLINT:
                //Newer servers send smallint values in the i16 buffer
                if (settings.m_platformVersionUtils.supportI16BufferForSmallInt(settings.m_serverVersion)) {
                    if (entry.getI16Val().isSetValue()) {
                        data.setSmallInt(entry.getI16Val().getValue());
                    } else {
                        data.setNull(sqlType);
                    }
                }
                else {
                    if (entry.getI32Val().isSetValue()) {
                        // Older servers send SMALLINT in the 32-bit member. The cast keeps the low
                        // 16 bits, so in-range values such as -300 pass through unchanged.
                        data.setSmallInt((short) entry.getI32Val().getValue());
                    } else {
                        data.setNull(sqlType);
                    }
                }
                break;
            case java.sql.Types.TINYINT:
                if(entry.getByteVal().isSetValue()){
                    // The byte is widened to short with its sign kept, so -5 stays -5.
                    short tinyIntValue = entry.getByteVal().getValue();
                    data.setTinyInt(tinyIntValue);
                } else {
                    data.setNull(sqlType);
                }
                break;
            case java.sql.Types.REAL:
                if (entry.getDoubleVal().isSetValue()) {
                    // REAL values arrive in the double member and are narrowed back to float.
                    data.setReal((float) entry.getDoubleVal().getValue());
                } else {
                    data.setNull(sqlType);
                }
                break;
            case java.sql.Types.DATE:
                if (entry.getStringVal().isSetValue() && entry.getStringVal().getValue() != null) {
                    // Date.valueOf needs yyyy-[m]m-[d]d text. Any other form throws
                    // IllegalArgumentException, which this method does not catch.
                    Date date = Date.valueOf(entry.getStringVal().getValue());
                    data.setDate(date);
                } else {
                    data.setNull(sqlType);
                }
                break;
            case java.sql.Types.TIMESTAMP:
                // The text is read before isSetValue is checked. Conversion to a timestamp is left
                // to convertTimestamp.
                String rawTimestamp = entry.getStringVal().getValue();

                if (entry.getStringVal().isSetValue() && null != rawTimestamp) {
                    data.setTimestamp(convertTimestamp(rawTimestamp));
                } else {
                    data.setNull(sqlType);
                }
                break;
             case java.sql.Types.BOOLEAN:
                if(entry.getBoolVal().isSetValue()) {
                    data.setBoolean(entry.getBoolVal().isValue());
                } else {
                    data.setNull(sqlType);
                }
                break;
            case java.sql.Types.DECIMAL:
                if (entry.getStringVal().isSetValue() && entry.getStringVal().getValue() != null) {
                    // BigDecimal keeps the scale of the text, so "12.50" has scale 2. Text that is
                    // not a number throws NumberFormatException.
                    BigDecimal bigDecaimlValue = new BigDecimal(entry.getStringVal().getValue());
                    data.setDecimal(bigDecaimlValue);
                } else {
                    data.setNull(sqlType);
                }
                break;
            case java.sql.Types.DOUBLE:
                if (entry.getDoubleVal().isSetValue()) {
                    data.setDouble(entry.getDoubleVal().getValue());
                } else {
                    data.setNull(sqlType);
                }
                break;
            case java.sql.Types.BINARY:
                if(entry.getStringVal().isSetValue()){
                    String value = entry.getStringVal().getValue();
                    if(null == value){
                        data.setNull(sqlType);
                        return false;
                    }

                    try{
                        // The string is re-encoded as UTF-8 bytes and then copied out starting at
                        // offset. Both failure types are reported with the same retrieval error.
                        return DSITypeUtilities.outputBytes(value.getBytes("UTF8"), data, offset, maxLength, sqlType);
                    }catch(IncorrectTypeException be){
                        throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                                HiveJDBCMessageKey.HIVE_RESULTSET_DATA_RETRIEVING_ERR.name(), new String[]{"Data Type May Not Supported"});
                    }catch (UnsupportedEncodingException e) {
                        throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                                HiveJDBCMessageKey.HIVE_RESULTSET_DATA_RETRIEVING_ERR.name(), new String[]{"Data Type May Not Supported"});
                    }
                } else {
                    data.setNull(sqlType);
                }
                break;
            case java.sql.Types.CHAR:
                // CHAR passes the string member straight through, with no isSetValue check.
                data.setChar(entry.getStringVal().getValue());
                break;
            case java.sql.Types.VARCHAR:
                if (entry.getStringVal().isSetValue()) {
                    String buffer = entry.getStringVal().getValue();
                    if (null == buffer) {
                        data.setNull(sqlType);
                        return false;
                    }
                    // Only DESCRIBE output is trimmed; results of other queries keep their spaces.
                    String queryType = HiveJDBCQueryAnalyserUtils.queryAnalysis(query);
                    if (queryType.equalsIgnoreCase("DESCRIBE")) {
                        // Trim padding from DESCRIBE output.
                        return DSITypeUtilities
                                .outputVarCharStringData(buffer.trim(), data, offset, maxLength);
                    }
                    return DSITypeUtilities
                            .outputVarCharStringData(buffer, data, offset, maxLength);
                } else {
                    data.setNull(sqlType);
                }
                break;
            default:
                throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
                        HiveJDBCMessageKey.HIVE_RESULTSET_DATA_RETRIEVING_ERR.name(), new String[]{"Data Type May Not Supported"});
        }
        // Types that are not copied out through an output helper report false after the wrapper
        // has been filled or nulled.
        return false;
    }


    public Integer getInt(int row, int column)
    {   // Column index in Hive's data structures start at 0.
        // Reads the 32-bit member without checking whether it is set.
        return m_hiveServer2Buffer.getResults().getRows().get(row).getColVals().get(column).getI32Val().getValue();
    }


    @Override
    public List<Integer> getIntColumn(int column)
    {
        List<Integer> intColumn = new ArrayList<Integer>();

        // Calls getInt once per buffered row, so the list holds getNumRowsInBuffer entries in row
        // order.
        for (int i = 0; i < getNumRowsInBuffer(); i++)
        {
            intColumn.add(getInt(i, column));
        }

        return intColumn;
    }


    @Override
    public int getNumColumns()
    {   // Column index in Hive's data structures start at 0.
        // Counts columns from the first row, so at least one row must be buffered; otherwise
        // get(0) throws IndexOutOfBoundsException.
        return m_hiveServer2Buffer.getResults().getRows().get(0).getColVals().size();
    }


    public String getString(int row, int column)
    {
        // Column index in Hive's data structures start at 0.
        return m_hiveServer2Buffer.getResults().getRows().get(row).getColVals().get(column).getStringVal().getValue();
    }


    @Override
    public List<String> getStringColumn(int column)
    {
        //Collects the whole column from the rows in the buffer
        List<String> stringColumn = new ArrayList<String>();
        for (int i = 0; i < getNumRowsInBuffer(); i++) {
            // Values are added exactly as getString returns them, in row order, with no null
            // filtering.
            stringColumn.add(getString(i, column));
        }

        return stringColumn;
    }


    @Override
    public void setNumRows() throws ErrorException
    {
        // Copies the row count of the current result into m_numRows. The value does not follow a
        // later change of result on its own, so this must be called again after such a change.
        m_numRows = m_hiveServer2Buffer.getResults().getRowsSize();
    }

}
