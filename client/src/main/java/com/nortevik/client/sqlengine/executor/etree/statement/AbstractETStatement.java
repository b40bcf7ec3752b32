package com.nortevik.client.sqlengine.executor.etree.statement;

import com.nortevik.client.sqlengine.executor.etree.value.ETParameter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 *  Base class for all ETStatement classes.
 */
public abstract class AbstractETStatement implements IETStatement{
    /**
     * Keyed by 1-based parameter index; set once in the constructor and never changed by this
     * class afterward.
     */
    private Map<Integer,ETParameter> m_parameters; //parameters bound to this statement

    //----------------------------------------------------------------------------------------
    // Statement constructor
    //----------------------------------------------------------------------------------------

    /**
     * The constructor for an ETStatement object.
     * @param parameters map of parameter index starting from 1 (int) to the parameter value
     */
    protected AbstractETStatement(Map<Integer,ETParameter> parameters) {
        // Copies the caller's map so later changes to it don't reach this statement; a null map
        // throws NullPointerException.
        m_parameters = new HashMap<Integer, ETParameter>(parameters);
    }

    //----------------------------------------------------------------------------------------
    // Public methods inherited from IETStatement
    //----------------------------------------------------------------------------------------

    @Override
    public Map<Integer,ETParameter> getParameters(){
        // Read-only view: callers cannot add or remove parameters through it.
        return Collections.unmodifiableMap(m_parameters);
    }
}
