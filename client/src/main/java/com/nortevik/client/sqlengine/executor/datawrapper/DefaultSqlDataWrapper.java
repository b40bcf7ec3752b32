package com.nortevik.client.sqlengine.executor.datawrapper;

import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.UUID;

/**
 * The executor's value of one SQL type, fixed when it is created: a {@link DataWrapper} that keeps its type whatever
 * it is set with, and reads its Java value in the form of each typed getter.
 */
public class DefaultSqlDataWrapper extends DataWrapper implements ISqlDataWrapper
{
    private final int m_sqlType;

    private DefaultSqlDataWrapper(int sqlType)
    {
        m_sqlType = sqlType;
        setNull();
    }

    /**
     * @param sqlType a java.sql.Types code
     * @return a wrapper of the type, holding NULL
     */
    public static ISqlDataWrapper initializeFromSqlType(short sqlType)
    {
        return new DefaultSqlDataWrapper(sqlType);
    }

    /**
     * @return whether a value of the source column can be put into a wrapper of the target column as it is, with no
     *         converter: the same type, or both character or both binary types (an array only with its converter)
     */
    public static boolean isImplicitConvSupported(IColumn source, IColumn target)
    {
        int sourceType = source.getTypeMetadata().getType();
        int targetType = target.getTypeMetadata().getType();
        return ((sourceType == targetType) && (Types.ARRAY != sourceType))
            || (TypeUtilities.isCharacterType(sourceType) && TypeUtilities.isCharacterType(targetType))
            || (TypeUtilities.isBinaryType(sourceType) && TypeUtilities.isBinaryType(targetType));
    }

    /**
     * Copies the value of one wrapper into another.
     */
    public static void setDataWrapperFromDataWrapper(ISqlDataWrapper source, ISqlDataWrapper target)
    {
        DataWrapper data = new DataWrapper();
        source.retrieveData(data);
        target.setValue(data);
    }

    @Override
    public int getType()
    {
        return m_sqlType;
    }

    @Override
    public void setData(int type, Object value)
    {
        super.setData(m_sqlType, value);
    }

    @Override
    public void setNull()
    {
        setNull(m_sqlType);
    }

    @Override
    public boolean getBoolean()
    {
        return (Boolean) getObject();
    }

    @Override
    public String getChar()
    {
        return (String) getObject();
    }

    @Override
    public byte[] getBinary()
    {
        return (byte[]) getObject();
    }

    @Override
    public short getTinyInt()
    {
        return getNumber().shortValue();
    }

    @Override
    public int getSmallInt()
    {
        return getNumber().intValue();
    }

    @Override
    public long getInteger()
    {
        return getNumber().longValue();
    }

    @Override
    public BigInteger getBigInt()
    {
        Object value = getObject();
        return (value instanceof BigInteger) ? (BigInteger) value : BigInteger.valueOf(getNumber().longValue());
    }

    @Override
    public float getReal()
    {
        return getNumber().floatValue();
    }

    @Override
    public double getDouble()
    {
        return getNumber().doubleValue();
    }

    @Override
    public BigDecimal getExactNumber()
    {
        Object value = getObject();
        return (value instanceof BigDecimal) ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    @Override
    public Date getDate()
    {
        return (Date) getObject();
    }

    @Override
    public Timestamp getTimestamp()
    {
        return (Timestamp) getObject();
    }

    @Override
    public java.util.Date getJavaUtilDate()
    {
        return (java.util.Date) getObject();
    }

    @Override
    public UUID getGuid()
    {
        return (UUID) getObject();
    }

    @Override
    public void setBinary(byte[] value)
    {
        setData(m_sqlType, value);
    }

    @Override
    public void setBigInt(BigInteger value)
    {
        setData(m_sqlType, value);
    }

    @Override
    public void setExactNumber(BigDecimal value)
    {
        setData(m_sqlType, value);
    }

    @Override
    public void setArray(IArray value)
    {
        setData(m_sqlType, value);
    }

    @Override
    public void setValue(DataWrapper data)
    {
        setData(m_sqlType, data.getObject());
    }

    @Override
    public void retrieveData(DataWrapper data)
    {
        data.setData(m_sqlType, getObject());
    }

    private Number getNumber()
    {
        return (Number) getObject();
    }
}
