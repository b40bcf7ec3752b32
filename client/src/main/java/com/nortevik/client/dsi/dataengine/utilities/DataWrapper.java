package com.nortevik.client.dsi.dataengine.utilities;

import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Holds one value moving between the data engine and the JDBC layer: its SQL type (java.sql.Types)
 * and its Java value (null for SQL NULL). Numbers are held as Long, Double, Float or BigDecimal,
 * characters as String, binaries as byte[], arrays as IArray.
 */
public class DataWrapper {
    private int m_type = Types.NULL;
    private Object m_value;

    /** @return The SQL type of the value. */
    public int getType() {
        return m_type;
    }

    /** @return The value, null for SQL NULL. */
    public Object getObject() {
        return m_value;
    }

    public boolean isNull() {
        return null == m_value;
    }

    /** @return The value of an ARRAY. */
    public IArray getArray() {
        return (IArray) m_value;
    }

    /**
     * @param type  The SQL type of value.
     * @param value The value in the Java form this class documents; null for SQL NULL.
     */
    public void setData(int type, Object value) {
        m_type = type;
        m_value = value;
    }

    /**
     * Sets a value of a type code held as a short (the form of TypeMetadata), a number in any Java form: it is
     * held in the form this class documents for the type.
     *
     * @throws IncorrectTypeException value is not a value of type.
     */
    public void setData(short type, Object value) throws IncorrectTypeException {
        Object data = value;
        if (null != value && TypeUtilities.isNumberType(type)) {
            if (!(value instanceof Number)) {
                throw new IncorrectTypeException();
            }
            Number numberValue = (Number) value;
            data = TypeUtilities.isIntegerType(type) ? Long.valueOf(numberValue.longValue())
                : (Types.REAL == type) ? Float.valueOf(numberValue.floatValue())
                : TypeUtilities.isApproximateNumericType(type) ? Double.valueOf(numberValue.doubleValue())
                : new BigDecimal(numberValue.toString());
        } else if (null != value && ((TypeUtilities.isCharacterType(type) && !(value instanceof String))
            || (TypeUtilities.isBinaryType(type) && !(value instanceof byte[])))) {
            throw new IncorrectTypeException();
        }
        setData((int) type, data);
    }

    public void setNull(int type) {
        setData(type, null);
    }

    public void setChar(String value) {
        setData(Types.CHAR, value);
    }

    public void setVarChar(String value) {
        setData(Types.VARCHAR, value);
    }

    public void setInteger(long value) {
        setData(Types.INTEGER, value);
    }

    /** @param value The value, null for SQL NULL. */
    public void setInteger(Integer value) {
        setData(Types.INTEGER, null == value ? null : Long.valueOf(value));
    }

    public void setSmallInt(int value) {
        setData(Types.SMALLINT, (long) value);
    }

    /** @param value The value, null for SQL NULL. */
    public void setSmallInt(Integer value) {
        setData(Types.SMALLINT, null == value ? null : Long.valueOf(value));
    }

    public void setTinyInt(short value) {
        setData(Types.TINYINT, (long) value);
    }

    public void setBigInt(long value) {
        setData(Types.BIGINT, value);
    }

    public void setBoolean(boolean value) {
        setData(Types.BOOLEAN, value);
    }

    public void setDate(Date value) {
        setData(Types.DATE, value);
    }

    public void setTimestamp(Timestamp value) {
        setData(Types.TIMESTAMP, value);
    }

    public void setDouble(double value) {
        setData(Types.DOUBLE, value);
    }

    public void setReal(float value) {
        setData(Types.REAL, value);
    }

    public void setDecimal(BigDecimal value) {
        setData(Types.DECIMAL, value);
    }
}
