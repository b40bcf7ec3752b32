package com.nortevik.client.dsi.dataengine.interfaces;

import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.dsi.dataengine.utilities.OrderType;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * Created by an IStatement: prepares SQL into query executors and builds catalog (metadata) results.
 */
public interface IDataEngine {
    /** @return An executor for sql; preparing does not run the statement. */
    IQueryExecutor prepare(String sql) throws ErrorException;

    /**
     * @param id                 Which catalog function (tables, columns, ...).
     * @param restrictions       The catalog function's arguments in JDBC order (null: no restriction).
     * @param escapeChar         The search-pattern escape string.
     * @param identifierQuote    The identifier quote string.
     * @param filterAsIdentifier Whether restrictions are identifiers rather than search patterns.
     * @param orderType          The row order the JDBC version asks for.
     * @return The catalog rows in the column layout of id.
     */
    IResultSet makeNewMetadataResult(MetadataSourceID id, ArrayList<String> restrictions, String escapeChar,
        String identifierQuote, boolean filterAsIdentifier, OrderType orderType) throws ErrorException;

    /** Frees the engine and what it prepared. */
    void close();
}
