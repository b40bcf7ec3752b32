package com.nortevik.client.jdbc.jdbc42;

import com.nortevik.client.dsi.core.interfaces.IConnection;
import com.nortevik.client.dsi.dataengine.interfaces.IArray;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.jdbc.common.SArray;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

public class S42Array extends SArray {
    /**
     * Creates an instance of this class.
     *
     * @param dsiArray
     *            The <code>IArray</code> implementation containing data for
     *            array.
     * @param parentConnection
     *            The parent connection.
     * @param log
     *            The <code>ILogger</code> to record information to.
     * @param warningListener
     *            The <code>IWarningListener</code> to add warnings to.
     */
    public S42Array(IArray dsiArray, IConnection parentConnection, ILogger log, IWarningListener warningListener) {
        super(dsiArray, parentConnection, log, warningListener);
    }


    @Override
    protected ResultSet createResultSet(long index, int count) throws SQLException {
        // The index is 1-based; the DSI array is 0-based.
        if (0 >= index) {
            // Zero and negative indexes are rejected before any DSI call.
            throw new IndexOutOfBoundsException(index + "");
        }
        // Index 1 reads from DSI position 0. The count passes through unchanged.
        IResultSet dsiResultSet = getDSIArray().createResultSet(index - 1, count);
        assert null != dsiResultSet;
        return new S42ArrayResultSet(this, dsiResultSet, getLogger());
    }

    /**
     * Redeclared in this package so S42ArrayResultSet, which is not an SArray subclass, can call
     * it.
     */
    @Override
    protected IConnection getParentConnection() {
        return super.getParentConnection();
    }
}
