package com.nortevik.client.sqlengine.dsiext.dataengine;

/**
 * What the AE tree's nodes take from the data engine that builds them: the engine and its coercion handler.
 */
public class SqlDataEngineContext
{
    private final SqlDataEngine m_dataEngine;

    private final ICoercionHandler m_coercionHandler = new DefaultCoercionHandler();

    public SqlDataEngineContext(SqlDataEngine dataEngine)
    {
        m_dataEngine = dataEngine;
    }

    public SqlDataEngine getDataEngine()
    {
        return m_dataEngine;
    }

    public ICoercionHandler getCoercionHandler()
    {
        return m_coercionHandler;
    }
}
