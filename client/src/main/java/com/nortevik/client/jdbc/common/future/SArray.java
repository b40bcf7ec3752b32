/*
 * Binds a generic array to its JDBC connection so that result sets over slices of the array's
 * elements are built by that connection's object factory. createResultSet turns the 1-based JDBC
 * element index into the 0-based index the DSI array expects. It then wraps the DSI result and
 * prepares the columns of forward-only results before returning them. The array also acts as
 * parent of those result sets: closing one needs no action and none has a cursor name.
 */
package com.nortevik.client.jdbc.common.future;

import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.jdbc.common.BaseForwardResultSet;
import com.nortevik.client.jdbc.common.SConnection;
import com.nortevik.client.jdbc.interfaces.IJDBCObjectFactory;
import com.nortevik.client.jdbc.interfaces.IResultSetParent;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SArray
    extends com.nortevik.client.jdbc.common.SArray
    implements IResultSetParent
{
    /**
     * Kept both to hand out the object factory and to report the owning connection to child result
     * sets.
     */
    private final SConnection m_parentConnection;

    public SArray(IArray dsiArray, SConnection jdbcConnection, ILogger log, IWarningListener warningListener)
    {
        super(dsiArray, jdbcConnection.getDSIConnection(), log, warningListener);
        m_parentConnection = jdbcConnection;
    }

    @Override
    protected ResultSet createResultSet(long index, int count) throws SQLException {
        // JDBC array positions start at 1, so zero or negative indexes are rejected; index 1
        // becomes DSI position 0.
        if (index <= 0) {
            throw new IndexOutOfBoundsException(Long.toString(index));
        }
        // We subtract 1 from index to convert it to 0-based indexing.
        ResultSet resultSet = getObjectFactory().newResultSet(this,
            getDSIArray().createResultSet(index - 1, count), false, getLogger());

        // Forward-only results get their columns set up here; other result set types are returned
        // as the factory made them.
        if (resultSet instanceof BaseForwardResultSet) {
            ((BaseForwardResultSet) resultSet).initializeColumnsIfNeeded();
        }

        return resultSet;
    }

    @Override
    public void onResultSetClosed(ResultSet resultSet) throws SQLException { }

    @Override
    public String getCursorName(ResultSet resultSet) throws SQLException { return null; }

    @Override
    public SConnection getJDBCConnection() { return m_parentConnection; }

    @Override
    public IJDBCObjectFactory getObjectFactory() { return m_parentConnection.getJDBCObjectFactory(); }
}
