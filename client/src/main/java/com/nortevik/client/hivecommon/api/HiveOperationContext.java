/*
 * Holds the mutable state of one server operation: the execute response, cached fetch and metadata
 * requests, column types, row count, cancel and background-fetch signals, and flags for which
 * parts of the result arrived inline as direct results. The fields are public and are read and
 * written from outside this class. The statement attached through setStatement supplies both the
 * logger and the cancel state, so those report null and false until it is set. Each subclass ties
 * the context to one kind of server response by returning that response's operation handle.
 */
package com.nortevik.client.hivecommon.api;

import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.hivecommon.HiveJDBCSettings;
import com.nortevik.client.hivecommon.core.HiveJDBCStatement;
import com.nortevik.client.hivecommon.telemetry.TelemetryExecContext;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TColumnDesc;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TExecuteStatementResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TFetchResultsReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TFetchResultsResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetResultSetMetadataReq;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TGetResultSetMetadataResp;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TOperationHandle;
import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.TSparkDirectResults;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class HiveOperationContext{

    public TExecuteStatementResp m_executeResponse = null;
    /**
     * A cache for TFetchResults request.
     */
	public TFetchResultsReq m_fetchResultsReq = null;
	
	public short[] m_columnTypes = null;
	
	public boolean m_hasOpenOperation = false;

    /**
     * Atomic, so a cancel flagged on one thread is seen by another. It is separate from the
     * statement's cancel state, which is what isCanceled reads.
     */
    public AtomicBoolean m_isManualCanceled = new AtomicBoolean(false);
	public Throwable m_backgroundFetcherError = null;
	/**
	 * Starts with zero permits, so an acquire blocks until some thread makes a release.
	 */
	public Semaphore m_fetchEndSemaphore = new Semaphore(0);
    public long m_foregroundThreadID = -1;             // foreground thread is not running.
    /**
     * Uses the same -1 marker as the foreground ID to mean that no thread is recorded.
     */
    public long m_backgroundThreadID = -1;
	
	public long m_startTime = 0;
	
	public long m_timeoutVal = 0;
    static final boolean HC_DEFAULT_HAS_ROWCOUNT_RESULT = false;
    static private final long HC_ROW_COUNT_UNKNOWN = -1;

	public String m_operation = null;
	
	public ArrayList<ColumnMetadata> m_sencolumns = null;
	
	/*
	 * Returns whether the operation with this context ID has been executed.
	 */
    public boolean m_isExecutionComplete = false;
	
	/*
	 * Returns whether the server has additional rows for the operation with this context ID.
	 */
    public boolean m_serverHasMoreRows = true;

	/**
	 * Each of these four flags is set by handleDirectResultsResp. A flag is true when the matching
	 * optional part is present in the direct results.
	 */
	public boolean m_hasDROperationStatusResp = false;
	public boolean m_hasDRGetRsmdResp = false;
    public boolean m_hasDRFetchResp = false;
    public boolean m_hasDRCloseOpResp = false;

    public boolean m_isLz4Compressed = false;
    public TSparkDirectResults m_directResults = null;
    public boolean m_hasArrowResults = false;     // If true then the DR fetch is arrow result.
    
    public List<TColumnDesc> m_rsMdColumns = null;


    
    public HiveJDBCStatement m_statement;
    
    /**
     * The size of the fetch buffer.
     */
    public int m_fetchSize = 0;
    
    /**
     * Stores the affected row count
     * -1 represents unknown row count
     */
    public long m_rowCount = HC_ROW_COUNT_UNKNOWN;
    
    public boolean m_hasRowcountResult = HC_DEFAULT_HAS_ROWCOUNT_RESULT;

    public long m_driverSideStartRowOffset;	// The offset range to report back to the driver.
    public HiveJDBCSettings m_settings;

    public boolean m_isServerReturnedResultLinks = false;

    public boolean m_heartbeatRegistered = false;//open registered in HeartbeatManager


    public TGetResultSetMetadataReq m_RsMdReq;
    public TGetResultSetMetadataResp m_RsMdResp;
    public TFetchResultsResp queryLogResultsResp;
	
	/**
	 * Only the settings and a fresh telemetry context are set here. Until setStatement is called,
	 * getLogger returns null and isCanceled returns false.
	 */
	public HiveOperationContext(HiveJDBCSettings settings)
	{
	    m_settings = settings;
        m_telemetryContext = new TelemetryExecContext();
	}

    public ILogger getLogger(){
		ILogger retVal = null;
		if (null != m_statement) {
			retVal = m_statement.getLog();
		}
		return retVal;
	}

    public HiveJDBCStatement getStatement() {
		return m_statement;
	}

    /**
     * Reads the statement's own cancel state, not m_isManualCanceled. With no statement attached,
     * the operation counts as not canceled.
     */
    public boolean isCanceled() {
		boolean retVal = false;
		if (null != m_statement) {//if close before execute operation
			retVal = m_statement.isCanceled();
		}
		return retVal;
	}
	
    public void setStatement (HiveJDBCStatement statement) {
		m_statement = statement;	// To cancel the execution.
	}

    /**
     * Stores the direct results, sets the four DR flags from which optional parts are present, and
     * logs them. directResults must not be null, because its accessors are called at once.
     */
    protected void handleDirectResultsResp(ILogger logger, TSparkDirectResults directResults) throws ErrorException {
        LogUtilities.logFunctionEntrance(logger);
        this.m_directResults = directResults;
        m_hasDROperationStatusResp = m_directResults.isSetOperationStatus();
	    m_hasDRGetRsmdResp = m_directResults.isSetResultSetMetadata();
	    m_hasDRFetchResp = m_directResults.isSetResultSet();
	    m_hasDRCloseOpResp = m_directResults.isSetCloseOperation();
        LogUtilities.logDebug("Received: operationStatus=" + (m_hasDROperationStatusResp?"true":"false") + ", resultSetMetadata=" + (m_hasDRGetRsmdResp?"true":"false")
            + ", resultSet=" + (m_hasDRFetchResp?"true":"false") + ", closeOperation="+(m_hasDRCloseOpResp?"true":"false"), logger);
    }

    /**
     * Each subclass returns the handle from its own server response, which is the handle of the
     * operation this context tracks.
     */
    public abstract TOperationHandle getOperationHandle();
	public TelemetryExecContext m_telemetryContext;
}
