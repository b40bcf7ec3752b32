package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.support.ILogger;

import java.sql.SQLException;

/**
 * Result set over an array's elements. It has no statement, so its connection comes from the
 * owning array.
 */
public class S42ArrayResultSet extends S42ForwardResultSet {
    // =============================================================================================
    // Constructors
    // =============================================================================================

    /**
     * Creates a new instance of this class.
     *
     * @param parentArray
     *            The <code>SArray</code> this is a <code>ResultSet</code> for.
     * @param dsiResultSet
     *            The <code>IResultSet</code> backing this
     *            <code>ResultSet</code>.
     * @param log
     *            The <code>ILogger</code> to record information to.
     */
    public S42ArrayResultSet(S42Array parentArray, IResultSet dsiResultSet, ILogger log) throws SQLException {
        // An array result set is not created from a statement, so none is passed to the base
        // class.
        super(null, dsiResultSet, log);
        // Must be set before getParentConnection is called, since that method reads this field.
        m_parentArray = parentArray;

        // Initialize column name map.
        initializeColumnNameMap();
    }

    // =============================================================================================
    // Abstract Overrides
    // =============================================================================================

    @Override
    protected IConnection getParentConnection() throws SQLException {
        // There is no statement to take a connection from, so the owning array supplies it.
        return m_parentArray.getParentConnection();
    }

    // =============================================================================================
    // Fields
    // =============================================================================================

    /** The <code>SArray</code> this is a <code>ResultSet</code> for. */
    private S42Array m_parentArray;
}
