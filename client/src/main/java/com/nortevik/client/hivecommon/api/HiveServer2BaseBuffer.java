/*
 * Base for buffers that hold one fetched batch of rows from the server. initializeBuffer is a
 * fixed sequence: the subclass first sets the row count and then does its own setup.
 * isGetNextBuffer compares a row index against that count to tell when the batch is used up.
 * Subclasses supply reads of single cells and of whole columns. convertTimestamp gives them a
 * shared string-to-timestamp conversion, with fallbacks to time-only and date-only values where
 * the settings and server version allow.
 */
package com.nortevik.client.hivecommon.api;

import com.nortevik.client.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.utilities.StringConverter;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.IServerVersion;
import com.nortevik.client.hivecommon.IServerVersionUtils;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TFetchResultsResp;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public abstract class HiveServer2BaseBuffer implements IHiveServerBuffer {

    public TFetchResultsResp m_hiveServer2Buffer = null;
    public ILogger m_logger = null;
    /**
     * Row count of the current batch. It stays 0 until setNumRows runs inside initializeBuffer.
     */
    protected int m_numRows = 0;

    public HiveJDBCSettings m_settings;

    public HiveServer2BaseBuffer(ILogger logger, HiveJDBCSettings settings) {
        m_logger = logger;
        m_settings = settings;
    }

    public TFetchResultsResp getHiveServer2Buffer() {
        return m_hiveServer2Buffer;
    }

    @Override
    public int getNumRowsInBuffer() {
        return m_numRows;
    }

    @Override
    public final void initializeBuffer() throws ErrorException {
        setNumRows();
        handleInitializeBuffer();
    }

    @Override
    public boolean isGetNextBuffer(int rowNum) throws ErrorException {
        // With 100 rows, index 99 still reads from this batch, while index 100 returns true to ask
        // for the next batch.
        return rowNum >= m_numRows;
    }

    @Override
    public void parseRow(int rowNum) throws ErrorException {
    }

    @Override
    public abstract boolean getData(int column, long offset, long maxLength, DataWrapper data, int currentRowIdx, short sqlType, String query, HiveJDBCSettings settings) throws ErrorException;

    public abstract List<String> getStringColumn(int columnIndex) throws ErrorException;

    public abstract List<Integer> getIntColumn(int columnIndex) throws ErrorException;

    public abstract int getNumColumns();

    protected abstract void setNumRows() throws ErrorException;

    protected abstract void handleInitializeBuffer() throws ErrorException;

    /**
     * Parses with the custom converter or Timestamp.valueOf, depending on the settings. If that
     * fails and time-only values are allowed, the string is parsed as a time and moved onto
     * today's date. If time parsing throws and the server allows date-only values, the string is
     * parsed as a date. Any other failure raises a row-fetching error.
     */
    protected Timestamp convertTimestamp(String strTimestamp) throws ErrorException {
        Timestamp timestamp = null;
        try {
            if (m_settings.m_useCustomTimestampConverter) {
                timestamp = NonTrivialJDBCConversions.stringToTimestamp(strTimestamp);
            } else {
                timestamp = Timestamp.valueOf(strTimestamp);
            }
        } catch (ConversionFailed | IllegalArgumentException e1) {
            IServerVersionUtils platformVersionUtils = m_settings.m_platformVersionUtils;
            IServerVersion serverVersion = m_settings.m_serverVersion;
            // Both the server version and the setting must allow time-only values before the time
            // fallback is tried.
            if (platformVersionUtils.supportsTimeOnlyTimestamp(serverVersion) && m_settings.m_supportTimeOnlyTimestamp) {
                try {
                    Time time = StringConverter.parseTime(strTimestamp, null);
                    // A null time leaves timestamp null, so null is returned without an error.
                    if (null != time) {
                        // A time-only value is placed on today's date.
                        Date today = Calendar.getInstance().getTime();
                        timestamp = new Timestamp(time.getTime());

                        // Time carries only the time of day, so day, month and year are
                        // overwritten with today's values; for example, "10:15:00" becomes today
                        // at 10:15.
                        timestamp.setDate(today.getDate());
                        timestamp.setMonth(today.getMonth());
                        timestamp.setYear(today.getYear());
                    }
                } catch (IllegalArgumentException e) {
                    // Reached only when time parsing throws. If the date parse yields null,
                    // control falls through to the error, which carries the time parse's message.
                    if (platformVersionUtils.supportsDateOnlyTimestamp(serverVersion)) {
                        java.sql.Date date = StringConverter.parseDate(strTimestamp, null);
                        if (null != date)
                            return new Timestamp(date.getTime());
                    }
                    throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.HIVE_ROW_FETCHING_ERR.name(), e.getMessage());
                }
            } else {
                // Conversion failed and time-only values are not allowed, so no fallback is tried.
                throw HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(HiveJDBCMessageKey.HIVE_ROW_FETCHING_ERR.name(), "Timestamp Conversion has failed.");
            }
        }
        return timestamp;
    }


}
