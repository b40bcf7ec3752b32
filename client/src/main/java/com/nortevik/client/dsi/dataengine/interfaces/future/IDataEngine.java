/*
 * Declares the closeable entry point that turns requests into engine objects: metadata lookups
 * yield an IResultSet, a query text yields an IQueryExecutor, and a list of statements yields an
 * IBatchResult. Two nested holder classes carry the inputs for the first two calls.
 * MetadataParameters is fixed at construction, while PrepareParameters keeps its query fixed but
 * lets two flags change before it is passed to prepareQuery.
 */
package com.nortevik.client.dsi.dataengine.interfaces.future;

import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceID;
import com.nortevik.client.dsi.dataengine.utilities.OrderType;
import com.nortevik.client.dsi.exceptions.ParsingException;
import com.nortevik.client.support.exceptions.ErrorException;

import java.io.Closeable;
import java.util.List;

public interface IDataEngine extends Closeable {

    /**
     * Bundle of inputs for makeNewMetadataResult. Every field is final and set only by the
     * constructor, which does no null checks, so a null argument is stored and returned as is. The
     * filter list is kept by reference, so later changes to the caller's list show through
     * GetFilterValues.
     */
    public final class MetadataParameters {

        private final MetadataSourceID m_metadataSourceId;
        private final List<String> m_filterValues;
        private final String m_escapeChar;
        private final String m_identifierQuoteChar;
        private final boolean m_filterAsIdentifier;
        private final OrderType m_orderType;

        public MetadataParameters(
                MetadataSourceID metadataSourceId,
                List<String> filterValues,
                String escapeChar,
                String identifierQuoteChar,
                boolean filterAsIdentifier,
                OrderType orderType) {
            m_metadataSourceId = metadataSourceId;
            m_filterValues = filterValues;
            m_escapeChar = escapeChar;
            m_identifierQuoteChar = identifierQuoteChar;
            m_filterAsIdentifier = filterAsIdentifier;
            m_orderType = orderType;
        }

        public MetadataSourceID GetID() {
            return m_metadataSourceId;
        }

        public List<String> GetFilterValues() {
            return m_filterValues;
        }

        public String getEscapeChar() {
            return m_escapeChar;
        }

        public boolean getFilterAsIdentifier() {
            return m_filterAsIdentifier;
        }

        public String getIdentifierQuoteChar() {
            return m_identifierQuoteChar;
        }

        public OrderType getOrderType() {
            return m_orderType;
        }

        /**
         * String.format prints a null field as the text null, for example Source=null.
         */
        public String toString() {
            return String.format(
                    "Source=%s Filters=%s EscapeChar=%s IdentifierQuoteChar=%s FilterAsIdentifier=%s OrderType=%s",
                    m_metadataSourceId,
                    m_filterValues,
                    m_escapeChar,
                    m_identifierQuoteChar,
                    m_filterAsIdentifier,
                    m_orderType
            );
        }
    }

    public final class PrepareParameters {
        private final String m_query;
        /**
         * A new instance has isExecDirect false and isMetadataNeeded true until a setter changes
         * them.
         */
        private boolean m_isExecDirect = false;
        private boolean m_metadataNeeded = true;

        public PrepareParameters(String query) {
            m_query = query;
        }

        /**
         * This is a one-way switch, because nothing clears the flag once it is set.
         */
        public void setDirectExecute() {
            m_isExecDirect = true;
        }

        public void setMetadataNeeded(boolean metadataNeeded) {
            m_metadataNeeded = metadataNeeded;
        }

        public String getQuery() {
            return m_query;
        }

        public boolean isExecDirect() {
            return m_isExecDirect;
        }

        public boolean isMetadataNeeded() {
            return m_metadataNeeded;
        }

        public String toString() {
            return String.format("Query=\"%s\" IsExecDirect=%s IsMetadataNeeded=%s", m_query, m_isExecDirect, m_metadataNeeded);
        }
    }

    void close();

    IResultSet makeNewMetadataResult(MetadataParameters parameters) throws ErrorException;

    IQueryExecutor prepareQuery(PrepareParameters parameters) throws ParsingException, ErrorException;

    IBatchResult executeBatch(List<String> queries) throws ErrorException;
}
