package com.nortevik.client.jdbc.common.future;

import com.nortevik.client.dsi.dataengine.interfaces.future.IResultSet;
import com.nortevik.client.exceptions.ExceptionConverter;
import com.nortevik.client.jdbc.common.SResultSetMetaData;
import com.nortevik.client.jdbc.common.SStatement;
import com.nortevik.client.jdbc.interfaces.IResultSetParent;
import com.nortevik.client.jdbc.jdbc41.S41ResultSetMetaData;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * The plain forward-only result set under any parent (a statement, database metadata, an array): the data
 * engine result set is read with getData, as every result set of the data engines is. The parent is told when
 * the result set closes.
 */
public abstract class SForwardResultSet extends com.nortevik.client.jdbc.common.SForwardResultSet {
    private final IResultSetParent m_parent;

    /**
     * @param parent    What created this result set.
     * @param resultSet The data engine result set; null for a result set without rows.
     * @param logger    The logger.
     */
    public SForwardResultSet(IResultSetParent parent, IResultSet resultSet, ILogger logger) throws SQLException {
        super((parent instanceof SStatement) ? (SStatement) parent : null,
            (com.nortevik.client.dsi.dataengine.interfaces.IResultSet) resultSet, logger);
        m_parent = parent;
    }

    /** @return The metadata of the result columns; JDBC versions create their own. */
    protected SResultSetMetaData createResultSetMetadata() {
        return new S41ResultSetMetaData(getResultSetColumns(), getLogger(), getWarningListener());
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);
            checkIfOpen();
            initializeColumnsIfNeeded();
            if (null == getResultSetMetaData()) {
                setResultSetMetadata(createResultSetMetadata());
            }
            return getResultSetMetaData();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /** Also tells a parent other than a statement (the plain result set tells its statement). */
    @Override
    public void close() throws SQLException {
        boolean wasOpen = !m_isClosed;
        super.close();
        if (wasOpen && null != m_parent && !(m_parent instanceof SStatement)) {
            m_parent.onResultSetClosed(this);
        }
    }
}
