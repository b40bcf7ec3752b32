/*
 * Defines the operations a driver runs against a Hive server within one session: executing
 * statements, fetching result rows into buffers, reading catalog metadata, switching catalog and
 * schema, and closing or cancelling work. executeStatement returns an execution context. Fetches,
 * result-set metadata, cancel and close each take a HiveOperationContext that names the
 * server-side operation. Rows travel in a RowsetBuffer that makeRowsetBuffer creates for an
 * operation, that fetchRows or fetchNRows fills, and that checkFetchErrors inspects; cell values
 * are read through getData. The type parameter ties every RowsetBuffer this client handles to a
 * single IHiveServerBuffer implementation.
 */
package com.nortevik.client.hivecommon.api;

import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.nortevik.client.dsi.exceptions.OperationCanceledException;
import com.nortevik.client.hivecommon.DatabaseMetadataInfo;
import com.nortevik.client.hivecommon.dataengine.HiveJDBCPlaceholderTable;
import com.nortevik.client.hivecommon.dataengine.metadata.HiveCommonColumnMetadata;
import com.nortevik.client.hivecommon.dataengine.metadata.HiveCommonFunctionsMetadataSourceRow;
import com.nortevik.client.hivecommon.dataengine.metadata.HiveCommonSchemasMetadataSourceRow;
import com.nortevik.client.hivecommon.dataengine.metadata.HiveCommonTablesMetadataSourceRow;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.IWarningListener;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Map;

public interface IHiveClient<ApiBufferT extends IHiveServerBuffer> {

    public void cancelOperation(HiveOperationContext ctxt);

    public void checkFetchErrors(RowsetBuffer<ApiBufferT> rs) throws ErrorException;

    public void closeOperation(HiveOperationContext ctxt) throws ErrorException;

    public void closeSession() throws ErrorException;

    public void disconnect() throws ErrorException;

    /**
     * executeUpdate takes the same inputs but returns nothing, so it leaves no context to fetch
     * from.
     */
    public HiveExecutionContext executeStatement(String statement, IExecutorUtility qu) throws ErrorException;

    public void executeUpdate(String statement, IExecutorUtility qu) throws ErrorException;

    public void fetchRows(HiveOperationContext ctxt, RowsetBuffer<ApiBufferT> rs)
            throws ErrorException, OperationCanceledException;

    /**
     * Takes the same buffer as fetchRows plus a row limit, maxRows. Both fetch methods declare
     * OperationCanceledException as well as ErrorException, so callers must handle a cancelled
     * fetch separately from other failures.
     */
    public void fetchNRows(HiveOperationContext ctxt, RowsetBuffer<ApiBufferT> rs, int maxRows)
            throws ErrorException, OperationCanceledException;

    public int getBinaryColumnSize();

    public ArrayList<ColumnMetadata> getResultSetMetadata(HiveOperationContext ctxt) throws ErrorException;

    public ArrayList<String> getCatalogs() throws ErrorException;

    public ArrayList<HiveCommonSchemasMetadataSourceRow> getSchemas(Map<MetadataSourceColumnTag, String> tmptags,
            ArrayList<String> tagOrder) throws ErrorException;

    public ArrayList<HiveCommonTablesMetadataSourceRow> getTables(String schemaName, String tableName)
            throws ErrorException;

    /**
     * This overload takes lookup criteria keyed by metadata column tags, plus a list giving the
     * tag order, instead of plain schema and table names. getSchemas, getColumns and getFunctions
     * follow the same pattern.
     */
    public ArrayList<HiveCommonTablesMetadataSourceRow> getTables(Map<MetadataSourceColumnTag, String> criteria,
            ArrayList<String> order) throws ErrorException;

    public ArrayList<HiveCommonColumnMetadata> getColumns(String catalogName, String schemaName, String tableName)
            throws ErrorException;

    /**
     * Unlike the other metadata calls, this overload declares plain Exception, so callers must
     * catch more than ErrorException.
     */
    public ArrayList<HiveCommonColumnMetadata> getColumns(Map<MetadataSourceColumnTag, String> tmptags,
            ArrayList<String> tagOrder) throws Exception;

    public String getCurrentSchema();

    public String getCurrentCatalog();

    /**
     * Writes the value into target instead of returning it; the meaning of the boolean result is
     * left to implementations.
     */
    public boolean getData(int physRowSet, long rowOffset, long requestedRow, DataWrapper target,
            HiveOperationContext ctxt, CurrentBufferContext bufCtx) throws ErrorException;

    public DatabaseMetadataInfo getDatabaseMetadataInfo();

    public ArrayList<HiveCommonFunctionsMetadataSourceRow> getFunctions(Map<MetadataSourceColumnTag, String> tmptags,
            ArrayList<String> tagOrder) throws ErrorException;

    public ILogger getLogger();

    public short getStringColumnSize();

    public HiveJDBCPlaceholderTable getTable(String catalogName, String schemaName, String tableName)
            throws ErrorException;

    public IWarningListener getWarningListener();

    public boolean isArrowEnabled();

    public boolean isMultiCatalogEnabled();

    public boolean isSessionValid();

    public RowsetBuffer<ApiBufferT> makeRowsetBuffer(HiveOperationContext ctxt) throws ErrorException;

    public void setCurrentCatalog(String catalog) throws ErrorException;

    public void setCurrentSchema(String schema) throws ErrorException;

    public boolean isSwitchRestrict();

    public void setSocketTimeout(int timeout) throws ErrorException;

    public void setWarningListener(IWarningListener warningListener);

}
