package com.nortevik.stubs;

import com.nortevik.client.jdbc42.internal.apache.hive.service.rpc.thrift.*;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.h2.tools.SimpleResultSet;

/**
 * Part of the stand-in server for tests and tries, not the product: the TCLIService RPCs (HiveServer2 with the
 * Spark protocol versions) done for real on an in-memory H2 database. Each session is its own H2 connection to
 * the shared database; statements run on it, metadata comes from H2's DatabaseMetaData, errors carry H2's
 * message, SQLSTATE and error code. Independent of the transport: a transport calls it through
 * TCLIService.Processor and sets {@link #AUTH_USER} to the user it authenticated.
 */
public class CliService implements TCLIService.Iface {
    /** The user the transport authenticated for the request being served (null: none). */
    public static final ThreadLocal<String> AUTH_USER = new ThreadLocal<>();

    /** Spark's SET key=value, for keys that are not H2 settings: answered as Spark does, with a (key, value) row. */
    private static final Pattern SPARK_SET = Pattern.compile("(?is)\\s*SET\\s+([^\\s=;]+)\\s*=\\s*(.*?)\\s*;?\\s*");
    /** The statements Spark answers with a DML result (the number of rows they modified) as their result set. */
    private static final Pattern DML = Pattern.compile("(?is)\\s*(INSERT|UPDATE|DELETE|MERGE)\\b.*");
    /** Staging operations: PUT 'local' INTO 'volume file' [OVERWRITE], GET 'volume file' TO 'local', REMOVE 'file'. */
    private static final Pattern STAGING = Pattern.compile(
            "(?is)\\s*(PUT|GET|REMOVE)\\s+'([^']*)'(?:\\s+(INTO|TO)\\s+'([^']*)')?(\\s+OVERWRITE)?\\s*;?\\s*");
    /** The columns of a staging operation's result row. */
    private static final String[] STAGING_COLUMNS = {"operation", "presignedUrl", "localFile", "volumePath", "headers"};
    /** How long ExecuteStatement waits for a statement to finish when the client asks for direct results. */
    private static final long DIRECT_RESULTS_WAIT_MS = 500;
    /** How long the presigned URL of a result file is good for. */
    private static final long RESULT_LINK_LIFETIME_MS = 15 * 60_000;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String m_url;
    private final Connection m_keeper;
    private final String m_catalog;
    private final TProtocolVersion m_maxProtocol;
    private final Map<String, Session> m_sessions = new ConcurrentHashMap<>();
    private final Map<String, Op> m_operations = new ConcurrentHashMap<>();
    /** Delegation token to {user it was issued to, owner, renewer, identifier, password} (the last two Base64). */
    private final Map<String, String[]> m_tokens = new ConcurrentHashMap<>();
    /** GetOperationStatus requests served: status polls and the client's fetch heartbeats. */
    private final AtomicInteger m_statusCalls = new AtomicInteger();
    private CloudStorage m_storage;
    private final ExecutorService m_async = StubServer.daemons("stubs-async");

    private record Session(THandleIdentifier id, Connection conn, Map<String, String> conf, String user) {
    }

    /** An operation: a statement run (possibly in the background) or a metadata result. */
    private static final class Op {
        final THandleIdentifier id = newId();
        final Session session;
        final TOperationType type;
        /** The request of a statement run (what the client can read); null for metadata results. */
        TExecuteStatementReq request;
        volatile TOperationState state = TOperationState.INITIALIZED_STATE;
        PreparedStatement stmt;
        boolean timeout;
        ResultSet rs;
        Rows.Col[] cols = new Rows.Col[0];
        int[] index;
        TTableSchema schema = new TTableSchema(new ArrayList<>());
        boolean hasResultSet;
        long updateCount = -1;
        SQLException error;
        Future<?> future;
        final long started = System.currentTimeMillis();
        long completed;
        long offset;
        boolean peeked;
        boolean exhausted;
        /** Result links: the files written so far (Arrow streams, in row order), links issued, rows linked. */
        final List<TSparkArrowBatch> files = new ArrayList<>();
        int links;
        long linkCursor;
        boolean staging;

        Op(Session session, TOperationType type) {
            this.session = session;
            this.type = type;
        }

        boolean done() {
            return state != TOperationState.INITIALIZED_STATE && state != TOperationState.RUNNING_STATE;
        }

        /** Ends the operation in the given state unless it has ended already (a cancel came first). */
        synchronized void finish(TOperationState end, SQLException e) {
            if (!done()) {
                state = end;
                error = e;
                completed = System.currentTimeMillis();
            }
        }

        TOperationHandle handle() {
            TOperationHandle h = new TOperationHandle(id, type, hasResultSet);
            if (state == TOperationState.FINISHED_STATE && updateCount >= 0) {
                h.setModifiedRowCount(updateCount);
            }
            return h;
        }
    }

    /** Thrown for a handle this server does not know: answered with INVALID_HANDLE_STATUS. */
    private static final class InvalidHandle extends Exception {
        InvalidHandle(String message) {
            super(message);
        }
    }

    private interface Body {
        void run() throws Exception;
    }

    private interface MetaQuery {
        ResultSet run(DatabaseMetaData md) throws SQLException;
    }

    /**
     * Opens (creating it if needed) the in-memory H2 database of the given name; its catalog is that name.
     * Sessions start in the schema "default", which is created here as on Spark.
     */
    public CliService(String database, TProtocolVersion maxProtocol) throws SQLException {
        m_url = "jdbc:h2:mem:" + database + ";DATABASE_TO_LOWER=TRUE";
        m_keeper = connect();
        m_keeper.createStatement().execute("CREATE SCHEMA IF NOT EXISTS \"default\"");
        m_catalog = m_keeper.getCatalog();
        m_maxProtocol = maxProtocol;
    }

    private Connection connect() throws SQLException {
        return org.h2.Driver.load().connect(m_url, new Properties());
    }

    /** Ends all operations and sessions and drops the database. */
    public void close() {
        m_async.shutdownNow();
        for (Session s : m_sessions.values()) {
            closeSession(s);
        }
        try (m_keeper) {
            m_keeper.createStatement().execute("SHUTDOWN");
        } catch (SQLException ignored) {
            // Already down.
        }
    }

    /** The storage that serves the result files of cloud fetch. */
    void storage(CloudStorage storage) {
        m_storage = storage;
    }

    /** The number of GetOperationStatus requests served so far. */
    public int operationStatusCalls() {
        return m_statusCalls.get();
    }

    /** The configuration maps the open sessions received in OpenSession. */
    public List<Map<String, String>> sessionConfigurations() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Session s : m_sessions.values()) {
            list.add(s.conf());
        }
        return list;
    }

    // ---------------------------------------------------------------- handles and statuses

    private static THandleIdentifier newId() {
        byte[] guid = new byte[16];
        byte[] secret = new byte[16];
        RANDOM.nextBytes(guid);
        RANDOM.nextBytes(secret);
        return new THandleIdentifier(ByteBuffer.wrap(guid), ByteBuffer.wrap(secret));
    }

    private static String key(THandleIdentifier id) {
        return HexFormat.of().formatHex(id.getGuid());
    }

    private static boolean same(THandleIdentifier a, THandleIdentifier b) {
        return Arrays.equals(a.getGuid(), b.getGuid()) && Arrays.equals(a.getSecret(), b.getSecret());
    }

    private Session session(TSessionHandle handle) throws InvalidHandle {
        Session s = null == handle || null == handle.getSessionId() ? null : m_sessions.get(key(handle.getSessionId()));
        if (null == s || !same(s.id(), handle.getSessionId())) {
            throw new InvalidHandle("Invalid SessionHandle");
        }
        return s;
    }

    private Op operation(TOperationHandle handle) throws InvalidHandle {
        Op op = null == handle || null == handle.getOperationId() ? null : m_operations.get(key(handle.getOperationId()));
        if (null == op || !same(op.id, handle.getOperationId())) {
            throw new InvalidHandle("Invalid OperationHandle");
        }
        return op;
    }

    private static TStatus run(Body body) {
        try {
            body.run();
            return new TStatus(TStatusCode.SUCCESS_STATUS);
        } catch (InvalidHandle e) {
            return new TStatus(TStatusCode.INVALID_HANDLE_STATUS).setErrorMessage(e.getMessage());
        } catch (SQLException e) {
            return new TStatus(TStatusCode.ERROR_STATUS).setErrorMessage(e.getMessage()).setSqlState(e.getSQLState())
                    .setErrorCode(e.getErrorCode());
        } catch (Exception e) {
            return new TStatus(TStatusCode.ERROR_STATUS).setErrorMessage(String.valueOf(e)).setSqlState("HY000");
        }
    }

    // ---------------------------------------------------------------- sessions

    @Override
    public TOpenSessionResp OpenSession(TOpenSessionReq req) {
        TOpenSessionResp resp = new TOpenSessionResp();
        TProtocolVersion client = req.getClient_protocol();
        resp.setServerProtocolVersion(null == client || client.getValue() > m_maxProtocol.getValue() ? m_maxProtocol : client);
        resp.setStatus(run(() -> {
            Map<String, String> conf = new LinkedHashMap<>();
            if (null != req.getConfiguration()) {
                conf.putAll(req.getConfiguration());
            }
            String user = null != req.getUsername() && !req.getUsername().isEmpty() ? req.getUsername()
                    : null != AUTH_USER.get() ? AUTH_USER.get() : "anonymous";
            Connection conn = connect();
            try {
                String schema = conf.getOrDefault("use:database", "default");
                try {
                    conn.setSchema(schema);
                } catch (SQLException e) {
                    // Spark names are not case-sensitive; H2 keeps unquoted names in lower case here.
                    if (schema.equals(schema.toLowerCase(Locale.ROOT))) {
                        throw e;
                    }
                    conn.setSchema(schema.toLowerCase(Locale.ROOT));
                }
            } catch (SQLException e) {
                conn.close();
                throw e;
            }
            Session s = new Session(newId(), conn, Collections.unmodifiableMap(conf), user);
            m_sessions.put(key(s.id()), s);
            resp.setSessionHandle(new TSessionHandle(s.id()));
        }));
        return resp;
    }

    @Override
    public TCloseSessionResp CloseSession(TCloseSessionReq req) {
        return new TCloseSessionResp(run(() -> closeSession(session(req.getSessionHandle()))));
    }

    private void closeSession(Session s) {
        m_sessions.remove(key(s.id()));
        for (Op op : m_operations.values()) {
            if (op.session == s) {
                closeOperation(op);
            }
        }
        try {
            s.conn().close();
        } catch (SQLException ignored) {
            // Closing anyway.
        }
    }

    @Override
    public TGetInfoResp GetInfo(TGetInfoReq req) {
        TGetInfoResp resp = new TGetInfoResp();
        resp.setInfoValue(TGetInfoValue.stringValue(""));
        resp.setStatus(run(() -> {
            Session s = session(req.getSessionHandle());
            DatabaseMetaData md = s.conn().getMetaData();
            TGetInfoType type = req.getInfoType();
            resp.setInfoValue(switch (null == type ? TGetInfoType.CLI_XOPEN_CLI_YEAR : type) {
                case CLI_DBMS_NAME -> TGetInfoValue.stringValue(md.getDatabaseProductName());
                case CLI_DBMS_VER -> TGetInfoValue.stringValue(md.getDatabaseProductVersion());
                case CLI_SERVER_NAME, CLI_DATA_SOURCE_NAME, CLI_CATALOG_NAME -> TGetInfoValue.stringValue(s.conn().getCatalog());
                case CLI_USER_NAME -> TGetInfoValue.stringValue(s.user());
                case CLI_IDENTIFIER_QUOTE_CHAR -> TGetInfoValue.stringValue(md.getIdentifierQuoteString());
                case CLI_SEARCH_PATTERN_ESCAPE -> TGetInfoValue.stringValue(md.getSearchStringEscape());
                case CLI_SPECIAL_CHARACTERS -> TGetInfoValue.stringValue(md.getExtraNameCharacters());
                case CLI_DATA_SOURCE_READ_ONLY -> TGetInfoValue.stringValue(md.isReadOnly() ? "Y" : "N");
                case CLI_MAX_COLUMN_NAME_LEN -> TGetInfoValue.lenValue(md.getMaxColumnNameLength());
                case CLI_MAX_SCHEMA_NAME_LEN -> TGetInfoValue.lenValue(md.getMaxSchemaNameLength());
                case CLI_MAX_TABLE_NAME_LEN -> TGetInfoValue.lenValue(md.getMaxTableNameLength());
                case CLI_MAX_CATALOG_NAME_LEN -> TGetInfoValue.lenValue(md.getMaxCatalogNameLength());
                case CLI_MAX_USER_NAME_LEN -> TGetInfoValue.lenValue(md.getMaxUserNameLength());
                case CLI_MAX_STATEMENT_LEN -> TGetInfoValue.lenValue(md.getMaxStatementLength());
                case CLI_MAX_COLUMNS_IN_TABLE -> TGetInfoValue.lenValue(md.getMaxColumnsInTable());
                case CLI_MAX_COLUMNS_IN_SELECT -> TGetInfoValue.lenValue(md.getMaxColumnsInSelect());
                default -> throw new SQLException("Unrecognized GetInfoType value: " + type, "HY096");
            });
        }));
        return resp;
    }

    // ---------------------------------------------------------------- statements

    @Override
    public TExecuteStatementResp ExecuteStatement(TExecuteStatementReq req) {
        TExecuteStatementResp resp = new TExecuteStatementResp();
        resp.setStatus(run(() -> {
            Session s = session(req.getSessionHandle());
            Op op = new Op(s, TOperationType.EXECUTE_STATEMENT);
            op.request = req;
            String sql = h2Literals(String.valueOf(req.getStatement()));
            try {
                op.stmt = staging(op, sql) ? op.stmt : s.conn().prepareStatement(sql);
            } catch (SQLException e) {
                Matcher set = SPARK_SET.matcher(sql);
                if (42001 != e.getErrorCode() || !set.matches()) {
                    throw e;
                }
                op.stmt = s.conn().prepareStatement("SELECT CAST(? AS VARCHAR) \"key\", CAST(? AS VARCHAR) \"value\"");
                op.stmt.setString(1, set.group(1));
                op.stmt.setString(2, set.group(2));
            }
            if (req.getQueryTimeout() > 0) {
                op.timeout = true;
                op.stmt.setQueryTimeout((int) Math.min(req.getQueryTimeout(), Integer.MAX_VALUE));
            }
            // Like HiveServer2 after compiling: the result's shape is known before it runs.
            ResultSetMetaData md = op.stmt.getMetaData();
            if (null != md) {
                op.hasResultSet = true;
                op.cols = Rows.columns(md);
                op.schema = Rows.schema(op.cols, md);
                op.index = new int[op.cols.length];
                Arrays.setAll(op.index, i -> i + 1);
            } else if (DML.matcher(sql).matches()) {
                op.hasResultSet = true;
                op.cols = new Rows.Col[] {new Rows.Col("num_affected_rows", TTypeId.BIGINT_TYPE, null)};
                op.schema = Rows.schema(op.cols, null);
                op.index = new int[] {1};
            }
            op.state = TOperationState.RUNNING_STATE;
            m_operations.put(key(op.id), op);
            if (req.isRunAsync()) {
                op.future = m_async.submit(() -> execute(op));
            } else {
                execute(op);
                if (null != op.error) {
                    closeOperation(op);
                    throw op.error;
                }
            }
            resp.setOperationHandle(op.handle());
            if (req.isSetGetDirectResults()) {
                resp.setDirectResults(directResults(op, req.getGetDirectResults().getMaxRows()));
            }
        }));
        return resp;
    }

    /**
     * A staging operation's result: one row of operation, presigned URL of the volume file (on the stand-in's
     * storage), local file, volume path and the headers the URL wants (JSON), read by op.stmt. Test hooks from the
     * session's configuration: stubs.stagingColumns=N sends the first N columns only, stubs.expiredLinks=1 issues
     * the URL expired.
     *
     * @return false if the statement is no staging operation.
     */
    private boolean staging(Op op, String sql) throws SQLException {
        Matcher m = STAGING.matcher(sql);
        String form = !m.matches() ? "" : (m.group(1) + (null == m.group(3) ? "" : " " + m.group(3))
                + (null == m.group(5) ? "" : " OVERWRITE")).toUpperCase(Locale.ROOT);
        if (!List.of("PUT INTO", "PUT INTO OVERWRITE", "GET TO", "REMOVE").contains(form)) {
            return false;
        }
        String operation = m.group(1).toUpperCase(Locale.ROOT);
        String volumeFile = operation.equals("PUT") ? m.group(4) : m.group(2);
        if (!volumeFile.matches("/Volumes/[^/]+/[^/]+/[^/]+/.+")) {
            throw new SQLException("Not a volume file: " + volumeFile + "; expected /Volumes/catalog/schema/volume/name",
                    "42000");
        }
        if (operation.equals("PUT") && null == m.group(5) && m_storage.exists(volumeFile)) {
            throw new SQLException("The volume file " + volumeFile + " exists; PUT ... OVERWRITE replaces it", "42000");
        }
        Map<String, String> conf = op.session.conf();
        Map<String, String> headers = operation.equals("PUT") ? Map.of("x-ms-blob-type", "BlockBlob") : Map.of();
        String url = m_storage.presignVolumeFile(operation.equals("REMOVE") ? "DELETE" : operation, volumeFile,
                System.currentTimeMillis() + (hook(conf, "stubs.expiredLinks", 1) ? -1 : RESULT_LINK_LIFETIME_MS),
                headers);
        String[] row = {operation, url, operation.equals("PUT") ? m.group(2) : m.group(4), volumeFile,
            headers.isEmpty() ? "{}" : "{\"x-ms-blob-type\":\"BlockBlob\"}"};
        StringBuilder select = new StringBuilder();
        for (int i = 0; i < Integer.parseInt(conf.getOrDefault("stubs.stagingColumns", "5")); i++) {
            select.append(0 == i ? "SELECT " : ", ").append("CAST(? AS VARCHAR) \"" + STAGING_COLUMNS[i] + "\"");
        }
        op.stmt = op.session.conn().prepareStatement(select.toString());
        for (int i = 0; i < op.stmt.getParameterMetaData().getParameterCount(); i++) {
            op.stmt.setString(i + 1, row[i]);
        }
        op.staging = true;
        return true;
    }

    /**
     * Spark's direct results: waits a little for the statement, then answers its status and, once it has ended, its
     * result set metadata and first rows, and closes it when no rows are left.
     */
    private TSparkDirectResults directResults(Op op, long maxRows) throws Exception {
        try {
            if (null != op.future) {
                op.future.get(DIRECT_RESULTS_WAIT_MS, TimeUnit.MILLISECONDS);
            }
        } catch (TimeoutException | ExecutionException stillRunning) {
            // The client polls for it.
        }
        TSparkDirectResults results = new TSparkDirectResults();
        TStatus ok = new TStatus(TStatusCode.SUCCESS_STATUS);
        results.setOperationStatus(status(op, new TGetOperationStatusResp(ok)));
        if (op.done()) {
            if (TOperationState.FINISHED_STATE == op.state && op.hasResultSet) {
                results.setResultSetMetadata(resultSetMetadata(op, new TGetResultSetMetadataResp(ok)));
                results.setResultSet(fetch(op, null, -1, maxRows, new TFetchResultsResp(ok)));
            }
            TFetchResultsResp rows = results.getResultSet();
            // result links stay open: the client may refresh them
            if (null == rows || !rows.isHasMoreRows() && !rows.getResults().isSetResultLinks()) {
                closeOperation(op);
                results.setCloseOperation(new TCloseOperationResp(ok));
            }
        }
        return results;
    }

    /**
     * Spark writes a quote inside a string literal as \' (and a backslash as \\); H2 wants ''. Rewrites the
     * string literals of the statement, and Spark's DATE_FORMAT outside them as H2's FORMATDATETIME (the same
     * pattern letters), leaving the rest as it is.
     */
    static String h2Literals(String sql) {
        StringBuilder out = new StringBuilder(sql.length());
        boolean inLiteral = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (inLiteral && '\\' == c && i + 1 < sql.length()) {
                char next = sql.charAt(++i);
                out.append('\'' == next ? "''" : String.valueOf(next));
                continue;
            }
            if (!inLiteral && sql.regionMatches(true, i, "DATE_FORMAT(", 0, 12)) {
                out.append("FORMATDATETIME(");
                i += 11;
                continue;
            }
            if ('\'' == c) {
                inLiteral = !inLiteral;
            }
            out.append(c);
        }
        return out.toString();
    }

    /** Spark matches names without regard to case; the stand-in keeps them lower case, as Spark does. */
    private static String lower(String pattern) {
        return null == pattern ? null : pattern.toLowerCase(java.util.Locale.ROOT);
    }

    private static void execute(Op op) {
        try {
            if (op.done()) {
                return; // cancelled before it started
            }
            if (op.stmt.execute()) {
                op.rs = op.stmt.getResultSet();
            } else {
                op.updateCount = op.stmt.getLargeUpdateCount();
                if (op.hasResultSet) { // the DML result
                    SimpleResultSet dml = new SimpleResultSet();
                    dml.addColumn(op.cols[0].name(), Types.BIGINT, 19, 0);
                    dml.addRow(op.updateCount);
                    op.rs = dml;
                }
            }
            op.finish(TOperationState.FINISHED_STATE, null);
        } catch (SQLException e) {
            // H2's 57014: cancelled, or ended by the query timeout.
            op.finish(57014 == e.getErrorCode() && op.timeout ? TOperationState.TIMEDOUT_STATE
                    : 57014 == e.getErrorCode() ? TOperationState.CANCELED_STATE : TOperationState.ERROR_STATE, e);
        }
    }

    @Override
    public TGetOperationStatusResp GetOperationStatus(TGetOperationStatusReq req) {
        m_statusCalls.incrementAndGet();
        TGetOperationStatusResp resp = new TGetOperationStatusResp();
        resp.setStatus(run(() -> status(operation(req.getOperationHandle()), resp)));
        return resp;
    }

    private static TGetOperationStatusResp status(Op op, TGetOperationStatusResp resp) {
        synchronized (op) {
            resp.setOperationState(op.state);
            resp.setHasResultSet(op.hasResultSet);
            resp.setOperationStarted(op.started);
            if (op.done()) {
                resp.setOperationCompleted(op.completed);
            }
            if (null != op.error) {
                resp.setErrorMessage(op.error.getMessage());
                resp.setSqlState(op.error.getSQLState());
                resp.setErrorCode(op.error.getErrorCode());
            }
            if (TOperationState.FINISHED_STATE == op.state && op.updateCount >= 0) {
                resp.setNumModifiedRows(op.updateCount);
            }
        }
        return resp;
    }

    @Override
    public TCancelOperationResp CancelOperation(TCancelOperationReq req) {
        return new TCancelOperationResp(run(() -> {
            Op op = operation(req.getOperationHandle());
            boolean running;
            synchronized (op) {
                running = !op.done();
                op.finish(TOperationState.CANCELED_STATE, null);
            }
            if (running && null != op.stmt) {
                op.stmt.cancel();
            }
        }));
    }

    @Override
    public TCloseOperationResp CloseOperation(TCloseOperationReq req) {
        return new TCloseOperationResp(run(() -> closeOperation(operation(req.getOperationHandle()))));
    }

    /** Forgets the operation and ends it: cancels it if it still runs, closes its result and statement. */
    private void closeOperation(Op op) {
        m_operations.remove(key(op.id));
        try {
            synchronized (op) {
                boolean running = !op.done();
                op.finish(TOperationState.CLOSED_STATE, null);
                if (running && null != op.stmt) {
                    op.stmt.cancel();
                }
            }
            if (null != op.rs) {
                op.rs.close();
            }
            if (null != op.stmt) {
                op.stmt.close();
            }
        } catch (SQLException ignored) {
            // Closing anyway.
        }
    }

    @Override
    public TGetResultSetMetadataResp GetResultSetMetadata(TGetResultSetMetadataReq req) {
        TGetResultSetMetadataResp resp = new TGetResultSetMetadataResp();
        resp.setStatus(run(() -> resultSetMetadata(operation(req.getOperationHandle()), resp)));
        return resp;
    }

    /** Statement results go as Arrow batches to a client that can read them (LZ4 framed if it can decompress them). */
    private static boolean arrow(Op op) {
        return null != op.request && (op.request.isCanReadArrowResult() || op.staging);
    }

    /** ... and as links to Arrow result files to a client that can download them. */
    private static boolean download(Op op) {
        return arrow(op) && op.request.isCanDownloadResult() && !op.staging;
    }

    private static TGetResultSetMetadataResp resultSetMetadata(Op op, TGetResultSetMetadataResp resp) {
        resp.setSchema(op.schema);
        resp.setResultFormat(download(op) ? TSparkRowSetType.URL_BASED_SET
                : arrow(op) ? TSparkRowSetType.ARROW_BASED_SET : TSparkRowSetType.ROW_BASED_SET);
        resp.setLz4Compressed(arrow(op) && op.request.isCanDecompressLZ4Result());
        resp.setIsStagingOperation(op.staging);
        return resp;
    }

    @Override
    public TFetchResultsResp FetchResults(TFetchResultsReq req) {
        TFetchResultsResp resp = new TFetchResultsResp();
        resp.setStatus(run(() -> {
            Op op = operation(req.getOperationHandle());
            if (1 == req.getFetchType()) {
                resp.setResults(new TRowSet(op.offset, new ArrayList<>()));
                resp.setHasMoreRows(false);
                return; // operation logs: this server keeps none
            }
            if (null != op.future) {
                try {
                    op.future.get();
                } catch (Exception ignored) {
                    // The state tells.
                }
            }
            fetch(op, req.getOrientation(), req.isSetStartRowOffset() ? req.getStartRowOffset() : -1,
                    req.getMaxRows() > 0 ? req.getMaxRows() : 10000, resp);
        }));
        return resp;
    }

    /**
     * The next rows of the operation's result, at most max: as rows, or as Arrow batches of at most the session's
     * spark.sql.execution.arrow.maxRecordsPerBatch rows (test hook: with stubs.corruptArrowBatches=true in the
     * session's configuration, each first batch is sent corrupt), or as links to result files of such batches that
     * hold the rows from start (-1: the next rows) on.
     */
    private TFetchResultsResp fetch(Op op, TFetchOrientation orientation, long start, long max, TFetchResultsResp resp)
            throws Exception {
        TRowSet set = new TRowSet(op.offset, new ArrayList<>());
        resp.setResults(set);
        resp.setHasMoreRows(false);
        synchronized (op) {
            if (null != op.error) {
                throw op.error;
            }
            if (TOperationState.FINISHED_STATE != op.state) {
                throw new SQLException("Operation is in state " + op.state + ", not FINISHED", "HY010");
            }
            if (null != orientation && TFetchOrientation.FETCH_NEXT != orientation
                    && !(TFetchOrientation.FETCH_FIRST == orientation && 0 == op.offset && !op.peeked)) {
                throw new SQLException("Fetch orientation " + orientation + " is not supported; use FETCH_NEXT", "HY106");
            }
            if (null == op.rs) {
                return resp;
            }
            Map<String, String> conf = op.session.conf();
            boolean links = download(op);
            start = links && start < 0 ? op.linkCursor : start;
            long want = links ? Math.max(0, start + max - op.offset) : max;
            try (ArrowBatches batches = !arrow(op) ? null : new ArrowBatches(op.cols, op.request.isTimestampAsArrow(),
                    Integer.parseInt(conf.getOrDefault("spark.sql.execution.arrow.maxRecordsPerBatch", "10000")),
                    op.request.isCanDecompressLZ4Result() && !links)) {
                long rows = 0;
                for (; rows < want && !op.exhausted && (op.peeked || op.rs.next()); rows++) {
                    op.peeked = false;
                    if (null == batches) {
                        set.addToRows(Rows.row(op.rs, op.cols, op.index));
                    } else {
                        batches.add(op.rs, op.index);
                    }
                }
                if (!op.peeked && !op.exhausted) {
                    op.peeked = op.rs.next();
                    op.exhausted = !op.peeked;
                }
                op.offset += rows;
                if (links) {
                    op.files.addAll(batches.finish());
                    addResultLinks(op, set, start, max);
                } else if (null != batches) {
                    set.setArrowBatches(batches.finish());
                    if (Boolean.parseBoolean(conf.get("stubs.corruptArrowBatches")) && set.getArrowBatchesSize() > 0) {
                        byte[] bytes = set.getArrowBatches().get(0).getBatch();
                        Arrays.fill(bytes, 8, bytes.length, (byte) 0x5A);
                    }
                }
            }
            resp.setHasMoreRows(op.peeked || links && op.linkCursor < op.offset);
        }
        return resp;
    }

    /**
     * Adds the links to the result files that hold rows from start up to max rows on. Test hooks from the session's
     * configuration, by the links' numbers in the result (from 1; N or N-M): stubs.expiredLinks are issued expired,
     * stubs.failedDownloads answer HTTP 500; and each download waits stubs.downloadDelay milliseconds.
     */
    private void addResultLinks(Op op, TRowSet set, long start, long max) throws IOException {
        Map<String, String> conf = op.session.conf();
        long fileStart = 0;
        for (TSparkArrowBatch file : op.files) {
            long end = fileStart + file.getRowCount();
            if (end > start && fileStart < start + max) {
                int n = ++op.links;
                long expiry = System.currentTimeMillis()
                        + (hook(conf, "stubs.expiredLinks", n) ? -1 : RESULT_LINK_LIFETIME_MS);
                byte[] bytes = file.getBatch();
                String url = m_storage.presignGet(op.request.isCanDecompressLZ4Result() ? ArrowBatches.lz4(bytes) : bytes,
                        expiry, hook(conf, "stubs.failedDownloads", n) ? 500 : 0,
                        Long.parseLong(conf.getOrDefault("stubs.downloadDelay", "0")));
                set.addToResultLinks(new TSparkArrowResultLink(url, expiry, fileStart, file.getRowCount(), bytes.length));
                op.linkCursor = end;
            }
            fileStart = end;
        }
    }

    /** Whether the number is in the range N or N-M the session's configuration gives the key. */
    private static boolean hook(Map<String, String> conf, String key, int number) {
        String[] range = conf.getOrDefault(key, "0").split("-");
        return Integer.parseInt(range[0]) <= number && number <= Integer.parseInt(range[range.length - 1]);
    }

    // ---------------------------------------------------------------- metadata

    /** H2 has one catalog: the client's catalog name matches it without regard to case. */
    private String catalog(String name) {
        return null == name || name.isEmpty() || "%".equals(name) || name.equalsIgnoreCase(m_catalog) ? null : name;
    }

    private TOperationHandle metadata(TSessionHandle handle, TOperationType type, Rows.Col[] cols, MetaQuery query)
            throws InvalidHandle, SQLException {
        Op op = new Op(session(handle), type);
        op.rs = query.run(op.session.conn().getMetaData());
        op.cols = cols;
        op.schema = Rows.schema(cols, null);
        op.index = new int[cols.length];
        ResultSetMetaData md = op.rs.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            for (int c = 0; c < cols.length; c++) {
                if (cols[c].source().equalsIgnoreCase(md.getColumnLabel(i))) {
                    op.index[c] = i;
                }
            }
        }
        op.hasResultSet = true;
        op.finish(TOperationState.FINISHED_STATE, null);
        m_operations.put(key(op.id), op);
        return op.handle();
    }

    @Override
    public TGetTypeInfoResp GetTypeInfo(TGetTypeInfoReq req) {
        TGetTypeInfoResp resp = new TGetTypeInfoResp();
        resp.setStatus(run(() -> resp.setOperationHandle(metadata(req.getSessionHandle(), TOperationType.GET_TYPE_INFO,
                Rows.TYPE_INFO, DatabaseMetaData::getTypeInfo))));
        return resp;
    }

    @Override
    public TGetCatalogsResp GetCatalogs(TGetCatalogsReq req) {
        TGetCatalogsResp resp = new TGetCatalogsResp();
        resp.setStatus(run(() -> resp.setOperationHandle(metadata(req.getSessionHandle(), TOperationType.GET_CATALOGS,
                Rows.CATALOGS, DatabaseMetaData::getCatalogs))));
        return resp;
    }

    @Override
    public TGetSchemasResp GetSchemas(TGetSchemasReq req) {
        TGetSchemasResp resp = new TGetSchemasResp();
        resp.setStatus(run(() -> resp.setOperationHandle(metadata(req.getSessionHandle(), TOperationType.GET_SCHEMAS,
                Rows.SCHEMAS, md -> md.getSchemas(catalog(req.getCatalogName()), lower(req.getSchemaName()))))));
        return resp;
    }

    @Override
    public TGetTablesResp GetTables(TGetTablesReq req) {
        TGetTablesResp resp = new TGetTablesResp();
        resp.setStatus(run(() -> {
            String[] types = null;
            if (null != req.getTableTypes()) {
                // Spark's TABLE is H2's BASE TABLE.
                types = req.getTableTypes().stream().map(t -> "TABLE".equalsIgnoreCase(t) ? "BASE TABLE" : t)
                        .toArray(String[]::new);
            }
            String[] h2Types = types;
            resp.setOperationHandle(metadata(req.getSessionHandle(), TOperationType.GET_TABLES, Rows.TABLES,
                    md -> md.getTables(catalog(req.getCatalogName()), lower(req.getSchemaName()),
                            lower(req.getTableName()), h2Types)));
        }));
        return resp;
    }

    @Override
    public TGetColumnsResp GetColumns(TGetColumnsReq req) {
        TGetColumnsResp resp = new TGetColumnsResp();
        resp.setStatus(run(() -> resp.setOperationHandle(metadata(req.getSessionHandle(), TOperationType.GET_COLUMNS,
                Rows.COLUMNS, md -> sparkTypeNames(md.getColumns(catalog(req.getCatalogName()),
                        lower(req.getSchemaName()), lower(req.getTableName()), lower(req.getColumnName())))))));
        return resp;
    }

    /**
     * H2's getColumns rows with TYPE_NAME as Spark writes it where it carries qualifiers the client reads:
     * DECIMAL(p,s), VARCHAR(n) (unbounded: STRING) and CHAR(n).
     */
    private static ResultSet sparkTypeNames(ResultSet rs) throws SQLException {
        SimpleResultSet out = new SimpleResultSet();
        ResultSetMetaData md = rs.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            out.addColumn(md.getColumnLabel(i), md.getColumnType(i), md.getPrecision(i), md.getScale(i));
        }
        while (rs.next()) {
            Object[] row = new Object[md.getColumnCount()];
            for (int i = 1; i <= row.length; i++) {
                row[i - 1] = rs.getObject(i);
            }
            int size = rs.getInt("COLUMN_SIZE");
            row[rs.findColumn("TYPE_NAME") - 1] = switch (rs.getInt("DATA_TYPE")) {
                case Types.DECIMAL, Types.NUMERIC -> "DECIMAL(" + size + "," + rs.getInt("DECIMAL_DIGITS") + ")";
                case Types.VARCHAR, Types.NVARCHAR -> size < 1_000_000_000 ? "VARCHAR(" + size + ")" : "STRING";
                case Types.CHAR, Types.NCHAR -> "CHAR(" + size + ")";
                default -> rs.getString("TYPE_NAME");
            };
            out.addRow(row);
        }
        rs.close();
        return out;
    }

    @Override
    public TGetFunctionsResp GetFunctions(TGetFunctionsReq req) {
        TGetFunctionsResp resp = new TGetFunctionsResp();
        resp.setStatus(run(() -> resp.setOperationHandle(metadata(req.getSessionHandle(), TOperationType.GET_FUNCTIONS,
                Rows.FUNCTIONS, md -> functions(md, catalog(req.getCatalogName()), req.getSchemaName(),
                        req.getFunctionName())))));
        return resp;
    }

    /**
     * H2's getFunctions lists only its table functions and aggregates; its user-defined functions (from
     * getProcedures) and, when no schema is asked for, its built-in functions (from getNumericFunctions and the
     * like, matched as a LIKE pattern without regard to case) are added in the same layout.
     */
    private static ResultSet functions(DatabaseMetaData md, String catalog, String schema, String name)
            throws SQLException {
        SimpleResultSet out = new SimpleResultSet();
        for (Rows.Col col : Rows.FUNCTIONS) {
            out.addColumn(col.name(), TTypeId.INT_TYPE == col.type() ? Types.INTEGER : Types.VARCHAR, 0, 0);
        }
        try (ResultSet rs = md.getFunctions(catalog, schema, name)) {
            while (rs.next()) {
                out.addRow(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getInt(5), rs.getString(6));
            }
        }
        try (ResultSet rs = md.getProcedures(catalog, schema, name)) {
            while (rs.next()) {
                out.addRow(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(7),
                        DatabaseMetaData.procedureReturnsResult == rs.getInt(8) ? DatabaseMetaData.functionNoTable
                                : DatabaseMetaData.functionResultUnknown, rs.getString(9));
            }
        }
        if (null == schema || schema.isEmpty() || "%".equals(schema)) {
            StringBuilder regex = new StringBuilder();
            String pattern = null == name ? "%" : name;
            for (int i = 0; i < pattern.length(); i++) {
                char c = pattern.charAt(i);
                if ('\\' == c && i + 1 < pattern.length()) {
                    regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
                } else {
                    regex.append('%' == c ? ".*" : '_' == c ? "." : Pattern.quote(String.valueOf(c)));
                }
            }
            Pattern like = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
            Set<String> builtIns = new TreeSet<>();
            for (String list : new String[] {md.getNumericFunctions(), md.getStringFunctions(),
                    md.getTimeDateFunctions(), md.getSystemFunctions()}) {
                builtIns.addAll(Arrays.asList(list.split(",")));
            }
            for (String f : builtIns) {
                if (like.matcher(f).matches()) {
                    out.addRow(md.getConnection().getCatalog(), null, f, "", DatabaseMetaData.functionNoTable, f);
                }
            }
        }
        return out;
    }

    @Override
    public TGetPrimaryKeysResp GetPrimaryKeys(TGetPrimaryKeysReq req) {
        TGetPrimaryKeysResp resp = new TGetPrimaryKeysResp();
        resp.setStatus(run(() -> resp.setOperationHandle(metadata(req.getSessionHandle(), TOperationType.UNKNOWN,
                Rows.PRIMARY_KEYS, md -> md.getPrimaryKeys(catalog(req.getCatalogName()), lower(req.getSchemaName()),
                        lower(req.getTableName()))))));
        return resp;
    }

    // ---------------------------------------------------------------- delegation tokens

    @Override
    public TGetDelegationTokenResp GetDelegationToken(TGetDelegationTokenReq req) {
        TGetDelegationTokenResp resp = new TGetDelegationTokenResp();
        resp.setStatus(run(() -> {
            Session s = session(req.getSessionHandle());
            byte[] identifier = new byte[16];
            byte[] password = new byte[20];
            RANDOM.nextBytes(identifier);
            RANDOM.nextBytes(password);
            // A Hadoop token as HiveServer2 issues it: identifier and password, each after its length, then kind
            // and service (empty).
            ByteBuffer bytes = ByteBuffer.allocate(40).put((byte) 16).put(identifier).put((byte) 20).put(password);
            String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes.array());
            Base64.Encoder base64 = Base64.getEncoder();
            m_tokens.put(token, new String[] {s.user(), req.getOwner(), req.getRenewer(),
                    base64.encodeToString(identifier), base64.encodeToString(password)});
            resp.setDelegationToken(token);
        }));
        return resp;
    }

    /** The token's record if the session's user may renew or cancel it (the user it went to, or its owner/renewer). */
    private String[] token(TSessionHandle handle, String token) throws InvalidHandle, SQLException {
        Session s = session(handle);
        String[] t = null == token ? null : m_tokens.get(token);
        if (null == t) {
            throw new SQLException("Delegation token not found", "HY000");
        }
        if (!Arrays.asList(t).subList(0, 3).contains(s.user())) {
            throw new SQLException("User " + s.user() + " may not use this delegation token", "28000");
        }
        return t;
    }

    /** The token with this identifier (Base64) as {user, owner, renewer, identifier, password}; null if none. */
    String[] delegationToken(String identifier) {
        for (String[] t : m_tokens.values()) {
            if (t[3].equals(identifier)) {
                return t;
            }
        }
        return null;
    }

    @Override
    public TCancelDelegationTokenResp CancelDelegationToken(TCancelDelegationTokenReq req) {
        return new TCancelDelegationTokenResp(run(() -> {
            token(req.getSessionHandle(), req.getDelegationToken());
            m_tokens.remove(req.getDelegationToken());
        }));
    }

    @Override
    public TRenewDelegationTokenResp RenewDelegationToken(TRenewDelegationTokenReq req) {
        return new TRenewDelegationTokenResp(run(() -> token(req.getSessionHandle(), req.getDelegationToken())));
    }
}
