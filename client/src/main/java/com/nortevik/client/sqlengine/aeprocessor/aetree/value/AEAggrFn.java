package com.nortevik.client.sqlengine.aeprocessor.aetree.value;

import com.nortevik.client.dsi.dataengine.utilities.TypeMetadata;

/**
 * An aggregate function call.
 */
public abstract class AEAggrFn extends AEValueExpr
{
    /**
     * The aggregate functions.
     */
    public enum AggrFnId
    {
        AVG,
        COUNT,
        MAX,
        MIN,
        SUM
    }

    /**
     * Whether the function takes all values or each distinct value once.
     */
    public enum AggrFnQuantifier
    {
        ALL,
        DISTINCT
    }

    private final AggrFnId m_aggrFnId;

    private final AggrFnQuantifier m_setQuantifier;

    protected AEAggrFn(AggrFnId aggrFnId, AggrFnQuantifier setQuantifier)
    {
        m_aggrFnId = aggrFnId;
        m_setQuantifier = setQuantifier;
    }

    public AggrFnId getAggrFnId()
    {
        return m_aggrFnId;
    }

    public AggrFnQuantifier getSetQuantifier()
    {
        return m_setQuantifier;
    }

    /**
     * @return the type of the function's result
     */
    public TypeMetadata getTypeMetadata()
    {
        return m_colMetadata.getTypeMetadata();
    }
}
