package com.nortevik.client.dsi.core.utilities.impl.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.IJDBCExecution;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.support.IWarningListener;

import java.sql.Types;

/**
 * Base of the sources of the numeric types (BIT and BOOLEAN included): they convert to every numeric type and
 * to text.
 */
public abstract class NumericJDBCDataSource extends ConvertingJDBCDataSource {
    protected NumericJDBCDataSource(IWarningListener warningListener) {
        super(warningListener);
    }

    @Override
    protected boolean supportsConversionToRegisteredType(IJDBCExecution.OutputParameterRegistration registration) {
        int sqlType = getSqlTypeFromRegistration(registration);
        return TypeUtilities.isNumberType(sqlType) || Types.BIT == sqlType || Types.BOOLEAN == sqlType
            || Types.JAVA_OBJECT == sqlType || isCharType(sqlType);
    }
}
