package com.nortevik.client.sqlengine.executor.conversions;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.exceptions.InvalidOperationException;
import com.nortevik.client.sqlengine.executor.datawrapper.DefaultSqlDataWrapper;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.util.DataRetrievalUtil;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.utilities.SQLEngineMessageKey;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.Warning;
import com.nortevik.client.support.WarningCode;
import com.nortevik.client.support.conv.ConversionResult;
import com.nortevik.client.support.exceptions.DiagState;
import com.nortevik.client.support.exceptions.ErrorException;

/**
* Utility class that provides several helper methods for implementers
* of conversion functionality.
*/
public class ConversionUtil {

    /**
     * This class is not intended for instantiation.
     */
    private ConversionUtil() { /* nothing */ }

    /**
     * Checks the given conversion result status and throws the appropriate error
     * based on that status.
     * @param result Conversion result status
     * @param throwOnTruncation Flag that should be set to true if client wants to
     * throw for truncation issues, false if they should be ignored instead.
     * @param paramNumber Column number for which this result has been generated  -1 indicates an
     * invalid or no column number
     * @param currentRowNum Row number (starting at 1) for which the results are being check,
     * -1 indicates an invalid value, pass -1 if row number is not known
     *
     * @exception com.nortevik.client.support.exceptions.ErrorException throws exception for the error
     */
    public final static void checkForErrorOnly(ConversionResult result,
                                               boolean throwOnTruncation,
                                               int paramNumber,
                                               int currentRowNum)
            throws ErrorException {

        // Never posts warnings. Truncation-type states throw only when throwOnTruncation is set.
        // Here that one flag also covers string truncation, unlike checkResult. Range, interval,
        // attribute, cast and invalid-data states always throw.
        switch (result.getState()) {
            case STRING_RIGHT_TRUNCATION : {
                if (throwOnTruncation) {
                    throw new ErrorException(
                            DiagState.DIAG_STR_RIGHT_TRUNC_ERR,
                            SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                            SQLEngineMessageKey.STRING_RIGHT_TRUNCATION.name(),
                            currentRowNum,
                            paramNumber);
                } // else we want string right truncation
                break;
            }
            // Both rounding directions map to the same fractional-truncation diagnostic.
            case FRAC_TRUNCATION_ROUNDED_UP :
            case FRAC_TRUNCATION_ROUNDED_DOWN : {
                if (throwOnTruncation) {
                    throw new ErrorException(
                            DiagState.DIAG_FRACTIONAL_TRUNC,
                            SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                            SQLEngineMessageKey.FRAC_TRUNCATION.name(),
                            currentRowNum,
                            paramNumber);
                } // else do nothing
                break;
            }
            // Out-of-range values throw regardless of throwOnTruncation. Only the truncation-type
            // states are governed by the flag.
            case NUMERIC_OUT_OF_RANGE_TOO_LARGE :
            case NUMERIC_OUT_OF_RANGE_TOO_SMALL : {
                throw new ErrorException(
                        DiagState.DIAG_NUM_VAL_OUT_OF_RANGE,
                        SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                        SQLEngineMessageKey.CONV_NUMERIC_OUT_OF_RANGE.name(),
                        currentRowNum,
                        paramNumber);
            }
            // Datetime overflow follows the same flag as fractional truncation, not a separate
            // one.
            case DATETIME_OVERFLOW : {
                if (throwOnTruncation) {
                    throw new ErrorException(
                            DiagState.DIAG_DATETIME_OVERFLOW,
                            SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                            SQLEngineMessageKey.DATETIME_OVERFLOW.name(),
                            currentRowNum,
                            paramNumber);
                } // else do nothing
                break;
            }
            case INTERVAL_OVERFLOW_TOO_LARGE :
            case INTERVAL_OVERFLOW_TOO_SMALL : {
                throw new ErrorException(
                        DiagState.DIAG_INTERVAL_OVERFLOW,
                        SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                        SQLEngineMessageKey.INTERVAL_FIELD_OVERFLOW.name(),
                        currentRowNum,
                        paramNumber);
            }
            case RESTRICTED_DATA_TYPE_ATTR_VIOLATION : {
                throw new ErrorException(
                        DiagState.DIAG_RESTRICTED_DATA_TYPE_ATTR_VIOLATION,
                        SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                        SQLEngineMessageKey.INVALID_MULTI_FIELD_INTERVAL_CONV.name(),
                        currentRowNum,
                        paramNumber);
            }
            case INVALID_CHAR_VAL_FOR_CAST : {
                throw new ErrorException(
                        DiagState.DIAG_INVALID_CHAR_VAL_FOR_CAST,
                        SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                        SQLEngineMessageKey.INVALID_CHAR_FOR_CAST.name(),
                        currentRowNum,
                        paramNumber);
            }
            case INVALID_DATA: {
                throw new ErrorException(
                        DiagState.DIAG_GENERAL_ERROR,
                        SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                        SQLEngineMessageKey.CONV_LOGIC_ERROR.name(),
                        currentRowNum,
                        paramNumber);
            }
            // This is the case:
            // SQL_INTEGER <= SQL_DOUBLE, SQL_REAL, SQL_FLOAT
            // SQL_BIGINT  <= SQL_DOUBLE, SQL_REAL, SQL_FLOAT, SQL_DECIMAL, SQL_NUMERIC
            case INTEGRAL_PRECISION_LOSS : {
                // just ignore
                break;
            }

            // Any state not listed above, including SUCCESS, is accepted silently. checkResult
            // instead rejects unlisted states.
            default: // do nothing
        }

        return;
    }

    /**
     * Checks the given conversion result status and throws the appropriate error/warning
     * based on that status.
     * @param result Conversion result status
     * @param throwOnTruncation Flag that should be set to true if client wants to
     * throw for fractional and datetime truncation issues, false if a warning should be posted instead.
     * @param throwOnStringTruncation Flag that should be set to true if client wants to
     * throw when String right truncation occurs, false if a warning should be posted instead.
     * @param warningListener The listener to which a warning (if applicable) should be issued
     * @param paramNumber Column number for which this result has been generated  -1 indicates an
     * invalid or no column number
     * @param currentRowNum Row number (starting at 1) for which the results are being check,
     * -1 indicates an invalid value, pass -1 if row number is not known
     *
     * @exception com.nortevik.client.support.exceptions.ErrorException throws exception for the error
     */
    public final static void checkResult(ConversionResult result,
                                         boolean throwOnTruncation,
                                         boolean throwOnStringTruncation,
                                         IWarningListener warningListener,
                                         int paramNumber,
                                         int currentRowNum)
            throws ErrorException {

        // Each truncation-type state either throws, posts a warning when a listener is given, or
        // is dropped when the listener is null. Every other non-success state listed throws
        // regardless of the flags.
        switch (result.getState()) {
            case SUCCESS: {
                // nothing
                break;
            }
            case STRING_RIGHT_TRUNCATION : {
                // String truncation is decided by its own flag, independent of throwOnTruncation.
                // A caller can warn on fractional loss yet fail on cut strings.
                if (throwOnStringTruncation) {
                    throw new ErrorException(
                            DiagState.DIAG_STR_RIGHT_TRUNC_ERR,
                            SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                            SQLEngineMessageKey.STRING_RIGHT_TRUNCATION.name(),
                            currentRowNum,
                            paramNumber);
                } else if (null != warningListener) {
                    warningListener.postWarning(
                            new Warning(WarningCode.STRING_RIGHT_TRUNCATION_WARNING,
                                SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                                SQLEngineMessageKey.STRING_RIGHT_TRUNCATION.name(),
                                currentRowNum,
                                paramNumber));
                } // else ignore
                break;
            }
            case FRAC_TRUNCATION_ROUNDED_UP :
            case FRAC_TRUNCATION_ROUNDED_DOWN : {
                if (throwOnTruncation) {
                    throw new ErrorException(
                            DiagState.DIAG_FRACTIONAL_TRUNC,
                            SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                            SQLEngineMessageKey.FRAC_TRUNCATION.name(),
                            currentRowNum,
                            paramNumber);
                } else if (null != warningListener ) {
                    warningListener.postWarning(
                            new Warning(WarningCode.FRACTIONAL_TRUNCATION,
                                    SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                                    SQLEngineMessageKey.FRAC_TRUNCATION.name(),
                                    currentRowNum,
                                    paramNumber));
                } // else ignore
                break;
            }
            // Integral precision loss never throws. At most it becomes a general warning.
            case INTEGRAL_PRECISION_LOSS : {
                if (null != warningListener) {
                    warningListener.postWarning(
                            new Warning(WarningCode.GENERAL_WARNING,
                                    SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                                    SQLEngineMessageKey.INTEGRAL_PRECISION_LOSS.name(),
                                    currentRowNum,
                                    paramNumber));
                } // else ignore
                break;
            }
            case NUMERIC_OUT_OF_RANGE_TOO_LARGE :
            case NUMERIC_OUT_OF_RANGE_TOO_SMALL : {
                throw new ErrorException(
                        DiagState.DIAG_NUM_VAL_OUT_OF_RANGE,
                        SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                        SQLEngineMessageKey.CONV_NUMERIC_OUT_OF_RANGE.name(),
                        currentRowNum,
                        paramNumber);
            }
            case DATETIME_OVERFLOW : {
                if (throwOnTruncation) {
                    throw new ErrorException(
                            DiagState.DIAG_DATETIME_OVERFLOW,
                            SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                            SQLEngineMessageKey.DATETIME_OVERFLOW.name(),
                            currentRowNum,
                            paramNumber);

                } else if (null != warningListener) {
                    warningListener.postWarning(
                            new Warning(WarningCode.FRACTIONAL_TRUNCATION,
                                    SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                                    SQLEngineMessageKey.DATETIME_OVERFLOW.name(),
                                    currentRowNum,
                                    paramNumber));
                } // else ignore
                break;
            }
            case INTERVAL_OVERFLOW_TOO_LARGE :
            case INTERVAL_OVERFLOW_TOO_SMALL : {
                throw new ErrorException(
                        DiagState.DIAG_INTERVAL_OVERFLOW,
                        SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                        SQLEngineMessageKey.INTERVAL_FIELD_OVERFLOW.name(),
                        currentRowNum,
                        paramNumber);
            }
            case RESTRICTED_DATA_TYPE_ATTR_VIOLATION : {
                throw new ErrorException(
                        DiagState.DIAG_RESTRICTED_DATA_TYPE_ATTR_VIOLATION,
                        SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                        SQLEngineMessageKey.INVALID_MULTI_FIELD_INTERVAL_CONV.name(),
                        currentRowNum,
                        paramNumber);
            }
            case INVALID_CHAR_VAL_FOR_CAST : {
                throw new ErrorException(
                        DiagState.DIAG_INVALID_CHAR_VAL_FOR_CAST,
                        SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                        SQLEngineMessageKey.INVALID_CHAR_FOR_CAST.name(),
                        currentRowNum,
                        paramNumber);
            }
            case INVALID_DATA: {
                throw new ErrorException(
                        DiagState.DIAG_GENERAL_ERROR,
                        SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                        SQLEngineMessageKey.CONV_LOGIC_ERROR.name(),
                        currentRowNum,
                        paramNumber);
            }
            // Any state not handled above throws InvalidOperationException. A new
            // TypeConversionState must get a case here before a converter returns it through this
            // method.
            default: {
                throw new InvalidOperationException();
            }
        }

        return;
    }

    /**
     * Checks the given conversion result status and throws the appropriate error/warning
     * based on that status.  This calls the 6 argument version of this call with both
     * the truncation rule and the string truncation rule set to false.
     * @param result Conversion result status
     * @param warningListener The listener to which a warning (if applicable) should be issued
     * @param paramNumber Column number for which this result has been generated  -1 indicates an
     * invalid or no column number
     * @param currentRowNum Row number (starting at 1) for which the results are being check,
     * -1 indicates an invalid value, pass -1 if row number is not known
     *
     * @exception com.nortevik.client.support.exceptions.ErrorException throws exception for the error
     */
    public final static void checkResult(ConversionResult result,
                                         IWarningListener warningListener,
                                         int paramNumber,
                                         int currentRowNum)
            throws ErrorException {
        // With both flags false, every truncation-type state only warns or is dropped. The error
        // states still throw.
        checkResult(result, false, false, warningListener, paramNumber, currentRowNum);
    }

    //-------------------------------------------------------------------------
    // General conversion support

    /**
     * Handles a single conversion on a targetData using the indicated converter.
     *
     * @param request The source of target data array.
     * @param sourceData The source data.
     * @param converter The converter to use.
     * @param warningListener To notice converter warnings.
     * @param throwOnStringTruncation Boolean indicating if string truncation should raise an error
     *
     * @return Whether more data is available after the retrieved segment.
     *
     * @exception ErrorException On conversion errors.
     */
    public static boolean doConvert(
        ETDataRequest request,
        ISqlDataWrapper sourceData,
        ISqlConverter converter,
        IWarningListener warningListener,
        boolean throwOnStringTruncation)
        throws ErrorException
    {
        // The converter writes into the request's own wrapper, so the request holds the converted
        // value once convert returns.
        ISqlDataWrapper targetData = request.getData();

        //
        // The conversion itself.
        //
        ConversionResult convertResult = converter.convert(sourceData, targetData);

        // Fractional and datetime truncation only warn here; string truncation follows the
        // caller's flag. Row and column are unknown at this level, so -1 is passed for both.
        checkResult(convertResult,
                    false,
                    throwOnStringTruncation,
                    warningListener,
                    -1,
                    -1);


        //
        // If the target is not null and the target data array is character or binary, extract the given segment into it.
        //

        boolean isMoreData = false;
        // A null result skips segment extraction and reports no more data.
        if (!targetData.isNull()) {
            if (request.getMetadata().isBinaryType()) {
                isMoreData = DataRetrievalUtil.retrieveBinaryData(
                    targetData,
                    request.getOffset(),
                    request.getMaxSize());
            }

            // Only binary and character targets are cut into a segment at the request's offset and
            // max size. Other types always return false.
            if (request.getMetadata().isCharacterType()) {
                isMoreData = DataRetrievalUtil.retrieveCharData(
                    targetData,
                    request.getOffset(),
                    request.getMaxSize());
            }
        }

        return isMoreData;
    }

    /**
     * Retrieves the converter to use for the given request, or null if no
     * converter is required.
     *
     * @param converterGenerator The factory we should use.
     * @param sourceMetadata     The source column metadata
     * @param targetMetadata     The target column metadata
     *
     * @return The created converter.
     *
     * @exception ErrorException On an error creating the converter.
     */

    public static ISqlConverter createConverter(SqlConverterGenerator converterGenerator, IColumn sourceMetadata, IColumn targetMetadata)
        throws ErrorException {

       // Hook for processing that requires customized convertors from classes in higher levels
       ISqlConverter customConverter = converterGenerator.createCustomConverter(sourceMetadata, targetMetadata);
       // A custom converter takes precedence even over pairs that support implicit conversion.
       if (null != customConverter) {
           return customConverter;
       }

        // if it is an implicit conversion let the layers below handle it.
        if (DefaultSqlDataWrapper.isImplicitConvSupported(
                sourceMetadata, targetMetadata)) {
            // A null return means no converter is needed. Callers must handle null rather than
            // call convert on it.
            return null;
        }

        // otherwise create a standard converter
        return converterGenerator.createConverter(sourceMetadata, targetMetadata);
    }
}
