/*
 * Drives one HiveServer2 session over Thrift. The constructor opens the transport and the session.
 * Statements run asynchronously: waitForCompletion polls GetOperationStatus until a final state,
 * and its first check uses any status that came back as direct results with ExecuteStatement.
 * Query results are read through getResultSetMetadata, makeRowsetBuffer and repeated fetchRows,
 * which close the operation once the server reports no more rows; the list-returning metadata
 * calls fetch every row and close at once. Thrift calls are made while holding the shared client,
 * so calls from the heartbeat thread and from statements are serialized, and callServer maps their
 * failures to ErrorExceptions.
 */
package com.nortevik.client.hivecommon.api;

import com.nortevik.client.dsi.core.impl.DSIDriverSingleton;
import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.nortevik.client.dsi.exceptions.OperationCanceledException;
import com.nortevik.client.hivecommon.AuthMech;
import com.nortevik.client.hivecommon.DatabaseMetadataInfo;
import com.nortevik.client.hivecommon.DownloadableResultSettings;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.core.HiveJDBCCommonDriver;
import com.nortevik.client.hivecommon.dataengine.HiveJDBCPlaceholderTable;
import com.nortevik.client.hivecommon.dataengine.metadata.HiveCommonColumnMetadata;
import com.nortevik.client.hivecommon.dataengine.metadata.HiveCommonFunctionsMetadataSourceRow;
import com.nortevik.client.hivecommon.dataengine.metadata.HiveCommonSchemasMetadataSourceRow;
import com.nortevik.client.hivecommon.dataengine.metadata.HiveCommonTablesMetadataSourceRow;
import com.nortevik.client.hivecommon.exceptions.HiveJDBCMessageKey;
import com.nortevik.client.hivecommon.telemetry.TelemetryManager;
import com.nortevik.client.hivecommon.utils.HeartBeatThread;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TCancelDelegationTokenReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TCancelOperationReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TCloseOperationReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TCloseSessionReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TColumnDesc;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TColumnValue;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TExecuteStatementReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TExecuteStatementResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TFetchOrientation;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TFetchResultsReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TFetchResultsResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetCatalogsReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetCatalogsResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetColumnsReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetColumnsResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetDelegationTokenReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetDelegationTokenResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetFunctionsReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetFunctionsResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetInfoReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetInfoResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetInfoType;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetOperationStatusReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetOperationStatusResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetPrimaryKeysReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetPrimaryKeysResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetResultSetMetadataReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetResultSetMetadataResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetSchemasReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetSchemasResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetTablesReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetTablesResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetTypeInfoReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetTypeInfoResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TOpenSessionReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TOpenSessionResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TOperationHandle;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TOperationState;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TPrimitiveTypeEntry;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TProtocolVersion;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TRenewDelegationTokenReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TRow;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TRowSet;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TSessionHandle;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TSparkGetDirectResults;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TSparkRowSetType;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TStatus;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TStatusCode;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TTypeEntry;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TTypeId;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TTypeQualifierValue;
import com.nortevik.client.jdbc42.internal.apache.thrift.TException;
import com.nortevik.client.jdbc42.internal.apache.thrift.protocol.TProtocol;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.THttpClient;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TSaslClientTransport;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TSocket;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransport;
import com.nortevik.client.jdbc42.internal.apache.thrift.transport.TTransportException;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The driver's HiveServer2 client: opens a Thrift session on the given protocol and runs statements (asynchronous
 * execution with status polling and direct results), fetches in blocks, the metadata RPCs, cancel and close,
 * heartbeats and the delegation-token calls of TCLIService, with the Spark extensions (Arrow, result-file links,
 * LZ4) requested as the settings allow.
 */
public class HS2Client implements IHiveClient<HiveServer2BaseBuffer>
{
    /**
     * Configuration keys of the OpenSession request that name the initial catalog and schema.
     */
    private static final String INITIAL_CATALOG_KEY = "use:catalog";

    /**
     * Sent whenever a schema is configured, unlike the catalog key, which openSession adds only
     * when multiple catalogs are requested.
     */
    private static final String INITIAL_SCHEMA_KEY = "use:database";

    /**
     * Value of ResultSetMetaData.columnNullable, used for the columns of a query result.
     */
    private static final int COLUMN_NULLABLE = 1;

    /**
     * Shared with the rest of the connection and written back by this class: openSession stores
     * the protocol version, the multi-catalog result and the liveness flag, and transport failures
     * clear m_isConnAlive.
     */
    public HiveJDBCSettings m_settings;

    protected ILogger m_logger;

    /**
     * Telemetry of the session; null while telemetry is not enabled.
     */
    protected TelemetryManager m_telemetryManager = null;

    /**
     * Replaceable through setWarningListener; addTelemetryLog reads its message source and locale
     * to resolve native error codes.
     */
    protected IWarningListener m_warningListener;

    /**
     * The Thrift client all RPCs go through; calls are serialized on it since the heartbeat thread shares it.
     */
    private final HS2ClientWrapper m_client;

    /**
     * The transport under the protocol, taken once so the error paths and disconnect can close it
     * and setSocketTimeout can reach the socket.
     */
    private final TTransport m_transport;

    /**
     * Null until openSession succeeds and again after closeSession; isSessionValid and
     * closeSession test it.
     */
    private TSessionHandle m_sessionHandle = null;

    /**
     * Created only when heartbeats are enabled; operations with result sets are registered on it
     * after execution and removed when closed.
     */
    private HeartBeatThread m_heartBeatThread = null;

    /**
     * Starts from the settings; openSession replaces it with the requested catalog when multiple
     * catalogs are on, and setCurrentCatalog overwrites it.
     */
    private String m_currentCatalog;

    /**
     * Starts from the configured schema and changes only through setCurrentSchema.
     */
    private String m_currentSchema;

    /**
     * Cached after the first successful pair of GetInfo calls; a failed lookup is not cached, so
     * the next call asks the server again.
     */
    private DatabaseMetadataInfo m_databaseMetadataInfo = null;

    /**
     * One Thrift call.
     */
    private interface ServerCall<T>
    {
        /**
         * Lets callServer run any RPC under the client lock and share one exception mapping.
         */
        T call() throws TException;
    }

    /**
     * Opens a session on the server the protocol is connected to.
     *
     * @param settings the connection settings; the negotiated protocol version is stored in them.
     * @param protocol the protocol over the transport to the server.
     * @param logger the connection logger.
     * @param warningListener the connection's warning listener.
     * @throws ErrorException if the session cannot be opened.
     */
    public HS2Client(
        HiveJDBCSettings settings,
        TProtocol protocol,
        ILogger logger,
        IWarningListener warningListener) throws ErrorException
    {
        // These fields are set before the client is built because the error handling and
        // openSession below read m_settings and m_logger.
        m_settings = settings;
        m_logger = logger;
        m_warningListener = warningListener;
        LogUtilities.logFunctionEntrance(m_logger, settings, protocol, logger, warningListener);

        m_transport = protocol.getTransport();
        if (settings.m_enableTelemetry)
        {
            // Created before the session opens so openSession can log the open; any failure below
            // stops it again.
            m_telemetryManager = new TelemetryManager(settings, logger);
        }
        m_currentCatalog = settings.m_catalog;
        m_currentSchema = settings.m_Schema;

        try
        {
            // The wrapper follows the authentication mechanism: OAuth goes through the overridable
            // hook, SAML through its own wrapper, and every other mechanism through the plain
            // wrapper.
            m_client = (AuthMech.OAUTH_2 == settings.m_authMech)
                ? fetchOauthClientWrapper(protocol, logger)
                : (AuthMech.SAML_2_0 == settings.m_authMech) ? new HS2SSOSAMLClientWrapper(protocol, settings, logger)
                : new HS2ClientWrapper(protocol);
            // A transport the caller already opened is reused; only a closed one is opened here.
            if (!m_transport.isOpen())
            {
                m_transport.open();
            }
            openSession();
        }
        catch (TTransportException e)
        {
            // On failure, telemetry is stopped and the transport closed so neither a telemetry
            // thread nor a socket outlives the failed constructor.
            stopTelemetry();
            m_transport.close();
            // Transport errors are mapped; for example, an HTTP 401 reply becomes an
            // authentication error with SQLSTATE 28000.
            throw handleTTransportException(e, "OpenSession");
        }
        catch (ErrorException e)
        {
            stopTelemetry();
            m_transport.close();
            throw e;
        }
    }

    @Override
    public void cancelOperation(HiveOperationContext ctxt)
    {
        LogUtilities.logFunctionEntrance(m_logger, ctxt);
        // The flag is set first, even when there is no open operation, so a waitForCompletion loop
        // on another thread sees it at its next poll and throws a canceled error.
        ctxt.m_isManualCanceled.set(true);
        final TOperationHandle handle = ctxt.getOperationHandle();
        // There is nothing to cancel before execution has returned a handle or after the operation
        // is closed.
        if (null == handle || !ctxt.m_hasOpenOperation)
        {
            return;
        }
        try
        {
            // A failure is only logged: cancelling is best effort, and waitForCompletion throws
            // its own canceled error after calling this.
            checkStatus(callServer("CancelOperation", () -> m_client.CancelOperation(new TCancelOperationReq(handle)))
                .getStatus(), ctxt);
        }
        catch (ErrorException e)
        {
            LogUtilities.logError(e, m_logger);
        }
    }

    /**
     * Cancels the delegation token on the server.
     */
    public void cancelDelegationToken(String delegationToken) throws ErrorException, TException
    {
        LogUtilities.logFunctionEntrance(m_logger, delegationToken);
        // Calls the client directly under its lock instead of through callServer, so Thrift
        // exceptions reach the caller unmapped.
        synchronized (m_client)
        {
            checkStatus(m_client.CancelDelegationToken(
                new TCancelDelegationTokenReq(m_sessionHandle, delegationToken)).getStatus(), null);
        }
    }

    @Override
    public void checkFetchErrors(RowsetBuffer<HiveServer2BaseBuffer> rs) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, rs);
        // Checks the status of the response that fetchFromServer stored in the buffer; a buffer
        // holding no response yet passes.
        TFetchResultsResp resp = rs.getBuffer().m_hiveServer2Buffer;
        if (null != resp)
        {
            checkStatus(resp.getStatus(), null);
        }
    }

    @Override
    public void closeOperation(HiveOperationContext ctxt) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, ctxt);
        // A second close does nothing. The flag is cleared before any server call, so a failed
        // CloseOperation is not retried.
        if (!ctxt.m_hasOpenOperation)
        {
            return;
        }
        ctxt.m_hasOpenOperation = false;

        final TOperationHandle handle = ctxt.getOperationHandle();
        // Unregisters the handle from the heartbeat first, so no further status polls are sent for
        // a closed operation.
        if (ctxt.m_heartbeatRegistered && null != m_heartBeatThread)
        {
            m_heartBeatThread.removeOperationHandle(handle);
            ctxt.m_heartbeatRegistered = false;
        }
        if (null == handle || ctxt.m_hasDRCloseOpResp)
        {
            // The server closed the operation already with the direct results.
            return;
        }
        // The server reported an error; status errors for this operation carry the operation name
        // in their message.
        checkStatus(callServer("CloseOperation", () -> m_client.CloseOperation(new TCloseOperationReq(handle)))
            .getStatus(), ctxt);
    }

    @Override
    public void closeSession() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        if (null == m_sessionHandle)
        {
            return;
        }
        // The handle is cleared before the RPC, so even when CloseSession fails the session counts
        // as closed and a repeat call returns at once.
        final TSessionHandle handle = m_sessionHandle;
        m_sessionHandle = null;
        m_settings.m_isConnAlive = false;
        checkStatus(callServer("CloseSession", () -> m_client.CloseSession(new TCloseSessionReq(handle)))
            .getStatus(), null);
    }

    @Override
    public void disconnect() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        try
        {
            // The heartbeat is stopped before the session closes, so it sends no request on a
            // closing session.
            if (null != m_heartBeatThread)
            {
                m_heartBeatThread.stop();
                m_heartBeatThread = null;
            }
            closeSession();
        }
        finally
        {
            // Runs even when closeSession throws, so telemetry and the transport are released on
            // both paths.
            m_settings.m_isConnAlive = false;
            stopTelemetry();
            m_transport.close();
        }
    }

    @Override
    public HiveExecutionContext executeStatement(String statement, IExecutorUtility qu) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, statement, qu);
        HiveExecutionContext ctxt = createExecutionContext();
        try
        {
            runStatement(ctxt, statement, qu);
            // With telemetry on, metadata is fetched now so its result format and compression can
            // be logged; the result set later gets the cached columns, because
            // getResultSetMetadata returns m_sencolumns once it is set.
            if (null != m_telemetryManager && ctxt.m_operationHandle.isHasResultSet())
            {
                // The result format telemetry reports; the result set takes the same metadata later.
                getResultSetMetadata(ctxt);
            }
        }
        catch (ErrorException e)
        {
            // A failure is logged to telemetry with the elapsed time and then rethrown unchanged.
            addTelemetryLog(ctxt, e);
            throw e;
        }
        addTelemetryLog(ctxt, null);
        return ctxt;
    }

    /**
     * Runs the statement in the context and waits until it has finished.
     */
    private void runStatement(HiveExecutionContext ctxt, String statement, IExecutorUtility qu) throws ErrorException
    {
        // The SQL text is kept as the operation name, which server error messages and getData
        // receive.
        ctxt.m_operation = statement;
        // Without an executor utility, as for the internal USE statements, the context keeps its
        // default timeout and fetch size.
        if (null != qu)
        {
            ctxt.setStatement(qu.getStatement());
            ctxt.m_timeoutVal = qu.getQueryTimeout();
            ctxt.m_fetchSize = qu.getFetchSize();
        }

        final TExecuteStatementReq req = new TExecuteStatementReq(m_sessionHandle, statement);
        // Execution is always asynchronous: the call returns with a handle and waitForCompletion
        // does the waiting, which lets cancel and timeout take effect while the statement runs.
        req.setRunAsync(true);
        // The timeout in seconds is sent only when it is positive; waitForCompletion enforces the
        // same value on the client side.
        if (0 < ctxt.m_timeoutVal)
        {
            req.setQueryTimeout(ctxt.m_timeoutVal);
        }
        if (m_settings.m_enableDirectResults)
        {
            // Asks the server to return the status, metadata and first block with the execute
            // reply, with the block sized by getFetchSize, which saves separate round trips.
            TSparkGetDirectResults directResults = new TSparkGetDirectResults(getFetchSize(ctxt));
            if (0 < m_settings.m_arrowMaxBytesPerFetch)
            {
                directResults.setMaxBytes(m_settings.m_arrowMaxBytesPerFetch);
            }
            req.setGetDirectResults(directResults);
        }
        if (m_settings.m_enableArrow)
        {
            DownloadableResultSettings download = m_settings.m_downloadableResultSettings;
            req.setCanReadArrowResult(true);
            // Arrow timestamps are requested unless the settings ask for timestamps as strings.
            req.setTimestampAsArrow(!m_settings.m_arrowTimestampAsString);
            // Result files only where they can be downloaded: over SSL unless SslRequiredForQueryResultDownload=0
            req.setCanDownloadResult(download.m_isEnableQueryResultDownload
                && (!download.m_isSslRequiredForQueryResultDownload
                    || null != m_settings.m_serverSSLSettings && m_settings.m_serverSSLSettings.m_enableSSL));
            // The per-file byte cap is sent only when downloads were allowed and the cap is
            // positive.
            if (req.isCanDownloadResult() && 0 < download.m_maxBytesPerFile)
            {
                req.setMaxBytesPerFile(download.m_maxBytesPerFile);
            }
        }
        req.setCanDecompressLZ4Result(m_settings.m_isEnableQueryResultLZ4Compression);

        // The start time is taken before the call, so the timeout and the telemetry latency
        // include the execute round trip.
        ctxt.m_startTime = System.currentTimeMillis();
        TExecuteStatementResp resp = callServer("ExecuteStatement", () -> m_client.ExecuteStatement(req));
        ctxt.m_executeResponse = resp;
        // The status is checked before the handle is read, so a rejected statement leaves no open
        // operation to close.
        checkStatus(resp.getStatus(), ctxt);
        ctxt.m_operationHandle = resp.getOperationHandle();
        ctxt.m_hasOpenOperation = true;
        // A statement without a result set, such as an update, reports a row count instead.
        ctxt.m_hasRowcountResult = !ctxt.m_operationHandle.isHasResultSet();
        if (resp.isSetDirectResults())
        {
            // The context records which parts of the direct results arrived, and later steps use
            // these flags instead of making RPCs.
            ctxt.handleDirectResultsResp(m_logger, resp.getDirectResults());
        }

        try
        {
            // On failure the operation is closed quietly so the server frees it and the original
            // error, not a close error, reaches the caller.
            waitForCompletion(ctxt);
        }
        catch (ErrorException e)
        {
            closeOperationQuietly(ctxt);
            throw e;
        }
        ctxt.m_isExecutionComplete = true;

        // When the direct results already closed the operation, it is neither registered for
        // heartbeats nor closed again.
        if (ctxt.m_hasDRCloseOpResp)
        {
            ctxt.m_hasOpenOperation = false;
        }
        else if (null != m_heartBeatThread && ctxt.m_operationHandle.isHasResultSet())
        {
            // Only operations with result sets are kept alive, since their rows are fetched after
            // execution.
            m_heartBeatThread.addOperationHandle(ctxt.m_operationHandle);
            ctxt.m_heartbeatRegistered = true;
        }
    }

    @Override
    public void executeUpdate(String statement, IExecutorUtility qu) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, statement, qu);
        // The context is closed right away, so any result set is discarded.
        closeOperation(executeStatement(statement, qu));
    }

    @Override
    public void fetchRows(HiveOperationContext ctxt, RowsetBuffer<HiveServer2BaseBuffer> rs)
        throws ErrorException, OperationCanceledException
    {
        // The block size is the statement's fetch size or RowsFetchedPerBlock, as getFetchSize
        // decides.
        fetchNRows(ctxt, rs, getFetchSize(ctxt));
    }

    /**
     * Fetches up to <code>maxRows</code> rows into the buffer, and closes the operation once the server has no
     * more rows.
     */
    @Override
    public void fetchNRows(HiveOperationContext ctxt, RowsetBuffer<HiveServer2BaseBuffer> rs, int maxRows)
        throws ErrorException, OperationCanceledException
    {
        LogUtilities.logFunctionEntrance(m_logger, ctxt, rs, maxRows);
        fetchFromServer(ctxt, rs, maxRows);
        // Once the last block has arrived, the operation is closed, which ends its heartbeat and
        // frees it on the server; the buffer still holds that last block.
        if (!ctxt.m_serverHasMoreRows)
        {
            closeOperation(ctxt);
        }
    }

    @Override
    public int getBinaryColumnSize()
    {
        return m_settings.m_binaryColumnSize;
    }

    @Override
    public ArrayList<ColumnMetadata> getResultSetMetadata(HiveOperationContext ctxt) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, ctxt);
        // Cached per context: the first call decides the columns, and later calls such as
        // makeRowsetBuffer reuse them without a round trip.
        if (null != ctxt.m_sencolumns)
        {
            return ctxt.m_sencolumns;
        }

        TGetResultSetMetadataResp resp;
        // Metadata returned with ExecuteStatement is used instead of a new request.
        if (ctxt.m_hasDRGetRsmdResp)
        {
            resp = ctxt.m_directResults.getResultSetMetadata();
        }
        else
        {
            final TGetResultSetMetadataReq req = new TGetResultSetMetadataReq(ctxt.getOperationHandle());
            ctxt.m_RsMdReq = req;
            resp = callServer("GetResultSetMetadata", () -> m_client.GetResultSetMetadata(req));
        }
        checkStatus(resp.getStatus(), ctxt);
        ctxt.m_RsMdResp = resp;
        ctxt.m_isLz4Compressed = resp.isLz4Compressed();
        // The Arrow buffer reads both inline Arrow batches and URL links; every other format uses
        // the row-based buffer.
        ctxt.m_hasArrowResults = TSparkRowSetType.ARROW_BASED_SET == resp.getResultFormat()
            || TSparkRowSetType.URL_BASED_SET == resp.getResultFormat();
        // A response without a schema gives zero columns rather than a null list.
        ctxt.m_rsMdColumns = resp.isSetSchema() ? resp.getSchema().getColumns() : new ArrayList<TColumnDesc>();

        ArrayList<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
        // Indexed like the columns; getData takes a column's SQL type from this array by position.
        short[] types = new short[ctxt.m_rsMdColumns.size()];
        for (TColumnDesc desc : ctxt.m_rsMdColumns)
        {
            // Only the first type entry is read; for a complex type it describes the outer type.
            TTypeEntry entry = desc.getTypeDesc().getTypes().get(0);
            TTypeId typeId;
            String typeName;
            if (entry.isSetPrimitiveEntry())
            {
                typeId = entry.getPrimitiveEntry().getType();
                typeName = getTypeName(entry.getPrimitiveEntry());
            }
            else
            {
                // complex types are returned as strings
                typeId = TTypeId.STRING_TYPE;
                // The name comes from the user-defined class name, or else from the union field's
                // name, e.g. arrayEntry becomes ARRAY.
                typeName = entry.isSetUserDefinedTypeEntry() ? entry.getUserDefinedTypeEntry().getTypeClassName()
                    : entry.getSetField().getFieldName().replace("Entry", "").toUpperCase();
            }
            // DATE and CHAR have no entry in the TTypeId map; their names map them (HS2Buffer reads both).
            types[columns.size()] = (TTypeId.DATE_TYPE == typeId || TTypeId.CHAR_TYPE == typeId)
                ? DataTypeUtilities.mapHiveTypeNameToSqltype(typeName, 0, m_settings)
                : DataTypeUtilities.mapHiveTypeToSqlType(typeId);
            // types[columns.size()] still refers to this column here because the argument is
            // evaluated before add grows the list.
            columns.add(DataTypeUtilities.createColumn("", "", "", desc.getColumnName(), desc.getComment(),
                types[columns.size()], typeName, 0, COLUMN_NULLABLE, m_settings));
        }
        ctxt.m_columnTypes = types;
        ctxt.m_sencolumns = columns;
        return columns;
    }

    @Override
    public ArrayList<String> getCatalogs() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // The status of this reply is checked inside metadataContext before any row is fetched.
        TGetCatalogsResp resp = callServer("GetCatalogs", () -> m_client.GetCatalogs(new TGetCatalogsReq(m_sessionHandle)));
        ArrayList<String> catalogs = new ArrayList<String>();
        // fetchAllRows reads every block and closes the operation, so nothing stays open on the
        // server.
        for (TRow row : fetchAllRows(metadataContext("GetCatalogs", resp.getStatus(), resp.getOperationHandle())))
        {
            catalogs.add(getString(row, 0));
        }
        return catalogs;
    }

    @Override
    public ArrayList<HiveCommonSchemasMetadataSourceRow> getSchemas(
        Map<MetadataSourceColumnTag, String> tmptags,
        ArrayList<String> tagOrder) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, tmptags, tagOrder);
        final TGetSchemasReq req = new TGetSchemasReq(m_sessionHandle);
        // The catalog is sent only with multiple catalogs on; otherwise getServerCatalog returns
        // null.
        req.setCatalogName(getServerCatalog(tmptags.get(MetadataSourceColumnTag.CATALOG_NAME)));
        req.setSchemaName(tmptags.get(MetadataSourceColumnTag.SCHEMA_NAME));
        TGetSchemasResp resp = callServer("GetSchemas", () -> m_client.GetSchemas(req));
        checkStatus(resp.getStatus(), null);
        HiveSchemaContext ctxt = new HiveSchemaContext(m_settings, resp);
        // Marked open so the close in fetchAllRows is not skipped.
        ctxt.m_hasOpenOperation = true;

        ArrayList<HiveCommonSchemasMetadataSourceRow> schemas = new ArrayList<HiveCommonSchemasMetadataSourceRow>();
        for (TRow row : fetchAllRows(ctxt))
        {
            // TABLE_SCHEM, TABLE_CATALOG
            schemas.add(new HiveCommonSchemasMetadataSourceRow(getString(row, 1), getString(row, 0)));
        }
        return schemas;
    }

    @Override
    public ArrayList<HiveCommonTablesMetadataSourceRow> getTables(String schemaName, String tableName)
        throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, schemaName, tableName);
        // Uses the current catalog, which getServerCatalog drops unless multiple catalogs are on,
        // and sets no table-type filter.
        return getTables(getServerCatalog(m_currentCatalog), schemaName, tableName, null);
    }

    @Override
    public ArrayList<HiveCommonTablesMetadataSourceRow> getTables(
        Map<MetadataSourceColumnTag, String> criteria,
        ArrayList<String> order) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, criteria, order);
        String tableTypes = criteria.get(MetadataSourceColumnTag.TABLE_TYPE);
        List<String> types = null;
        // The filter is a comma list with optional quotes, e.g. "'TABLE', 'VIEW'" becomes [TABLE,
        // VIEW]; a null or blank value leaves the filter unset.
        if (null != tableTypes && !tableTypes.trim().isEmpty())
        {
            types = new ArrayList<String>();
            for (String type : tableTypes.split(","))
            {
                types.add(type.trim().replace("'", ""));
            }
        }
        return getTables(
            getServerCatalog(criteria.get(MetadataSourceColumnTag.CATALOG_NAME)),
            criteria.get(MetadataSourceColumnTag.SCHEMA_NAME),
            criteria.get(MetadataSourceColumnTag.TABLE_NAME),
            types);
    }

    @Override
    public ArrayList<HiveCommonColumnMetadata> getColumns(String catalogName, String schemaName, String tableName)
        throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalogName, schemaName, tableName);
        final TGetColumnsReq req = new TGetColumnsReq(m_sessionHandle);
        req.setCatalogName(getServerCatalog(catalogName));
        req.setSchemaName(schemaName);
        req.setTableName(tableName);
        return getColumns(req);
    }

    @Override
    public ArrayList<HiveCommonColumnMetadata> getColumns(
        Map<MetadataSourceColumnTag, String> tmptags,
        ArrayList<String> tagOrder) throws Exception
    {
        LogUtilities.logFunctionEntrance(m_logger, tmptags, tagOrder);
        final TGetColumnsReq req = new TGetColumnsReq(m_sessionHandle);
        req.setCatalogName(getServerCatalog(tmptags.get(MetadataSourceColumnTag.CATALOG_NAME)));
        req.setSchemaName(tmptags.get(MetadataSourceColumnTag.SCHEMA_NAME));
        req.setTableName(tmptags.get(MetadataSourceColumnTag.TABLE_NAME));
        // Unlike the three-argument overload, this one also filters by column name.
        req.setColumnName(tmptags.get(MetadataSourceColumnTag.COLUMN_NAME));
        return getColumns(req);
    }

    @Override
    public String getCurrentSchema()
    {
        return m_currentSchema;
    }

    @Override
    public String getCurrentCatalog()
    {
        return m_currentCatalog;
    }

    /**
     * Retrieves one value of the current row of the buffer.
     *
     * @param physRowSet the column index, starting at 0.
     * @param rowOffset the offset into the value, for character and binary data.
     * @param requestedRow the maximum length to retrieve.
     * @param target where the value is stored.
     * @param ctxt the context of the operation the buffer was fetched for.
     * @param bufCtx the buffer and its current row.
     * @return true if there is more data to retrieve for the value.
     */
    @Override
    public boolean getData(
        int physRowSet,
        long rowOffset,
        long requestedRow,
        DataWrapper target,
        HiveOperationContext ctxt,
        CurrentBufferContext bufCtx) throws ErrorException
    {
        // Delegates to the buffer with its current row and the column's SQL type from
        // getResultSetMetadata, so metadata must be read first; makeRowsetBuffer does this.
        return bufCtx.m_rowsetBuffer.getBuffer().getData(physRowSet, rowOffset, requestedRow, target,
            bufCtx.m_currentRow, ctxt.m_columnTypes[physRowSet], ctxt.m_operation, m_settings);
    }

    @Override
    public DatabaseMetadataInfo getDatabaseMetadataInfo()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        if (null == m_databaseMetadataInfo)
        {
            try
            {
                m_databaseMetadataInfo = new DatabaseMetadataInfo(
                    getInfo(TGetInfoType.CLI_DBMS_NAME), getInfo(TGetInfoType.CLI_DBMS_VER));
            }
            catch (ErrorException e)
            {
                LogUtilities.logError(e, m_logger);
                // Falls back to the configured name and version without caching them, so the next
                // call tries the server again.
                return new DatabaseMetadataInfo(m_settings.m_dbmsName, m_settings.m_strServerVersion);
            }
        }
        return m_databaseMetadataInfo;
    }

    /**
     * Gets a delegation token for the owner, renewable by the renewer, from the server.
     */
    public String getDelegationToken(String owner, String renewer) throws ErrorException, TException
    {
        LogUtilities.logFunctionEntrance(m_logger, owner, renewer);
        TGetDelegationTokenResp resp;
        // Takes the lock directly instead of using callServer, so TExceptions reach the caller as
        // they are.
        synchronized (m_client)
        {
            resp = m_client.GetDelegationToken(new TGetDelegationTokenReq(m_sessionHandle, owner, renewer));
        }
        checkStatus(resp.getStatus(), null);
        return resp.getDelegationToken();
    }

    @Override
    public ArrayList<HiveCommonFunctionsMetadataSourceRow> getFunctions(
        Map<MetadataSourceColumnTag, String> tmptags,
        ArrayList<String> tagOrder) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, tmptags, tagOrder);
        String functionName = tmptags.get(MetadataSourceColumnTag.FUNCTION_NAME);
        // A null function name becomes the pattern %, which matches every name.
        final TGetFunctionsReq req = new TGetFunctionsReq(m_sessionHandle, null == functionName ? "%" : functionName);
        req.setCatalogName(getServerCatalog(tmptags.get(MetadataSourceColumnTag.CATALOG_NAME)));
        req.setSchemaName(tmptags.get(MetadataSourceColumnTag.SCHEMA_NAME));
        TGetFunctionsResp resp = callServer("GetFunctions", () -> m_client.GetFunctions(req));

        ArrayList<HiveCommonFunctionsMetadataSourceRow> functions =
            new ArrayList<HiveCommonFunctionsMetadataSourceRow>();
        // The rows are collected in full and the operation is closed before the list is returned.
        for (TRow row : fetchAllRows(metadataContext("GetFunctions", resp.getStatus(), resp.getOperationHandle())))
        {
            // FUNCTION_CAT, FUNCTION_SCHEM, FUNCTION_NAME, REMARKS, FUNCTION_TYPE, SPECIFIC_NAME
            functions.add(new HiveCommonFunctionsMetadataSourceRow(getString(row, 0), getString(row, 1),
                getString(row, 2), getString(row, 3), (short) getInt(row, 4), getString(row, 5)));
        }
        return functions;
    }

    @Override
    public ILogger getLogger()
    {
        return m_logger;
    }

    /**
     * Starts GetPrimaryKeys on the server. The caller reads the result like a query result (getResultSetMetadata,
     * makeRowsetBuffer, fetchRows, getData) and closes it with closeOperation.
     */
    public HivePrimaryKeyContext getPrimaryKeys(String catalogName, String schemaName, String tableName)
        throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalogName, schemaName, tableName);
        final TGetPrimaryKeysReq req = new TGetPrimaryKeysReq(m_sessionHandle);
        req.setCatalogName(getServerCatalog(catalogName));
        req.setSchemaName(schemaName);
        req.setTableName(tableName);
        TGetPrimaryKeysResp resp = callServer("GetPrimaryKeys", () -> m_client.GetPrimaryKeys(req));
        checkStatus(resp.getStatus(), null);
        HivePrimaryKeyContext ctxt = new HivePrimaryKeyContext(m_settings, resp);
        // Unlike the list-returning metadata calls, this operation stays open for the caller to
        // read and close.
        ctxt.m_hasOpenOperation = true;
        return ctxt;
    }

    @Override
    public short getStringColumnSize()
    {
        return m_settings.m_stringColumnSize;
    }

    @Override
    public HiveJDBCPlaceholderTable getTable(String catalogName, String schemaName, String tableName)
        throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalogName, schemaName, tableName);
        // The columns are read eagerly with a GetColumns call when the table object is built.
        return new HiveJDBCPlaceholderTable(catalogName, schemaName, tableName,
            getColumns(catalogName, schemaName, tableName));
    }

    /**
     * Starts GetTypeInfo on the server. The caller reads the result like a query result and closes it with
     * closeOperation.
     */
    public HiveExecutionContext getTypeInfo() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        TGetTypeInfoResp resp = callServer("GetTypeInfo", () -> m_client.GetTypeInfo(new TGetTypeInfoReq(m_sessionHandle)));
        // The status is checked in metadataContext; the returned context leaves the operation open
        // for the caller.
        return metadataContext("GetTypeInfo", resp.getStatus(), resp.getOperationHandle());
    }

    @Override
    public IWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    @Override
    public boolean isArrowEnabled()
    {
        return m_settings.m_enableArrow;
    }

    @Override
    public boolean isMultiCatalogEnabled()
    {
        return m_settings.m_enableMultiCatalog;
    }

    @Override
    public boolean isSessionValid()
    {
        // Valid only while a session handle exists and no close or transport failure has marked
        // the connection dead.
        return null != m_sessionHandle && m_settings.m_isConnAlive;
    }

    @Override
    public boolean isSwitchRestrict()
    {
        return m_settings.m_switchCataANDSchema;
    }

    @Override
    public RowsetBuffer<HiveServer2BaseBuffer> makeRowsetBuffer(HiveOperationContext ctxt) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, ctxt);
        // Metadata is read first because its result format decides which kind of buffer to build.
        getResultSetMetadata(ctxt);
        // Arrow buffers come from the driver singleton, which must be a HiveJDBCCommonDriver for
        // this cast to succeed.
        HiveServer2BaseBuffer buffer = ctxt.m_hasArrowResults
            ? ((HiveJDBCCommonDriver) DSIDriverSingleton.getInstance()).createArrowBuffer(
                m_logger, ctxt.m_rsMdColumns, ctxt.m_isLz4Compressed, m_settings)
            : new HS2Buffer(m_logger, m_settings);
        return new RowsetBuffer<HiveServer2BaseBuffer>(buffer);
    }

    /**
     * Renews the delegation token on the server.
     */
    public void renewDelegationToken(String delegationToken) throws ErrorException, TException
    {
        LogUtilities.logFunctionEntrance(m_logger, delegationToken);
        synchronized (m_client)
        {
            checkStatus(m_client.RenewDelegationToken(
                new TRenewDelegationTokenReq(m_sessionHandle, delegationToken)).getStatus(), null);
        }
    }

    /**
     * Asks the server for the state of the operation, to keep it alive while its results are read.
     *
     * @return false if the operation is no longer running or finished (or the request failed), so the heartbeat
     *         for it can stop.
     */
    public boolean sendHeartBeat(final TOperationHandle operationHandle)
    {
        LogUtilities.logFunctionEntrance(m_logger, operationHandle);
        try
        {
            // Goes through callServer, so it waits while another thread holds the client.
            TGetOperationStatusResp resp = callServer("GetOperationStatus",
                () -> m_client.GetOperationStatus(new TGetOperationStatusReq(operationHandle)));
            checkStatus(resp.getStatus(), null);
            TOperationState state = resp.getOperationState();
            // FINISHED still counts as alive because the rows of a finished query may still be
            // fetched.
            return TOperationState.FINISHED_STATE == state
                || TOperationState.RUNNING_STATE == state
                || TOperationState.PENDING_STATE == state
                || TOperationState.INITIALIZED_STATE == state;
        }
        catch (ErrorException e)
        {
            // A failure returns false instead of propagating into the heartbeat thread.
            LogUtilities.logWarning(e, m_logger);
            return false;
        }
    }

    @Override
    public void setCurrentCatalog(String catalog) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog);
        // USE CATALOG is sent only if configured and the server accepted multiple catalogs; the
        // local value changes in either case, but only after a USE that succeeded.
        if (m_settings.m_executeSetQueryOnSetCatalogCall && m_settings.m_enableMultiCatalog)
        {
            // Backtick quoting with inner backticks doubled, e.g. my`cat becomes `my``cat`.
            executeUpdate("USE CATALOG " + quoteIdentifier(catalog), null);
        }
        m_currentCatalog = catalog;
    }

    @Override
    public void setCurrentSchema(String schema) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, schema);
        if (m_settings.m_executeSetQueryOnSetSchemaCall)
        {
            // The local schema is updated only after the USE succeeds, or directly when no
            // statement is configured.
            executeUpdate("USE " + quoteIdentifier(schema), null);
        }
        m_currentSchema = schema;
    }

    @Override
    public void setSocketTimeout(int timeout) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, timeout);
        // A SASL transport wraps the real one, so it is unwrapped to reach the socket or HTTP
        // client; other transport kinds ignore the timeout.
        TTransport transport = m_transport;
        if (transport instanceof TSaslClientTransport)
        {
            transport = ((TSaslClientTransport) transport).getUnderlyingTransport();
        }
        if (transport instanceof TSocket)
        {
            ((TSocket) transport).setTimeout(timeout);
        }
        else if (transport instanceof THttpClient)
        {
            ((THttpClient) transport).setReadTimeout(timeout);
        }
    }

    @Override
    public void setWarningListener(IWarningListener warningListener)
    {
        m_warningListener = warningListener;
    }

    /**
     * Whether the server's hasMoreRows flag of a fetch can be trusted; otherwise the fetch that returns no rows
     * ends the results.
     */
    protected boolean correctHasMoreRowsResult()
    {
        // An explicit setting wins; otherwise the flag is trusted only from Spark protocol V1
        // onward, which needs a negotiated version.
        if (null != m_settings.m_isServerReturnsCorrectHasMoreRows)
        {
            return m_settings.m_isServerReturnsCorrectHasMoreRows;
        }
        return null != m_settings.m_protocolVersion
            && m_settings.m_protocolVersion.getValue() >= TProtocolVersion.SPARK_CLI_SERVICE_PROTOCOL_V1.getValue();
    }

    /**
     * @return a new context for a statement execution.
     */
    protected HiveExecutionContext createExecutionContext()
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return new HiveExecutionContext(m_settings);
    }

    /**
     * Fetches the next block of the operation's results into the buffer (the direct results first, if the
     * server sent any), and records whether the server has more rows and whether it returned result-file links.
     *
     * @param ctxt the operation's context.
     * @param rs the buffer to fill.
     * @param maxRows the maximum number of rows to fetch.
     */
    protected void fetchFromServer(HiveOperationContext ctxt, RowsetBuffer<HiveServer2BaseBuffer> rs, int maxRows)
        throws ErrorException, OperationCanceledException
    {
        LogUtilities.logFunctionEntrance(m_logger, ctxt, rs, maxRows);
        TFetchResultsResp resp;
        // Direct results are consumed once: the flag is cleared so the next call goes to the
        // server.
        if (ctxt.m_hasDRFetchResp)
        {
            resp = ctxt.m_directResults.getResultSet();
            ctxt.m_hasDRFetchResp = false;
        }
        else if (!ctxt.m_serverHasMoreRows || ctxt.m_hasDRCloseOpResp)
        {
            // nothing left on the server
            resp = new TFetchResultsResp(new TStatus(TStatusCode.SUCCESS_STATUS));
            // When the operation has ended, or the server already closed it with the direct
            // results, an empty successful response stands in for a call.
            resp.setHasMoreRows(false);
        }
        else
        {
            // The request is built once per context and reused with a new row limit on each fetch.
            if (null == ctxt.m_fetchResultsReq)
            {
                ctxt.m_fetchResultsReq = new TFetchResultsReq(ctxt.getOperationHandle(), TFetchOrientation.FETCH_NEXT, 0);
            }
            final TFetchResultsReq req = ctxt.m_fetchResultsReq.setMaxRows(maxRows);
            if (ctxt.m_isServerReturnedResultLinks)
            {
                // result links: from the first row not yet read, so a refetch refreshes the links from there
                req.setStartRowOffset(ctxt.m_driverSideStartRowOffset);
            }
            resp = callServer("FetchResults", () -> m_client.FetchResults(req));
        }
        // Checked before the response is stored, so a failed fetch leaves the previous block in
        // the buffer.
        checkStatus(resp.getStatus(), ctxt);
        if (!resp.isSetResults())
        {
            // A missing row set becomes an empty one, so the buffer and fetchAllRows get an empty
            // row list rather than null.
            resp.setResults(new TRowSet(0, new ArrayList<TRow>()));
        }

        rs.getBuffer().m_hiveServer2Buffer = resp;
        TRowSet results = resp.getResults();
        ctxt.m_isServerReturnedResultLinks = results.isSetResultLinks() && !results.getResultLinks().isEmpty();
        if (ctxt.m_isServerReturnedResultLinks)
        {
            // With links, the rows are in files, so the buffer is treated as having rows without
            // being initialized from inline data.
            rs.m_bufferHasMoreRows = true;
        }
        else
        {
            rs.initializeBuffer();
            rs.m_bufferHasMoreRows = 0 < rs.getNumRows();
        }
        // Example: when the flag is not trusted, a block of 0 rows marks the end and a block of
        // 500 rows leads to another fetch.
        ctxt.m_serverHasMoreRows = correctHasMoreRowsResult() ? resp.isHasMoreRows() : rs.m_bufferHasMoreRows;
    }

    /**
     * The hook for the client wrapper of the OAuth workflow (AuthMech 11). This client runs no OAuth provider of
     * its own and sends requests as they are; platforms override it.
     */
    protected HS2ClientWrapper fetchOauthClientWrapper(TProtocol protocol, ILogger logger) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger, protocol, logger);
        // Sends requests through the plain wrapper, the same as for non-OAuth mechanisms.
        return new HS2ClientWrapper(protocol);
    }

    /**
     * Builds the error for a failed request to the server.
     *
     * @param e the transport failure.
     * @param query the API call that failed.
     */
    protected ErrorException handleTTransportException(TTransportException e, String query)
    {
        LogUtilities.logFunctionEntrance(m_logger, e, query);
        String message = e.getMessage();
        // 401 and 403 replies leave the connection marked alive and report SQLSTATE 28000; every
        // other transport failure marks it dead.
        if (null != message
            && (message.startsWith("HTTP Response code: 401") || message.startsWith("HTTP Response code: 403")))
        {
            // The server refused the credentials (TETHttpClient.handleErrorResponse).
            LogUtilities.logError(e, m_logger);
            return new ErrorException("28000", 101, HiveJDBCMessageKey.HIVE_AUTHENTICATION_ERR.name(),
                new String[] { message }, e);
        }
        // The transport failed: the connection is no longer usable (pooled handles report it as fatal).
        m_settings.m_isConnAlive = false;
        // The message carries the API name when the setting asks for it.
        return communicationError(e, query);
    }

    /**
     * Runs one Thrift call while holding the client.
     */
    private <T> T callServer(String apiName, ServerCall<T> call) throws ErrorException
    {
        try
        {
            // One lock for all calls: the heartbeat thread and statement threads take turns, so a
            // long RPC delays the others.
            synchronized (m_client)
            {
                return call.call();
            }
        }
        catch (TTransportException e)
        {
            // Transport failures can mark the connection dead; other Thrift errors only become a
            // communication error.
            throw handleTTransportException(e, apiName);
        }
        catch (TException e)
        {
            throw communicationError(e, apiName);
        }
    }

    /**
     * Throws the server's error if the status is not a success.
     */
    private void checkStatus(TStatus status, HiveOperationContext ctxt) throws ErrorException
    {
        // Any other code passes, including success with info.
        if (TStatusCode.ERROR_STATUS == status.getStatusCode()
            || TStatusCode.INVALID_HANDLE_STATUS == status.getStatusCode())
        {
            throw serverError(status.getSqlState(), status.getErrorCode(), status.getErrorMessage(), ctxt);
        }
    }

    /**
     * Reports a statement to telemetry, if it is on: its operation id, latency, type, compression and result
     * format, or the driver's error code and message if it failed.
     */
    private void addTelemetryLog(HiveExecutionContext ctxt, ErrorException error)
    {
        if (null == m_telemetryManager)
        {
            return;
        }
        String id = null;
        if (null != ctxt.m_operationHandle)
        {
            // The first and second eight bytes of the GUID become the UUID's high and low halves.
            ByteBuffer guid = ByteBuffer.wrap(ctxt.m_operationHandle.getOperationId().getGuid());
            id = new UUID(guid.getLong(), guid.getLong()).toString();
        }
        // Measured from just before ExecuteStatement, so it includes polling and, with telemetry,
        // the metadata fetch.
        long latency = System.currentTimeMillis() - ctxt.m_startTime;
        if (null != error)
        {
            // The native code is resolved with the listener's message source and locale.
            int code = error.getNativeErrorCode(m_warningListener.getMessageSource(), m_warningListener.getLocale());
            m_telemetryManager.addTelemetryErrorLog(id, String.valueOf(code), error.getMessage(), latency);
            return;
        }
        if (null != ctxt.m_RsMdResp && ctxt.m_RsMdResp.isSetResultFormat())
        {
            // The result format is recorded only when metadata was read and the server set a
            // format.
            ctxt.m_telemetryContext.m_rowSetType = ctxt.m_RsMdResp.getResultFormat().name();
        }
        // Statements with a result set are logged as QUERY and all others as UPDATE.
        m_telemetryManager.addTelemetryLog(id, latency, ctxt.m_operationHandle.isHasResultSet() ? "QUERY" : "UPDATE",
            ctxt.m_isLz4Compressed, ctxt.m_telemetryContext);
    }

    /**
     * Sends what telemetry has left and ends its thread.
     */
    private void stopTelemetry()
    {
        if (null != m_telemetryManager)
        {
            m_telemetryManager.stopTelemetry();
            // Cleared so a later call, such as disconnect after a failed start, does nothing.
            m_telemetryManager = null;
        }
    }

    /**
     * Closes the operation, logging a failure to close rather than throwing it.
     */
    private void closeOperationQuietly(HiveOperationContext ctxt)
    {
        try
        {
            closeOperation(ctxt);
        }
        catch (ErrorException e)
        {
            LogUtilities.logWarning(e, m_logger);
        }
    }

    private ErrorException communicationError(TException e, String apiName)
    {
        LogUtilities.logError(e, m_logger);
        // Falls back to the class name when the exception has no message.
        String message = (null != e.getMessage()) ? e.getMessage() : e.getClass().getSimpleName();
        if (m_settings.m_addApiCallToTTransportExceptionMessage)
        {
            // Example: with the setting on, a failure during FetchResults reads "FetchResults: "
            // followed by the transport message.
            message = apiName + ": " + message;
        }
        ErrorException ex = HiveJDBCCommonDriver.s_HiveMessages.createGeneralException(
            HiveJDBCMessageKey.HIVE_COMMUNICATION_ERR.name(), message);
        ex.initCause(e);
        return ex;
    }

    /**
     * Fetches all rows of a metadata operation and closes it.
     */
    private List<TRow> fetchAllRows(HiveOperationContext ctxt) throws ErrorException
    {
        List<TRow> rows = new ArrayList<TRow>();
        RowsetBuffer<HiveServer2BaseBuffer> rs =
            new RowsetBuffer<HiveServer2BaseBuffer>(new HS2Buffer(m_logger, m_settings));
        try
        {
            // The loop body runs at least once, so direct results or the first block are read
            // before hasMoreRows is tested.
            do
            {
                fetchFromServer(ctxt, rs, m_settings.m_rowsFetchedPerBlock);
                rows.addAll(rs.getBuffer().m_hiveServer2Buffer.getResults().getRows());
            }
            while (ctxt.m_serverHasMoreRows);
        }
        finally
        {
            // The operation is closed even when a fetch fails, and close errors are only logged,
            // so the fetch error is the one that propagates.
            closeOperationQuietly(ctxt);
        }
        return rows;
    }

    private ArrayList<HiveCommonColumnMetadata> getColumns(final TGetColumnsReq req) throws ErrorException
    {
        TGetColumnsResp resp = callServer("GetColumns", () -> m_client.GetColumns(req));
        // Unless the setting is explicitly true, every column is reported nullable and the
        // server's NULLABLE value is ignored.
        boolean correctNullability = Boolean.TRUE.equals(m_settings.m_isServerReturnsCorrectNullability);
        ArrayList<HiveCommonColumnMetadata> columns = new ArrayList<HiveCommonColumnMetadata>();
        for (TRow row : fetchAllRows(metadataContext("GetColumns", resp.getStatus(), resp.getOperationHandle())))
        {
            // TABLE_CAT, TABLE_SCHEM, TABLE_NAME, COLUMN_NAME, DATA_TYPE, TYPE_NAME, ..., NULLABLE (10), REMARKS (11)
            columns.add(DataTypeUtilities.createColumn(getString(row, 0), getString(row, 1), getString(row, 2),
                getString(row, 3), getString(row, 11), (short) getInt(row, 4), getString(row, 5), 0,
                correctNullability ? getInt(row, 10) : COLUMN_NULLABLE, m_settings));
        }
        return columns;
    }

    private int getFetchSize(HiveOperationContext ctxt)
    {
        // The statement's fetch size wins only when it is positive and the setting gives it
        // precedence; e.g. a fetch size of 100 with precedence off still fetches
        // RowsFetchedPerBlock rows.
        return (0 < ctxt.m_fetchSize && m_settings.m_setFetchSizeTakesPrecedence)
            ? ctxt.m_fetchSize : m_settings.m_rowsFetchedPerBlock;
    }

    private String getInfo(final TGetInfoType type) throws ErrorException
    {
        TGetInfoResp resp = callServer("GetInfo", () -> m_client.GetInfo(new TGetInfoReq(m_sessionHandle, type)));
        checkStatus(resp.getStatus(), null);
        return resp.getInfoValue().getStringValue();
    }

    /**
     * @return the catalog to send to the server: none while the server does not use multiple catalogs.
     */
    private String getServerCatalog(String catalog)
    {
        // Keeps catalog names out of requests to servers that did not agree to multiple catalogs.
        return m_settings.m_enableMultiCatalog ? catalog : null;
    }

    private ArrayList<HiveCommonTablesMetadataSourceRow> getTables(
        String catalog,
        String schemaPattern,
        String tablePattern,
        List<String> tableTypes) throws ErrorException
    {
        final TGetTablesReq req = new TGetTablesReq(m_sessionHandle);
        req.setCatalogName(catalog);
        req.setSchemaName(schemaPattern);
        req.setTableName(tablePattern);
        // A null list leaves the type filter unset.
        req.setTableTypes(tableTypes);
        TGetTablesResp resp = callServer("GetTables", () -> m_client.GetTables(req));

        ArrayList<HiveCommonTablesMetadataSourceRow> tables = new ArrayList<HiveCommonTablesMetadataSourceRow>();
        for (TRow row : fetchAllRows(metadataContext("GetTables", resp.getStatus(), resp.getOperationHandle())))
        {
            // TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE, REMARKS
            tables.add(new HiveCommonTablesMetadataSourceRow(getString(row, 0), getString(row, 1), getString(row, 2),
                getString(row, 3), getString(row, 4)));
        }
        return tables;
    }

    /**
     * @return the Hive type name of a primitive type with its qualifiers, e.g. DECIMAL(10,2) or VARCHAR(20).
     */
    private static String getTypeName(TPrimitiveTypeEntry entry)
    {
        // Example: DECIMAL_TYPE with precision 10 and scale 2 gives DECIMAL(10,2), and
        // VARCHAR_TYPE with length 20 gives VARCHAR(20).
        String name = entry.getType().name().replace("_TYPE", "");
        if (!entry.isSetTypeQualifiers())
        {
            return name;
        }
        Map<String, TTypeQualifierValue> qualifiers = entry.getTypeQualifiers().getQualifiers();
        // Both precision and scale must be present; a type with only one of them keeps its bare
        // name unless it has a length.
        if (qualifiers.containsKey("precision") && qualifiers.containsKey("scale"))
        {
            return name + "(" + qualifiers.get("precision").getI32Value() + ","
                + qualifiers.get("scale").getI32Value() + ")";
        }
        if (qualifiers.containsKey("characterMaximumLength"))
        {
            return name + "(" + qualifiers.get("characterMaximumLength").getI32Value() + ")";
        }
        return name;
    }

    private static int getInt(TRow row, int column)
    {
        // The integer kinds are tried in turn; a 64-bit value is narrowed by cast, which drops its
        // high bits.
        TColumnValue value = row.getColVals().get(column);
        if (value.isSetI32Val())
        {
            return value.getI32Val().getValue();
        }
        if (value.isSetI16Val())
        {
            return value.getI16Val().getValue();
        }
        if (value.isSetI64Val())
        {
            return (int) value.getI64Val().getValue();
        }
        if (value.isSetByteVal())
        {
            return value.getByteVal().getValue();
        }
        String string = getString(row, column);
        // A null string gives 0; a non-numeric one throws NumberFormatException.
        return (null == string) ? 0 : Integer.parseInt(string.trim());
    }

    private static String getString(TRow row, int column)
    {
        TColumnValue value = row.getColVals().get(column);
        // Cells of any kind other than string read as null.
        return value.isSetStringVal() ? value.getStringVal().getValue() : null;
    }

    /**
     * Wraps a new metadata operation in a context.
     */
    private HiveExecutionContext metadataContext(String apiName, TStatus status, TOperationHandle handle)
        throws ErrorException
    {
        // The status is checked before a context exists, so a failed metadata call leaves no
        // operation to close.
        checkStatus(status, null);
        HiveExecutionContext ctxt = new HiveExecutionContext(m_settings);
        ctxt.m_operation = apiName;
        ctxt.m_operationHandle = handle;
        // Marked open so fetchAllRows or the caller's closeOperation actually sends
        // CloseOperation.
        ctxt.m_hasOpenOperation = true;
        return ctxt;
    }

    private void openSession() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        final TOpenSessionReq req = new TOpenSessionReq();
        if (m_settings.m_isPassMaxProtocolVerInOpenSessionReq)
        {
            // The highest protocol the platform supports is offered, and the server replies with
            // the version it will use.
            req.setClient_protocol(m_settings.m_platformVersionUtils.getHighestClientProtocol());
        }
        if (m_settings.m_platformVersionUtils.sendUidViaOpenSessionReq(m_settings.m_authMech))
        {
            req.setUsername(m_settings.m_username);
            req.setPassword(m_settings.m_password);
        }

        Map<String, String> configuration = new HashMap<String, String>();
        // Server-side properties go into the session configuration unless they are to be applied
        // with each query.
        if (!m_settings.m_applySSPWithQueries && null != m_settings.m_sspValues)
        {
            configuration.putAll(m_settings.m_sspValues);
        }
        if (null != m_settings.m_delegationUID)
        {
            configuration.put(m_settings.m_platformDelegationUIDPropertyKey, m_settings.m_delegationUID);
        }
        // A catalog set by the user wins over the one from the server-side properties.
        String catalog = m_settings.m_catalogSetByUser ? m_settings.m_catalog : m_settings.m_databricksCatalogSSP;
        // The catalog key is sent only when multiple catalogs are requested.
        if (null != catalog && m_settings.m_requestEnableMultiCatalog)
        {
            configuration.put(INITIAL_CATALOG_KEY, catalog);
        }
        if (null != m_settings.m_Schema)
        {
            configuration.put(INITIAL_SCHEMA_KEY, m_settings.m_Schema);
        }
        req.setConfiguration(configuration);

        // Timed so telemetry can log the open-session latency.
        long start = System.currentTimeMillis();
        TOpenSessionResp resp = callServer("OpenSession", () -> m_client.OpenSession(req));
        checkStatus(resp.getStatus(), null);
        if (null != m_telemetryManager)
        {
            m_telemetryManager.setClientAppInfo(m_settings.m_thriftHTTPSettings.m_userAgentEntry);
            m_telemetryManager.addOpenSessionLog(resp, System.currentTimeMillis() - start);
        }
        m_sessionHandle = resp.getSessionHandle();
        if (null != resp.getServerProtocolVersion())
        {
            // The negotiated version is stored in the shared settings, where
            // correctHasMoreRowsResult reads it.
            m_settings.m_protocolVersion = resp.getServerProtocolVersion();
        }
        // Multiple catalogs are on only if they were requested and the server agreed;
        // getServerCatalog and setCurrentCatalog follow this flag.
        m_settings.m_enableMultiCatalog = m_settings.m_requestEnableMultiCatalog && resp.isCanUseMultipleCatalogs();
        if (m_settings.m_enableMultiCatalog && null != catalog)
        {
            m_currentCatalog = catalog;
        }
        m_settings.m_isConnAlive = true;
        LogUtilities.logInfo("Session opened, protocol " + m_settings.m_protocolVersion, m_logger);

        if (m_settings.m_isEnableHeartBeat)
        {
            // The heartbeat thread is created only after a successful open, with this client
            // passed to it for its status calls.
            m_heartBeatThread = new HeartBeatThread(this, m_settings.m_heartBeatInterval, m_logger);
        }
    }

    private static String quoteIdentifier(String identifier)
    {
        return "`" + identifier.replace("`", "``") + "`";
    }

    /**
     * The error the server reported for a request or an operation, with the server's SQL state if
     * UseSqlStateFromServer is on.
     */
    private ErrorException serverError(String sqlState, int errorCode, String message, HiveOperationContext ctxt)
    {
        // The server's state is used unless the setting is explicitly false or the state is null
        // or empty, and a null setting counts as on; e.g. server state 42S02 with the setting
        // unset stays 42S02.
        String state = (Boolean.FALSE.equals(m_settings.m_useSqlStateFromServer) || null == sqlState
            || sqlState.isEmpty()) ? "HY000" : sqlState;
        String operation = (null != ctxt && null != ctxt.m_operation) ? ctxt.m_operation : "";
        // The message parameters are the error code, state, operation name and server message,
        // with an empty string for a null message.
        return new ErrorException(state, 101, HiveJDBCMessageKey.HIVE_SERVER_ERR.name(), new String[] {
            String.valueOf(errorCode), state, operation, (null != message) ? message : "" });
    }

    /**
     * Waits until the operation of the context has finished, polling its status every AsyncExecPollInterval
     * milliseconds; cancels it when the statement is canceled or the query timeout passes.
     */
    private void waitForCompletion(final HiveExecutionContext ctxt) throws ErrorException
    {
        // On the first pass the status that came with the direct results is checked without a
        // request; without one, the loop starts by calling GetOperationStatus.
        TGetOperationStatusResp status = ctxt.m_hasDROperationStatusResp
            ? ctxt.m_directResults.getOperationStatus() : null;
        final TGetOperationStatusReq req = new TGetOperationStatusReq(ctxt.m_operationHandle);
        while (true)
        {
            if (null != status)
            {
                checkStatus(status.getStatus(), ctxt);
                TOperationState state = status.getOperationState();
                if (TOperationState.FINISHED_STATE == state)
                {
                    // The modified-row count is kept only if the server sent it and the settings
                    // say it is supported.
                    if (status.isSetNumModifiedRows() && m_settings.m_supportsNumRowsModified)
                    {
                        ctxt.m_rowCount = status.getNumModifiedRows();
                    }
                    return;
                }
                if (TOperationState.CANCELED_STATE == state)
                {
                    throw canceledError();
                }
                if (TOperationState.TIMEDOUT_STATE == state)
                {
                    throw timeoutError(ctxt);
                }
                if (TOperationState.ERROR_STATE == state
                    || TOperationState.CLOSED_STATE == state
                    || TOperationState.UKNOWN_STATE == state)
                {
                    // Error, closed and unknown states throw the server's error, with the state
                    // name as the message when none is sent; all other states keep polling.
                    throw serverError(status.getSqlState(), status.getErrorCode(),
                        status.isSetErrorMessage() ? status.getErrorMessage() : String.valueOf(state), ctxt);
                }
            }

            // Checked on every pass, whether the flag set by cancelOperation or the statement's
            // own cancel triggered it.
            if (ctxt.m_isManualCanceled.get() || ctxt.isCanceled())
            {
                cancelOperation(ctxt);
                throw canceledError();
            }
            // The timeout is in seconds and measured from just before ExecuteStatement; e.g. a
            // 30-second timeout cancels once 30000 ms have passed.
            if (0 < ctxt.m_timeoutVal
                && System.currentTimeMillis() - ctxt.m_startTime >= ctxt.m_timeoutVal * 1000)
            {
                cancelOperation(ctxt);
                throw timeoutError(ctxt);
            }
            // There is no sleep before the first request when no direct status came, so the first
            // poll is immediate; later polls are spaced by the interval.
            if (null != status)
            {
                try
                {
                    Thread.sleep(m_settings.m_asyncExecPollInterval);
                }
                catch (InterruptedException e)
                {
                    // The interrupt flag is restored before cancelling, so callers further up can
                    // still see it.
                    Thread.currentThread().interrupt();
                    cancelOperation(ctxt);
                    throw canceledError();
                }
            }
            status = callServer("GetOperationStatus", () -> m_client.GetOperationStatus(req));
        }
    }

    private static OperationCanceledException canceledError()
    {
        // OperationCanceledException carries SQLSTATE HY008.
        return new OperationCanceledException(101, HiveJDBCMessageKey.HIVE_OPERATION_CANCELED_ERR.name());
    }

    private static ErrorException timeoutError(HiveOperationContext ctxt)
    {
        // The timeout value in seconds is the message parameter.
        return new ErrorException("HYT00", 101, HiveJDBCMessageKey.HIVE_QUERY_TIMEOUT_ERR.name(),
            new String[] { String.valueOf(ctxt.m_timeoutVal) });
    }
}
