package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.utilities.SQLEngineMessageKey;
import com.nortevik.client.support.Warning;
import com.nortevik.client.support.WarningCode;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.List;

/**
 * This class implements the UCASE scalar function.
 * 
 */
public class ETUCaseFn extends ETScalarFn
{

    /*
     * constructor
     */
    public ETUCaseFn (
            IColumn resultColumn,
            List<ETValueExpr> children,
            List<IColumn> childColumns) throws ErrorException
    {
        super(resultColumn, children, childColumns);
        
        assert (1 == this.getNumChildren());
        assert (childColumns.get(0).getTypeMetadata().isCharacterType());
        assert (resultColumn.getTypeMetadata().isCharacterType());
    }

    /*
     * @see ETScalarFn#retrieveData
     */
    @Override
    public boolean retrieveData (ETDataRequest dataRequest) throws ErrorException
    {
        // The argument is fetched at this request's offset and size, so each chunk of input maps
        // to the same chunk of output.
        ISqlDataWrapper data = this.getArgumentData(0, dataRequest.getOffset(),
                                                    dataRequest.getMaxSize());
        
        if (data.isNull())
        {
            dataRequest.getData().setNull();
            return false;
        }
        
        String retVal = data.getChar();
        
        // This follows the argument's own state. It is forced to false below once the column
        // length is reached.
        boolean moreData = hasMoreData(0);
        
        // the offset is in bytes and each character takes 2 bytes, so this
        // gives the number of characters already returned
        long charsToSkip = dataRequest.getOffset()/2;
        
        
        // need to handle the truncation if we have too much data;
        // no more data is returned once the column length is reached
        if ((charsToSkip + retVal.length()) >
        					getResultMetadata().getColumnLength())
        {
        	// For example, with column length 8, 5 characters already returned and 6 read now,
        	// only 3 are kept, a truncation warning is posted and no more data is reported.
        	moreData = false;
        	
            // trim the return value to fit the column length
        	retVal = retVal.substring(0,
        			(int)(getResultMetadata().getColumnLength() - charsToSkip));
        	
        	// add a warning about string right truncation
        	getWarningListener().postWarning(
        			new Warning(WarningCode.STRING_RIGHT_TRUNCATION_WARNING, SQLEngineExceptionFactory.SQLENGINE_COMPONENT_ID,
                            SQLEngineMessageKey.STRING_RIGHT_TRUNCATION.name(), -1L, -1));
        }
        
        // Uppercasing happens after trimming, so the length check above works on the input's
        // character count.
        dataRequest.getData().setChar(retVal.toUpperCase());
    
        return moreData;
    }

}
