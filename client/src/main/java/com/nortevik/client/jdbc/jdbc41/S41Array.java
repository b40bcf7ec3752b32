/*
 * Builds the result sets of a JDBC 4.1 array. createResultSet checks the 1-based JDBC index and
 * shifts it to the DSI array's 0-based start. It wraps the DSI result set in a forward-only result
 * set that has no statement.
 */
package com.nortevik.client.jdbc.jdbc41;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.jdbc.common.SArray;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * JDBC 4.1 java.sql.Array: its result sets are S41ForwardResultSets over the array's elements.
 */
public class S41Array extends SArray {
    public S41Array(IArray dsiArray, IConnection parentConnection, ILogger log, IWarningListener warningListener) {
        super(dsiArray, parentConnection, log, warningListener);
    }

    @Override
    protected ResultSet createResultSet(long index, int count) throws SQLException {
        // The index is 1-based; the DSI array is 0-based.
        if (0 >= index) {
            // An index of 0 or less is rejected before the DSI array is asked, with the index as
            // the message; for example, 0 gives "0".
            throw new IndexOutOfBoundsException(index + "");
        }
        IResultSet dsiResultSet = getDSIArray().createResultSet(index - 1, count);
        // The connection is taken once here. The anonymous subclass then reports the array's
        // connection as its parent, since the result set is built with a null statement.
        final IConnection connection = getParentConnection();
        return new S41ForwardResultSet(null, dsiResultSet, getLogger()) {
            @Override
            protected IConnection getParentConnection() {
                return connection;
            }
        };
    }
}
