package com.nortevik.client.jdbc.interfaces;

import com.nortevik.client.jdbc.jdbc41.utilities.ResultSetUtilities;
import com.nortevik.client.support.IWarningListener;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Values read by 1-based index (a result set's columns), as ResultSetUtilities.getObjectByType uses them.
 */
public interface IndexedJDBCDataSource {
    /** Reads a value as an object of a class (getObject(int, Class)). */
    interface ObjectGetter {
        Object get(IndexedJDBCDataSource source, int index, Class<?> type) throws SQLException;
    }

    /** getObject(int, Class) of every indexed source. */
    ObjectGetter s_objectGetterWithClass =
        (source, index, type) -> ResultSetUtilities.getObjectByType(source, null, index, type);

    boolean getBoolean(int index) throws SQLException;

    byte getByte(int index) throws SQLException;

    short getShort(int index) throws SQLException;

    int getInt(int index) throws SQLException;

    long getLong(int index) throws SQLException;

    float getFloat(int index) throws SQLException;

    double getDouble(int index) throws SQLException;

    BigDecimal getBigDecimal(int index) throws SQLException;

    byte[] getBytes(int index) throws SQLException;

    String getString(int index) throws SQLException;

    Date getDate(int index) throws SQLException;

    Time getTime(int index) throws SQLException;

    Timestamp getTimestamp(int index) throws SQLException;

    Object getObject(int index) throws SQLException;

    Array getArray(int index) throws SQLException;

    /** @return Whether the last value read was SQL NULL. */
    boolean wasNull() throws SQLException;

    /** @return The listener giving the message source for errors. */
    IWarningListener getWarningListener();
}
