/*
 * Stores UUID values into a sink by passing each UUID, or null, to an abstract doSet. set(Object)
 * takes UUIDs directly, setString parses the standard text form, and setNull accepts only
 * character, GUID, NULL and object type codes.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.SQLException;
import java.util.UUID;

public abstract class GuidJDBCDataSink extends ConvertingJDBCDataSink
{
    public GuidJDBCDataSink(IWarningListener listener)
    {
        super(listener);
    }

    @Override
    public void set(Object value) throws IncorrectTypeException, ErrorException
    {
        // null passes this check and reaches doSet as null. Any non-UUID type, a String included,
        // raises IncorrectTypeException.
        if (value != null && !(value instanceof UUID))
        {
            throw new IncorrectTypeException();
        }

        doSet((UUID)value);
    }

    @Override
    public void setNull(int nullType)
        throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        // Any type code not listed, such as Types.INTEGER, raises IncorrectTypeException and
        // nothing is stored.
        switch (nullType)
        {
            case -11: // SQL_GUID
            case -10: // SQL_WLONGVARCHAR
            case java.sql.Types.NVARCHAR:
            case -8: // SQL_WCHAR
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.NULL:
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
            case java.sql.Types.JAVA_OBJECT:
                doSet(null);
                return;

            default:
                throw new IncorrectTypeException();
        }
    }

    @Override
    public void setString(String x)
        throws IncorrectTypeException, ConversionFailed, SQLException, ErrorException
    {
        if (null == x)
        {
            // CHAR is one of the codes setNull accepts, so a null string ends in doSet(null).
            setNull(java.sql.Types.CHAR);
        }
        else
        {
            try
            {
                // The hyphenated form parses, e.g. "123e4567-e89b-12d3-a456-426614174000", while
                // "not-a-uuid" throws IllegalArgumentException, which is reported as
                // ConversionFailed.
                doSet(UUID.fromString(x));
            }
            catch (IllegalArgumentException ex)
            {
                throw new ConversionFailed(ex);
            }
        }
    }

    protected abstract void doSet(UUID value) throws ErrorException;
}
