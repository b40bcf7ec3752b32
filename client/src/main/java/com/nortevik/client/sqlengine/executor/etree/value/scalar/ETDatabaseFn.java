package com.nortevik.client.sqlengine.executor.etree.value.scalar;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.value.ETValueExpr;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.List;

/**
 * The DATABASE() scalar function.
 *
 */
public class ETDatabaseFn extends ETScalarFn {

    /**
     * Constructs a DATABASE() scalar function
     *
     * @param resultMetadata The metadata describing the result column.
     * @param argExprs The the arguments of the function.
     * @param argMetadata Metadata describing each argument.
     * @throws ErrorException
     */
    public ETDatabaseFn(IColumn resultMetadata, List<ETValueExpr> argExprs,
            List<IColumn> argMetadata) throws ErrorException {
        super(resultMetadata, argExprs, argMetadata);

        // The function must have exactly one argument and a character result. These checks run
        // only when assertions are enabled.
        assert (1 == getNumChildren());
        assert (resultMetadata.getTypeMetadata().isCharacterType());
    }
    
    // ==== Methods overridden from the ETScalarFn class ================

    @Override
    public boolean retrieveData(ETDataRequest request) throws ErrorException {
        // The request's offset and max size are passed through, so a long value can be read in
        // chunks. The return stays true while the argument has more data.
        ISqlDataWrapper operand = getArgumentData(0, request.getOffset(), request.getMaxSize());
        request.getData().setChar(operand.getChar());

        return hasMoreData(0);
    }
}
