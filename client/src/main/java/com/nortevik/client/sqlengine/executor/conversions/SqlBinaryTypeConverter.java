/*
 * Converts a source binary value into the target column's form. The constructor checks the target
 * type once and keeps the target column. Each convert call then reads the source bytes and writes
 * either hex text or bytes, depending on whether the target is character. It cuts the result to
 * the target's column length and reports the outcome in the ConversionResult.
 */
package com.nortevik.client.sqlengine.executor.conversions;

import com.nortevik.client.dsi.core.utilities.future.NonTrivialJDBCConversions;
import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.support.conv.ConversionResult;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.Arrays;

/**
 * Converts a binary value to a binary type, or to a character type as two hexadecimal digits a byte; a value longer
 * than the target column is cut with STRING_RIGHT_TRUNCATION.
 */
public class SqlBinaryTypeConverter implements ISqlConverter
{
    /**
     * The type and length of this column decide every conversion.
     */
    private final IColumn m_target;

    /**
     * @throws ErrorException the target type is neither binary nor character
     */
    public SqlBinaryTypeConverter(IColumn source, IColumn target) throws ErrorException
    {
        TypeMetadata targetType = target.getTypeMetadata();
        // An unsupported target fails when the converter is created, before any value is
        // converted.
        if (!targetType.isCharacterOrBinaryType())
        {
            throw SQLEngineExceptionFactory.conversionNotSupported(
                TypeUtilities.sqlTypeToString(source.getTypeMetadata().getType()),
                TypeUtilities.sqlTypeToString(targetType.getType()));
        }
        m_target = target;
    }

    @Override
    public ConversionResult convert(ISqlDataWrapper srcData, ISqlDataWrapper targetData) throws ErrorException
    {
        ConversionResult result = new ConversionResult();
        // The result stays SUCCESS unless a truncation below overrides it.
        result.setState(ConversionResult.TypeConversionState.SUCCESS);
        if (srcData.isNull())
        {
            // NULL becomes NULL with no length check.
            targetData.setNull();
            return result;
        }
        byte[] value = srcData.getBinary();
        // A length of zero or less imposes no limit, since both truncation checks require 0 <
        // length.
        long length = m_target.getColumnLength();
        if (m_target.getTypeMetadata().isCharacterType())
        {
            String hex = NonTrivialJDBCConversions.bytesToHex(value);
            // Length counts hex characters here: 3 bytes give 6 digits, and a length of 4 keeps
            // the first 4 digits.
            if ((0 < length) && (length < hex.length()))
            {
                hex = hex.substring(0, (int) length);
                result.setState(ConversionResult.TypeConversionState.STRING_RIGHT_TRUNCATION);
            }
            targetData.setChar(hex);
            return result;
        }
        // Length counts bytes here: a 5-byte value with length 3 keeps its first 3 bytes.
        if ((0 < length) && (length < value.length))
        {
            value = Arrays.copyOf(value, (int) length);
            result.setState(ConversionResult.TypeConversionState.STRING_RIGHT_TRUNCATION);
        }
        targetData.setBinary(value);
        return result;
    }
}
