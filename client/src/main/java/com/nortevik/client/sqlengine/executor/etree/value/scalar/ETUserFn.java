/*
 * Passes the one argument's character value through unchanged as the USER result, reading it in
 * the window the request asks for and reporting whether more of it is left, so a long value can be
 * fetched over several calls.
 */
package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.List;

/**
 * This class implements the USER scalar function
 * 
 */
public class ETUserFn extends ETScalarFn
{

    /*
     * constructor
     */
    public ETUserFn (
            IColumn resultColumn,
            List<ETValueExpr> children,
            List<IColumn> childColumns) throws ErrorException
    {
        super(resultColumn, children, childColumns);
        
        assert (1== this.getNumChildren());
        assert (resultColumn.getTypeMetadata().isCharacterType());
    }

    /*
     * @see ETScalarFn#retrieveData
     */
    @Override
    public boolean retrieveData (ETDataRequest dataRequest) throws ErrorException
    {
        // Forwards the request's offset and max size so each call reads the same slice of the
        // argument that the caller asked for.
        ISqlDataWrapper operand = this.getArgumentData(0, dataRequest.getOffset(),
                                                          dataRequest.getMaxSize());
        
        dataRequest.getData().setChar(operand.getChar());
        // The more-data flag comes from the argument, since no characters are added or removed
        // here.
        return hasMoreData(0);
    }

}
