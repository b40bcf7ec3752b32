package com.nortevik.client.jdbc.jdbc41;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.jdbc.common.SResultSetMetaData;
import com.nortevik.client.jdbc.common.utilities.WrapperUtilities;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;

import java.sql.SQLException;
import java.util.List;

/**
 * JDBC 4.1 ResultSetMetaData implementation.
 */
public class S41ResultSetMetaData extends SResultSetMetaData {
    /**
     * Creates a new S41ResultSetMetaData instance.
     *
     * @param resultSetColumns The list of result set columns.
     * @param logger           The logger for the JDBC calls.
     */
    public S41ResultSetMetaData(List<? extends IColumn> resultSetColumns, ILogger logger, IWarningListener warningListener) {
        // Column handling is entirely inherited from the common base class.
        super(resultSetColumns, logger, warningListener);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Delegates to the shared wrapper helper so this class follows the same wrapping rules as
        // the other wrappers.
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return WrapperUtilities.unwrap(iface, this);
    }
}
