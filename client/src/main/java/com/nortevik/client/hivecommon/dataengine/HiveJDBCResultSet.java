package com.nortevik.client.hivecommon.dataengine;

import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.interfaces.IResultSet;
import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.hivecommon.api.CurrentBufferContext;
import com.nortevik.client.hivecommon.api.HiveOperationContext;
import com.nortevik.client.hivecommon.api.IHiveClient;
import com.nortevik.client.hivecommon.api.RowsetBuffer;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The rows of a server operation (a query, or a metadata RPC such as GetTypeInfo), read block by block through
 * the Hive client: the columns come from the operation's result set metadata, each block from FetchResults, and
 * closing the result set closes the operation on the server.
 */
public class HiveJDBCResultSet implements IResultSet
{
    @SuppressWarnings("rawtypes")
    private final IHiveClient m_client;

    private final HiveOperationContext m_context;

    private final ILogger m_log;

    private final ArrayList<ColumnMetadata> m_columns;

    @SuppressWarnings("rawtypes")
    private final RowsetBuffer m_buffer;

    /**
     * The buffer and the index of the current row in it.
     */
    private final CurrentBufferContext m_bufferContext;

    /**
     * Whether the block in the buffer is the last one the server has.
     */
    private boolean m_isLastBlock = false;

    private boolean m_isClosed = false;

    /**
     * @param client the client the operation runs on
     * @param context the operation, executed
     * @param log the log
     * @throws ErrorException if the result set metadata cannot be read; the operation is closed then
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public HiveJDBCResultSet(IHiveClient client, HiveOperationContext context, ILogger log) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(log, context);
        m_client = client;
        m_context = context;
        m_log = log;
        try
        {
            m_columns = client.getResultSetMetadata(context);
            m_buffer = client.makeRowsetBuffer(context);
        }
        catch (ErrorException e)
        {
            try
            {
                client.closeOperation(context);
            }
            catch (ErrorException closeError)
            {
                LogUtilities.logWarning(closeError, log);
            }
            throw e;
        }
        if (context.m_settings.m_upperCaseResultSetColName)
        {
            for (ColumnMetadata column : m_columns)
            {
                column.setName(column.getName().toUpperCase(Locale.ROOT));
                column.setLabel(column.getLabel().toUpperCase(Locale.ROOT));
            }
        }
        m_bufferContext = new CurrentBufferContext(m_buffer);
        m_bufferContext.m_currentRow = -1;
    }

    @Override
    public ArrayList<? extends IColumn> getSelectColumns()
    {
        return m_columns;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean moveToNextRow() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        if (m_isClosed)
        {
            return false;
        }
        m_bufferContext.m_currentRow++;
        while (m_buffer.isGetNextBuffer(m_bufferContext.m_currentRow))
        {
            if (m_isLastBlock)
            {
                close();
                return false;
            }
            m_client.fetchRows(m_context, m_buffer);
            m_bufferContext.m_currentRow = 0;
            if (m_context.m_isServerReturnedResultLinks && !m_buffer.m_bufferHasMoreRows)
            {
                // result files: no file is left to read, whatever the server still holds
                close();
                return false;
            }
            m_isLastBlock = !m_context.m_serverHasMoreRows && !m_context.m_isServerReturnedResultLinks;
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean getData(int column, long offset, long maxSize, DataWrapper data) throws ErrorException
    {
        return m_client.getData(column, offset, maxSize, data, m_context, m_bufferContext);
    }

    @Override
    public boolean hasMoreRows()
    {
        return false;
    }

    /**
     * @return false: whether a row follows is known only once the next block is fetched
     */
    @Override
    public boolean supportsHasMoreRows()
    {
        return false;
    }

    @Override
    public long getRowCount()
    {
        return -1;
    }

    @Override
    public boolean hasRowCount()
    {
        return false;
    }

    /**
     * Sets the size of the next blocks; it applies when SetFetchSizeTakesPrecedence is on.
     */
    @Override
    public void setFetchSize(int fetchSize)
    {
        m_context.m_fetchSize = fetchSize;
    }

    /**
     * Cancels the operation on the server while it is open.
     */
    public void cancel()
    {
        LogUtilities.logFunctionEntrance(m_log);
        if (!m_isClosed)
        {
            m_client.cancelOperation(m_context);
        }
    }

    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_log);
        if (m_isClosed)
        {
            return;
        }
        m_isClosed = true;
        try
        {
            m_client.closeOperation(m_context);
        }
        catch (ErrorException e)
        {
            LogUtilities.logWarning(e, m_log);
        }
        finally
        {
            m_buffer.close();
        }
    }
}
