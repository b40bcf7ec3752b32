package com.nortevik.client.sqlengine.executor.datawrapper;

import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.UUID;

/**
 * One value of a SQL type as the SQL engine's executor computes with it: typed getters and setters for the Java
 * form of each type, and the exchange with the DSI's {@link DataWrapper}.
 */
public interface ISqlDataWrapper
{
    /**
     * @return the SQL type (java.sql.Types code) of the value
     */
    int getType();

    boolean isNull();

    /**
     * Sets SQL NULL, keeping the type.
     */
    void setNull();

    boolean getBoolean();

    String getChar();

    byte[] getBinary();

    /**
     * @return a TINYINT, which may be unsigned
     */
    short getTinyInt();

    /**
     * @return a SMALLINT, which may be unsigned
     */
    int getSmallInt();

    /**
     * @return an INTEGER, which may be unsigned
     */
    long getInteger();

    BigInteger getBigInt();

    float getReal();

    double getDouble();

    BigDecimal getExactNumber();

    Date getDate();

    Timestamp getTimestamp();

    /**
     * @return a DATE, TIME or TIMESTAMP
     */
    java.util.Date getJavaUtilDate();

    UUID getGuid();

    IArray getArray();

    void setChar(String value);

    void setBinary(byte[] value);

    void setTinyInt(short value);

    void setSmallInt(int value);

    void setInteger(long value);

    void setBigInt(BigInteger value);

    void setReal(float value);

    void setDouble(double value);

    void setExactNumber(BigDecimal value);

    void setTimestamp(Timestamp value);

    void setArray(IArray value);

    /**
     * @param data the value to hold, in the form DataWrapper documents
     */
    void setValue(DataWrapper data);

    /**
     * @param data where the value is put, with this wrapper's type
     */
    void retrieveData(DataWrapper data);
}
