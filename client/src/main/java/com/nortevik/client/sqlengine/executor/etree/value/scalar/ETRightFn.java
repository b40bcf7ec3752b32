package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.util.DataRetrievalUtil;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.List;

/**
 * <p>
 * This class implements the scalar function RIGHT.
 * </p>
 * <p>
 * Implicit parameters:
 * <ol>
 * <li>Two arguments with the first one being a character type and the second one of integer type.</li>
 * <li>The first argument of RIGHT is a VARCHAR or a type that converts to VARCHAR.</li>
 * </ol>
 * </p>
 * <p>
 * Explicit parameters:
 * <ol>
 * <li>The input string is directly from the first argument data
 * i.e. RIGHT(s).</li>
 * <li>The number of characters is directly from the second argument data
 * i.e. RIGHT('qwerty', 3) results in 'rty'.</li>
 * </ol>
 * </p>
 *
 */
public class ETRightFn extends ETScalarFn
{
    // === CONSTRUCTOR ===
    /**
     * Construct an ET node for RIGHT scalar function.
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
    public ETRightFn(
            IColumn resultColumn,
            List<ETValueExpr> argETs,
            List<IColumn> argumentColumns
            ) throws ErrorException
    {
        super(resultColumn, argETs, argumentColumns);
        assert (argumentColumns.get(0).getTypeMetadata().isCharacterType());
        assert (Types.INTEGER == argumentColumns.get(1).getTypeMetadata().getType());
        assert (resultColumn.getTypeMetadata().isCharacterType());
    }

    // === IEXECUTE ===
    /**
     * {@inheritDoc}
     */
    public boolean retrieveData(ETDataRequest request) throws ErrorException
    {
        // Retrieve arguments wrappers
        ISqlDataWrapper inputArgWrapper = getArgumentData(0);
        ISqlDataWrapper countArgWrapper = getArgumentData(1);

        // RIGHT needs the whole input string, because the kept characters come from its end. A
        // first argument that still has data left after this read is an error, not a partial
        // result.
        if (hasMoreData(0))
        {
            // Read this arg more than once leads to throwing an exception
            throw SQLEngineExceptionFactory.invalidScalarFunctionDataException("RIGHT", 1);
        }

        if (inputArgWrapper.isNull() || countArgWrapper.isNull())
        {
            // Null for any of the args leads to null return
            request.getData().setNull();
            return false;    // no more data
        }

        // Retrieve the data
        String inputStr = inputArgWrapper.getChar();
        // The count is a long, while String offsets are int. Clamping it first keeps the cast
        // below in range.
        long n = countArgWrapper.getInteger();

        // This clamps n to 0..length, so substring never gets a negative or too large begin index.
        // For example, RIGHT('abc', 5) gives 'abc' and RIGHT('abc', -2) gives ''.
        if (n > inputStr.length())
        {
            n = inputStr.length();
        }
        else if (0 > n)
        {
            n = 0;
        }

        // After clamping, length - n lies between 0 and length, so the int cast cannot wrap.
        String rightNChars = inputStr.substring((int)(inputStr.length() - n));
        request.getData().setChar(rightNChars);

        // The full result is stored first. The requested window at the request's offset and
        // maximum size is then cut from it, and that step decides whether more data remains.
        return DataRetrievalUtil.retrieveCharData(request.getData(), request.getOffset(), request.getMaxSize());
    }
}
