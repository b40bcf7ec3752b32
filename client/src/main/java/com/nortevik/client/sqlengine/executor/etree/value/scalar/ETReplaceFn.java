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
 * This class implements the scalar function REPLACE.
 * </p>
 * <p>
 * Implicit parameters:
 * <ol>
 * <li>Three arguments all of character type.</li>
 * <li>The first argument of REPLACE is a VARCHAR or a type that converts to VARCHAR.</li>
 * <li>The seconde argument of REPLACE is a VARCHAR or a type that converts to VARCHAR, like the first one.</li>
 * <li>The third argument of REPLACE is also a VARCHAR or a type that converts to VARCHAR.</li>
 * </ol>
 * </p>
 * <p>
 * Explicit parameters:
 * <ol>
 * <li>Three explicit arguments of character types (VARCHAR). The first one is for the original's string, the second one is for searched string and third is the string that
 *  will replace it.
 * </ol>
 * </p>
 *
 */
public class ETReplaceFn extends ETScalarFn
{
    // === CONSTRUCTOR ===
    /**
     * Construct an ET node for REPLACE scalar function.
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
    public ETReplaceFn(
            IColumn resultColumn,
            List<ETValueExpr> argETs,
            List<IColumn> argumentColumns) throws ErrorException
    {
        super(resultColumn, argETs, argumentColumns);
        assert (argumentColumns.get(0).getTypeMetadata().isCharacterType());
        assert (argumentColumns.get(1).getTypeMetadata().isCharacterType());
        assert (argumentColumns.get(2).getTypeMetadata().isCharacterType());
        assert (resultColumn.getTypeMetadata().isCharacterType());
    }

    // === IEXECUTE ===
    /**
     * {@inheritDoc}
     */
    public boolean retrieveData(ETDataRequest request) throws ErrorException
    {
        // Retrieve arguments wrappers
        ISqlDataWrapper firstArgWrapper = getArgumentData(0);
        ISqlDataWrapper secondArgWrapper = getArgumentData(1);
        ISqlDataWrapper thirdArgWrapper = getArgumentData(2);

        // All three arguments must arrive in one read, because the replacement works on whole
        // strings.
        if (hasMoreData(0) || hasMoreData(1) || hasMoreData(2))
        {
            // Read this arg more than once leads to throwing an exception
            int argIndex = hasMoreData(0) ? 1 : 2;
            // The reported argument index is 1-based. It is 1 if the first argument has more data,
            // else 2 if the second does, else 3.
            if (argIndex != 1 && !hasMoreData(1))
            {
                argIndex = 3;
            }
            throw SQLEngineExceptionFactory.invalidScalarFunctionDataException("REPLACE",
                    argIndex);
        }

        // Any NULL argument gives NULL, even when an empty search string would leave the
        // replacement unused.
        if (firstArgWrapper.isNull() || secondArgWrapper.isNull() || thirdArgWrapper.isNull())
        {
            // Null for any of the args leads to null return
            request.getData().setNull();
            return false;    // no more data
        }

        String replacedWith;
        // Retrieve the data
        String inputStr = firstArgWrapper.getChar();
        String searchStr = secondArgWrapper.getChar();

        // An empty search string leaves the input unchanged. String.replace with "" would
        // otherwise insert the replacement between every character, turning 'ab' into 'xaxbx'.
        if ("".equals(searchStr))
        {
            replacedWith = inputStr;
        }
        else
        {
            String replacementStr = thirdArgWrapper.getChar();
            // Every non-overlapping match is replaced, scanning left to right. For example,
            // REPLACE('aaa', 'aa', 'b') = 'ba'.
            replacedWith = inputStr.replace(searchStr, replacementStr);
        }

        request.getData().setChar(replacedWith);
        // The full result is rebuilt on every call. The request's offset and max size are passed
        // on so that a long result can be returned in chunks.
        return DataRetrievalUtil.retrieveCharData(request.getData(), request.getOffset(),
            request.getMaxSize());
    }
}
