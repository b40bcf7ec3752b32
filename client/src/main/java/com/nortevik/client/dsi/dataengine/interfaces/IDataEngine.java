package com.nortevik.client.dsi.dataengine.interfaces;

import com.nortevik.client.dsi.core.impl.DSIDriver;
import com.nortevik.client.dsi.dataengine.interfaces.future.IBatchResult;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.dsi.dataengine.utilities.OrderType;
import com.nortevik.client.dsi.utilities.DSIMessageKey;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.support.exceptions.ExceptionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Created by an IStatement: prepares SQL into query executors and builds catalog (metadata) results. As a future
 * data engine it builds the catalog results; the JDBC objects of both generations run SQL through prepare.
 */
public interface IDataEngine extends com.nortevik.client.dsi.dataengine.interfaces.future.IDataEngine {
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

    @Override
    default IResultSet makeNewMetadataResult(MetadataParameters parameters) throws ErrorException {
        return makeNewMetadataResult(parameters.GetID(), new ArrayList<String>(parameters.GetFilterValues()),
            parameters.getEscapeChar(), parameters.getIdentifierQuoteChar(), parameters.getFilterAsIdentifier(),
            parameters.getOrderType());
    }

    /** SQL is prepared with prepare(String). */
    @Override
    default com.nortevik.client.dsi.dataengine.interfaces.future.IQueryExecutor prepareQuery(
        PrepareParameters parameters) throws ErrorException {
        throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name(),
            ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    /** Batches are run one SQL text at a time with prepare(String). */
    @Override
    default IBatchResult executeBatch(List<String> queries) throws ErrorException {
        throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name(),
            ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }
}
