package com.nortevik.client.sqlengine.executor.conversions;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Types;

/**
 * Creates the converter of a value from one column's type to another's, through the factory of the source type:
 * approximate numbers, arrays and binaries. A data engine with conversions of its own overrides
 * {@link #createCustomConverter}.
 */
public class SqlConverterGenerator
{
    /**
     * @return the converter
     * @throws ErrorException no converter converts the source type to the target type
     */
    public ISqlConverter createConverter(IColumn source, IColumn target) throws ErrorException
    {
        TypeMetadata sourceType = source.getTypeMetadata();
        ISqlConverterFactory factory;
        if (sourceType.isApproximateNumericType())
        {
            factory = new SqlApproxNumConverterFactory();
        }
        else if (Types.ARRAY == sourceType.getType())
        {
            factory = new SqlArrayConverterFactory();
        }
        else if (sourceType.isBinaryType())
        {
            factory = new SqlBinaryTypeConverterFactory();
        }
        else
        {
            throw SQLEngineExceptionFactory.conversionNotSupported(
                TypeUtilities.sqlTypeToString(sourceType.getType()),
                TypeUtilities.sqlTypeToString(target.getTypeMetadata().getType()));
        }
        return factory.createSqlConverter(source, target);
    }

    /**
     * @return the data engine's own converter of the source type to the target type, or null to use the standard
     *         ones: by default null
     */
    public ISqlConverter createCustomConverter(IColumn source, IColumn target) throws ErrorException
    {
        return null;
    }
}
