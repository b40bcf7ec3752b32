package com.nortevik.client.sqlengine.executor.etree.value;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.CursorType;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.sqlengine.exceptions.SQLEngineExceptionFactory;
import com.nortevik.client.sqlengine.executor.datawrapper.DefaultSqlDataWrapper;
import com.nortevik.client.sqlengine.executor.datawrapper.ISqlDataWrapper;
import com.nortevik.client.sqlengine.executor.etree.ETDataRequest;
import com.nortevik.client.sqlengine.executor.etree.IETNode;
import com.nortevik.client.sqlengine.executor.etree.IETNodeVisitor;
import com.nortevik.client.sqlengine.executor.etree.IETUnaryNode;
import com.nortevik.client.sqlengine.executor.etree.relation.ETRelationalExpr;
import com.nortevik.client.sqlengine.executor.etree.util.DataRetrievalUtil;
import com.nortevik.client.support.exceptions.ErrorException;

/**
 * Executor Tree value node for subquery expressions (<query spec>).
 *
 * <subquery> ::= ( <query expression> )
 *
 * If not a correlated subquery, the underlying subquery is only evaluated
 * once during open, and the cached result is returned when queried.
 * Otherwise, when queried,
 *
 * a) The underlying subquery gets closed
 * b) The underlying subquery gets reopened
 * c) The underlying subquery gets moved and queried
 * d) An exception is thrown if the subquery yields additional rows
 *
 */
public class ETValueSubQuery extends ETValueExpr implements IETUnaryNode<ETRelationalExpr>
{   
    /**
     * The subquery operand for our subquery.
     */
    private final ETRelationalExpr m_operand;
    
    /**
     * Metadata for the single column we're trying to get data for.
     */
    private final IColumn m_metadata;
    
    /**
     * Indicates whether or not the subquery is correlated.
     */
    private final boolean m_isCorrelated;
    
    /**
     * The cached result of the subquery. Only used if the subquery is not
     * correlated.
     */
    private final ETDataRequest m_result;
    
    /**
     * Indicate if the subquery result (m_result) has all the data we need.
     * Only used if the subquery is not correlated.
     */
    private boolean m_resultHasAllData;

    /**
     * Indicates whether or not we have been opened. Only used if the subquery
     * is correlated.
     */
    private boolean m_isOpen;

    /**
     * Create an executor tree subQueryexpresion expression node with the given
     * subquery table and metadata for its single column.
     *
     * @param operand The subquery operand for the subquery.
     * @param metadata The metadata for the column.
     * @param isCorrelated Indicates whether or not the subquery is correlated.
     */
    public ETValueSubQuery(ETRelationalExpr operand, 
                     IColumn metadata,
                     boolean isCorrelated)
    {
        m_operand = operand;
        m_metadata = metadata;
        m_isCorrelated = isCorrelated;
        
        // The cache request is built once from the column metadata and reused for every open.
        m_result = new ETDataRequest(m_metadata);
        
        m_resultHasAllData = false;
        m_isOpen = false;
        
        // This must be set before the first open, because every retrieveData on a correlated
        // subquery closes and reopens the operand.
        if (m_isCorrelated)
        {
            // If the operand is correlated, then it must support reopening.
            operand.setCanReopenAfterClosed();
        }
    }
    
    //---------------------------------------------------------------------------
    //  IETNodeVisitable interface methods
    //---------------------------------------------------------------------------

    /** 
     * @see IETNodeVisitable#acceptVisitor(IETNodeVisitor)
     */
    public <T> T acceptVisitor(IETNodeVisitor<T> visitor) throws ErrorException
    {
        return visitor.visit(this);
    }

    //---------------------------------------------------------------------------
    //   ETValueExpr overrides
    //---------------------------------------------------------------------------

    /**
     * @see ETValueExpr#retrieveData(ETDataRequest)
     */
    public boolean retrieveData(ETDataRequest request) throws ErrorException
    {
        boolean moreDataToRetrieve = false;
        
        if (m_isCorrelated)
        {                
            // Close and reopen the subquery.
            m_operand.close(true);

            m_operand.open(CursorType.FORWARD_ONLY);

            // We get data from the subquery only on the first call.
            // To check for exceptions, we need to move the subquery.
            // If the move results in rows, then there is more than one row
            // returned by the subquery, which causes the desired exception
            // to be thrown.

            if(m_operand.move()) {

                moreDataToRetrieve = m_operand.retrieveData(0, request);

                validateSQResult();
            }
            else {

                // Nothing was returned, so set the data to NULL.
                request.getData().setNull();

                // A correlated subquery that returns no rows yields SQL NULL, the same as the
                // uncorrelated case.
                moreDataToRetrieve = false;
            }
        }
        else
        {           
            // The cache is incomplete, so each chunk is read directly from the operand using the
            // offset carried by the request.
            if(!m_resultHasAllData)
            {
                moreDataToRetrieve = m_operand.retrieveData(0, request);
            }
            else
            {               
                ISqlDataWrapper requestData = request.getData();
                ISqlDataWrapper resultData = m_result.getData();
                
                if (resultData.isNull())
                {
                    requestData.setNull();
                }
                else
                {   
                    // The entire result fits in one request, return it now
                    DataWrapper dataWrapper = new DataWrapper();
                    int requestType = requestData.getType();
                    
                    // Set the dataWrapper value in ETDataRequest object
                    DefaultSqlDataWrapper.setDataWrapperFromDataWrapper
                    (m_result.getData(),request.getData());
                    
                    // Character and binary values are sliced by the request offset and max size. A
                    // cached long value can therefore still be returned in several calls, each
                    // reporting whether more remains.
                    if (TypeUtilities.isCharacterType(requestType)) 
                    {
                        requestData.setChar(resultData.getChar());
                        
                        moreDataToRetrieve = DataRetrievalUtil.retrieveCharData
                        (request.getData(), 
                         request.getOffset(), 
                         request.getMaxSize(), 
                         m_metadata.getColumnLength(), 
                         getWarningListener());
                    }
                    else if (TypeUtilities.isBinaryType(requestType)) 
                    {
                        requestData.setBinary(resultData.getBinary());
                        
                        moreDataToRetrieve = DataRetrievalUtil.retrieveBinaryData
                        (request.getData(), 
                         request.getOffset(), 
                         request.getMaxSize(), 
                         m_metadata.getColumnLength(), 
                         getWarningListener());
                    }
                    else
                    {
                         // Any other type is returned whole in a single call, so there is never
                         // more to retrieve.
                         resultData.retrieveData(dataWrapper);

                         requestData.setValue(dataWrapper);
                         //Nothing more to retrieve so return false
                         moreDataToRetrieve = false;
                                                   
                    }
                }
            }
        }
        
        return moreDataToRetrieve;
    }
    
    /**
     * Closes this value expression.
     *
     * @see ETValueExpr#close(boolean)
     * @see ISqlExecutionManager
     */
    public void close(boolean releaseRequiredResources)
    {
        // m_isOpen is only read for correlated subqueries, but closing is always forwarded to the
        // operand.
        m_isOpen = false;
        m_operand.close(releaseRequiredResources);
    }

    /**
     * @see ISqlExecutionNode#isOpen
     */
    public boolean isOpen()
    {
        // The correlated operand is closed and reopened by every retrieve, so its own state does
        // not reflect whether this node is open.
        if(m_isCorrelated)
        {
            return m_isOpen;
        }

        return m_operand.isOpen();
    }

    //---------------------------------------------------------------------------
    //   IETNodeWithChildren Interface methods
    //---------------------------------------------------------------------------

    /**
     * @see IETNode#getNumChildren
     */
    public int getNumChildren()
    {
        return 1;
    }

    //---------------------------------------------------------------------------
    
    /*
     * (non-Javadoc)
     * @see IETUnaryNode#getOperand()
     */
    public ETRelationalExpr getOperand()
    {
        return m_operand;
    }

    //---------------------------------------------------------------------------

    /**
     * Opens this value expression.
     */
    public void open() throws ErrorException
    {
        // If the subquery is not correlated then it doesn't need to be
        // reevaluated every time the values are retrieved. To facilitate
        // that, evaluate it fully at this point and cache the data; if it
        // requires more than one retrieve call to get the data, then the
        // data is retrieved from the subquery directly later on.
        if(!m_isCorrelated)
        {
            m_operand.open(CursorType.FORWARD_ONLY);
            
            if (m_operand.move()) 
            {
                // The -1 limit is set on the cached request before its first retrieve, so this
                // initial read is not bounded by a caller's request size.
                m_result.setMaxBytes(-1);
                
                // retrieveData returns true when data is left over. In that case the value did not
                // fit in one retrieve, so the cache is not marked complete and later calls read
                // from the operand instead.
                m_resultHasAllData = !m_operand.retrieveData(0,m_result);

                if (!m_resultHasAllData)
                {
                    // The partial value is dropped so the cache never holds a truncated result.
                    // While the flag is false this NULL is never returned.
                    m_result.getData().setNull();
                }

                // Get all the remaining rows from the subquery to make sure
                // there are no additional ones.  If there are, the method
                // below will throw an exception.
                validateSQResult();
            }
            else
            {
                // By the same token if we had no rows, cache a NULL value to
                // return for the subquery.
                
                m_result.getData().setNull();

                // We have the complete result, so no need to do any subsequent work
                m_resultHasAllData = true; 
            }
        }
        else
        {
            // A correlated subquery is not executed here. Execution is deferred to each
            // retrieveData call, so only the open flag is recorded.
            m_isOpen = true;
        }
    }

    /**
     * @see ISqlExecutionNode#reset()
     */
    public void reset() throws ErrorException
    {
        // Only the uncorrelated operand is reset. A correlated one is rerun from scratch by the
        // next retrieveData.
        if(!m_isCorrelated)
        {
            m_operand.reset();
        }
        
        // Do nothing when the subquery is correlated.
        // The subquery will be closed and re-executed on the next retrieveData.
    }

    //---------------------------------------------------------------------------
    //   ETExprNode Overrides
    //---------------------------------------------------------------------------

    /**
     * @see ETValueExpr#getChild
     */
    protected IETNode getChild(int i) throws IndexOutOfBoundsException
    {
        // The subquery operand is the only child, at index 0, which matches getNumChildren.
        if(i == 0)
        {
            return m_operand;
        }
        
        throw new IndexOutOfBoundsException("index: " + i);
    }
    
    // ==========================================================================
    //   Implementation methods
    // ==========================================================================
    
    /**
     * Validate the result from the subquery, throw an exception if
     * the result has additional rows.
     */
    private void validateSQResult() throws ErrorException 
    {
        // Precondition: the operand is already on its first row. This consumes the next row, so a
        // subquery with two or more rows throws, and one with exactly one row passes.
        if(m_operand.move())
        {
            throw SQLEngineExceptionFactory.invalidValueSubquery();
        }
    }
}
