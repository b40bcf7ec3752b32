package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.List;

/**
 * <p>
 * This class implements the scalar function REPEAT.
 * </p>
 * <p>
 * Implicit parameters:
 * <ol>
 * <li>Two arguments with the first one being a character type and the second one of integer type.</li>
 * <li>The first argument of REPEAT is a VARCHAR or a type that converts to VARCHAR.</li>
 * </ol>
 * </p>
 * <p>
 * Explicit parameters:
 * <ol>
 * <li>The input string to be repeated is directly from the first argument data
 * i.e. REPEAT(s).</li>
 * <li>The multiplication factor is directly from the second argument data
 * i.e. REPEAT('...', 3) results in '......'.</li>
 * </ol>
 * </p>
 *
 */
public class ETRepeatFn extends ETScalarFn
{
    // === CONSTRUCTOR ===
    /**
     * Construct an ET node for REPEAT scalar function.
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
    public ETRepeatFn(
            IColumn resultColumn,
            List<ETValueExpr> argETs,
            List<IColumn> argumentColumns) throws ErrorException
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

        // Argument 1 must arrive in one read, because each output chunk is cut from the whole
        // input string.
        if (hasMoreData(0))
        {
            // Read this arg more than once leads to throwing an exception
            throw SQLEngineExceptionFactory.invalidScalarFunctionDataException("REPEAT", 1);
        }

        if (inputArgWrapper.isNull() || countArgWrapper.isNull())
        {
            // Null for any of the args leads to null return
            request.getData().setNull();
            return false;    // no more data
        }

        boolean moreData = false;

        // Retrieve the data
        String inputStr = inputArgWrapper.getChar();
        long repeatCount = countArgWrapper.getInteger();

        // An empty input or a count of zero or less yields an empty string, not NULL. For example,
        // REPEAT('ab', -1) = ''.
        if ((0 == inputStr.length()) || (0 >= repeatCount))
        {
            request.getData().setChar("");
            moreData = false;
            return moreData;
        }

        // Request offsets and sizes are in bytes, two bytes per character.
        long charSizeDivisor = 2;
        // This is the character position where this chunk starts. For example, a byte offset of 10
        // gives position 5.
        long expectCurrResultPos = request.getOffset()/charSizeDivisor;
        // This is the number of whole copies already emitted before this chunk. For example,
        // position 5 with input 'abc' gives 1.
        long inputExpectCurrResultPos = expectCurrResultPos / inputStr.length();

        String toAppend = null;
        int appendStrStartPos = 0;
        long preciseTotalResultSize = repeatCount * inputStr.length();

        // If repeatCount times the input length overflows a long, the product divided by the
        // input length no longer equals repeatCount, so report an error.
        if (preciseTotalResultSize/inputStr.length() != repeatCount)
        {
            throw SQLEngineExceptionFactory.invalidScalarFunctionDataException("REPEAT", 2);
        }
        
        // Continue from the position inside the input string where the previous chunk ended.
        appendStrStartPos = (int) (expectCurrResultPos % inputStr.length());
        // The chunk resumes inside the current copy. For example, position 5 % 3 = 2, so it begins
        // with 'c'.
        toAppend = inputStr.substring(appendStrStartPos);

        // The chunk length in characters is the smallest of the request limit, the int range and
        // what is left. For example, REPEAT('abc', 4) is 12 characters; at position 5 with an
        // 8-byte limit this gives min(4, 7) = 4.
        int expectCurrResultSize = (int) Math.min(
                       Math.min(
                           // -1 means max size, and its maximum size is Java Integer's bound
                           request.getMaxSize() == -1 ? Integer.MAX_VALUE : request.getMaxSize()/charSizeDivisor,
                           Integer.MAX_VALUE), preciseTotalResultSize - expectCurrResultPos);

        // Capacity param cannot exceed expectCurrResultSize.
        StringBuilder newResult = new StringBuilder(expectCurrResultSize);
        newResult.append(toAppend);

        // The tail just appended, whether partial or whole, counts as one more copy started.
        inputExpectCurrResultPos++;

        // If the tail alone overruns the limit, it is cut and more data is reported. For example,
        // 'abc' from position 0 with a 2-character limit gives 'ab'.
        if (newResult.length() > expectCurrResultSize)
        {
            newResult.setLength(expectCurrResultSize);
            request.getData().setChar(newResult.toString());
            moreData = true;
            return moreData;
        }
        else
        {
            // These are the characters of room left after the last whole copy that fits. For
            // example, 'abc' at position 0 with room for 4 leaves a remainder of (4 - 3) % 3 = 1.
            int numRemainderToMakeMultipleOfInputStrLen = (expectCurrResultSize - newResult.length())
                                                                % inputStr.length();
            int expectNextResultSize = expectCurrResultSize - numRemainderToMakeMultipleOfInputStrLen;

            while (newResult.length() < expectNextResultSize)
            {
                assert (inputExpectCurrResultPos < repeatCount);
                newResult.append(inputStr);
                inputExpectCurrResultPos++;
            }

            // A partial copy fills the remainder but is not counted. In the example the chunk
            // becomes 'abca', and the next chunk, at position 4, starts with 'bc'.
            if (0 < numRemainderToMakeMultipleOfInputStrLen)
            {
                newResult.append(inputStr, 0, numRemainderToMakeMultipleOfInputStrLen);
            }

            request.getData().setChar(newResult.toString());
            // More data remains while fewer than repeatCount copies have been started.
            moreData = (inputExpectCurrResultPos < repeatCount);
            return moreData;
        }
    }
}
