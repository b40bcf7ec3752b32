/*
 * Converts a non-null source value, read as a double, into the target column's SQL type, and
 * returns a ConversionResult whose state the ApproxNumConverter helpers fill in. The constructor
 * caches the target metadata and type once. Each convert call then dispatches on that cached type
 * to one helper, passing the same result object so the helper can record truncation or range
 * problems. A null source becomes a null target with SUCCESS. A target type not handled by the
 * switch raises a conversion-not-supported error.
 */
package com.nortevik.client.sqlengine.executor.conversions;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.support.conv.ApproxNumConverter;
import com.nortevik.client.support.conv.ConversionResult;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Types;

/**
 * @exclude
 */
public class SqlApproxNumConverter implements ISqlConverter {

    private final IColumn m_targetMeta;
    private final short m_targetType;

    public SqlApproxNumConverter(
            IColumn srcColumnMeta,
            IColumn tgtColumnMeta)
    {
        // This check runs only when assertions are enabled; otherwise any source type is accepted,
        // and convert simply reads it with getDouble.
        assert srcColumnMeta.getTypeMetadata().isApproximateNumericType();

        m_targetMeta = tgtColumnMeta;
        // Cached so each convert call switches on a short without reading the metadata again.
        m_targetType = m_targetMeta.getTypeMetadata().getType();
    }

    public ConversionResult convert(ISqlDataWrapper srcData,
                                    ISqlDataWrapper tgtData)
                                        throws ErrorException {

        ConversionResult result = new ConversionResult();

        // Checked before getDouble so a null source never reaches the numeric helpers and always
        // reports SUCCESS.
        if (srcData.isNull()) {
            tgtData.setNull();
            result.setState(ConversionResult.TypeConversionState.SUCCESS);
            return result;
        }
        double value = srcData.getDouble();
        switch (m_targetType) {
            case Types.TINYINT : {
                // The target's signedness is passed so the helper can judge range against the
                // signed or unsigned bounds of the column.
                tgtData.setTinyInt(ApproxNumConverter.toTinyInt(value,
                                                  m_targetMeta.getTypeMetadata().isSigned(),
                                                  result));
                break;
            }
            case Types.SMALLINT : {
                tgtData.setSmallInt(ApproxNumConverter.toSmallInt(value,
                                                   m_targetMeta.getTypeMetadata().isSigned(),
                                                   result));
                break;
            }
            case Types.INTEGER : {
                tgtData.setInteger(ApproxNumConverter.toInteger(value,
                                                m_targetMeta.getTypeMetadata().isSigned(),
                                                result));
                break;
            }
            case Types.NUMERIC :
            case Types.DECIMAL : {
                // NUMERIC and DECIMAL share one path; the target column's precision and scale
                // bound the BigDecimal the helper builds.
                tgtData.setExactNumber(ApproxNumConverter.toBigDecimal(value,
                                                         m_targetMeta.getTypeMetadata().getPrecision(),
                                                         m_targetMeta.getTypeMetadata().getScale(),
                                                         result));
                break;
            }
            case Types.BIGINT : {
                tgtData.setBigInt(ApproxNumConverter.toBigInt(value,
                                                  m_targetMeta.getTypeMetadata().isSigned(),
                                                  result));
                break;
            }
            case Types.REAL : {
                // A REAL target is narrowed from double to float, and the helper records any
                // resulting problem in result.
                tgtData.setReal(ApproxNumConverter.toFloat(value, result));
                break;
            }
            case -8:  // SQL_WCHAR
            case -9:  // SQL_WVARCHAR
            case -10: // SQL_WLONGVARCHAR
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
                // Wide and plain character targets share one path, and the text is limited by the
                // target column length passed to the helper.
                tgtData.setChar(ApproxNumConverter.toChar(
                        value,
                        m_targetMeta.getColumnLength(),
                        result));
                break;
            default :
                // Every type not listed above ends here, including DOUBLE and FLOAT targets; the
                // source type name comes from srcData and the target name from the cached type.
                throw SQLEngineExceptionFactory.conversionNotSupported(
                TypeUtilities.sqlTypeToString((short)srcData.getType()),
                TypeUtilities.sqlTypeToString(m_targetType));
        }

        return result;
    }
}
