package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.util.DataRetrievalUtil;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.List;

/**
 * <p>
 * This class implements the scalar function RTRIM.
 * </p>
 * <p>
 * Implicit parameters:
 * <ol>
 * <li>One argument ET of type VARCHAR whose results are of type VARCHAR.</li>
 * </ol>
 * </p>
 * <p>
 * Explicit parameters:
 * <ol>
 * <li>The input string to be trimmed is directly from the argument data
 * i.e. RTRIM(arg).</li>
 *
 * </ol>
 * </p>
 *
 */
public class ETRTrim extends ETScalarFn
{
    // === CONSTRUCTOR ===
    /**
     * Construct an ET node for RTRIM scalar function.
     *
     * @param resultColumn
     *            IColumn instance describing the column that this function
     *            creates
     * @param argETs
     *            The function's argument ETs
     * @param argumentColumns
     *            List of IColumn instances describing data columns (both table
     *            and value) returned by this ET's arguments
     */
    public ETRTrim(
        IColumn resultColumn,
        List<ETValueExpr> argETs,
        List<IColumn> argumentColumns) throws ErrorException
    {
        super(resultColumn, argETs, argumentColumns);

        assert (1 == getNumChildren());
        assert (argumentColumns.get(0).getTypeMetadata().isCharacterType());
        assert (resultColumn.getTypeMetadata().isCharacterType());
    }

    // === IEXECUTE ===
    /**
     * {@inheritDoc}
     */
    public boolean retrieveData(ETDataRequest request) throws ErrorException
    {
        ISqlDataWrapper argData = getArgumentData(0);
        // The whole argument string must arrive in one read, because trailing whitespace can only
        // be found once the end is known. If more data is pending, an error naming RTRIM and
        // argument 1 is raised.
        if (hasMoreData(0))
        {
            // Read this arg more than once leads to throwing an exception
            throw SQLEngineExceptionFactory.invalidScalarFunctionDataException("RTRIM", 1);
        }

        if (argData.isNull())
        {
            request.getData().setNull();
            return false;    // no more data
        }

        // Convert the arg data into a string
        String str = argData.getChar();

        // Trim trailing whitespace
        int trimmedLength = str.length() ;
        // Scan backward and stop at the first non-whitespace character. Character.isWhitespace
        // covers tabs and line breaks but not the no-break space. For example, "ab \t" trims to
        // "ab", and empty or all-whitespace input gives "".
        for (int i = str.length() - 1; i >= 0 ; --i)
        {
            if (Character.isWhitespace(str.charAt(i)))
            {
                --trimmedLength;
            }
            else
            {
                break;
            }
        }

        // Get the trimmed string
        String trimmedStr = str.substring(0, trimmedLength);

        // Write it out to the request
        request.getData().setChar(trimmedStr);

        // The result is served through the request's offset and max size, so the returned flag
        // reports whether more characters remain for a later call.
        return DataRetrievalUtil.retrieveCharData(request.getData(), request.getOffset(), request.getMaxSize()) ;
    }
}
