/*
 * Reads a UUID through the abstract get, offers it as text, and reports which registered output
 * parameter types the value can be converted to.
 */
package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.nortevik.client.dsi.exceptions.ConversionFailed;
import com.nortevik.client.dsi.exceptions.IncorrectTypeException;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.SQLException;
import java.util.UUID;

public abstract class GuidJDBCDataSource extends ConvertingJDBCDataSource
{
    public GuidJDBCDataSource(IWarningListener listener)
    {
        super(listener);
    }

    @Override
    public abstract UUID get() throws ErrorException;

    @Override
    public String getString()
        throws ErrorException, IncorrectTypeException, ConversionFailed, SQLException
    {
        UUID value = get();
        // UUID.toString yields the 36-character hyphenated form, and NULL stays null.
        return (null == value) ? null : value.toString();
    }

    @Override
    protected boolean supportsConversionToRegisteredType(
        IJDBCExecution.OutputParameterRegistration parameterInfo)
    {
        // SQL_GUID and JAVA_OBJECT registrations are accepted. Every other type is accepted only
        // if isCharType returns true for it.
        int paramType = getSqlTypeFromRegistration(parameterInfo);
        switch (paramType)
        {
            case -11: // SQL_GUID
            case java.sql.Types.JAVA_OBJECT:
                return true;

            default:
                return isCharType(paramType);
        }
    }
}
