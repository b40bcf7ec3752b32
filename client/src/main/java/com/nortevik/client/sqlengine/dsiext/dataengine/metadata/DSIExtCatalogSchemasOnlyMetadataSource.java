/*
 * Exposes the distinct catalog and schema pairs of the tables reported by an IMetadataHelper as a
 * forward-only row cursor. The constructor picks out the catalog and schema filters, then builds
 * the whole row list at once in findCatalogSchemas, draining the helper's table iteration. Rows
 * are sorted by catalog and then by schema, with duplicates dropped. Callers advance with
 * moveToNextRow before reading columns with getMetadata. m_currRow is the only state that changes
 * after construction.
 */
package com.nortevik.client.sqlengine.dsiext.dataengine.metadata;

import com.nortevik.client.dsi.core.impl.DSIDriver;
import com.nortevik.client.dsi.dataengine.filters.IFilter;
import com.nortevik.client.dsi.dataengine.filters.StringFilter;
import com.nortevik.client.dsi.dataengine.interfaces.IMetadataSource;
import com.nortevik.client.dsi.dataengine.utilities.DSITypeUtilities;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.nortevik.client.dsi.utilities.DSIMessageKey;
import com.nortevik.client.dsi.utilities.NullSafeStringComparator;
import com.nortevik.client.sqlengine.dsiext.dataengine.IMetadataHelper;
import com.nortevik.client.sqlengine.dsiext.dataengine.Identifier;
import com.nortevik.client.support.ILogger;
import com.nortevik.client.support.LogUtilities;
import com.nortevik.client.support.Pair;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A concrete instance of IMetadataSource to support
 * GetMetadata(catalogs,schemas, NULL,NULL,NULL);
 */
public class DSIExtCatalogSchemasOnlyMetadataSource implements IMetadataSource {

    /**
     *  @deprecated Use {@link #DSIExtCatalogSchemasOnlyMetadataSource(ILogger, IMetadataHelper, List)}
     */
    @Deprecated
    public
    DSIExtCatalogSchemasOnlyMetadataSource(ILogger log,
        Map<MetadataSourceColumnTag,String> filters,
        IMetadataHelper metadataHelper) {
        // Turns each map entry into a StringFilter and passes them to the list-based constructor,
        // so both constructors behave the same from that point on.
        this(log, metadataHelper, createFilters(filters));
    }
    
    public
    DSIExtCatalogSchemasOnlyMetadataSource(ILogger log,
        IMetadataHelper metadataHelper,
        List<IFilter> filters) {
    	
        LogUtilities.logFunctionEntrance(log);
        m_logger = log;
        m_metadataHelper = metadataHelper;
        
        // Only CATALOG_NAME and SCHEMA_NAME filters are kept and all other tags are ignored; if
        // two filters share a tag, the later one in the list replaces the earlier.
        for (IFilter filter : filters) {
            if (MetadataSourceColumnTag.CATALOG_NAME == filter.getColumnTag()) {
            	m_catalogFilter = filter;
            } else if (MetadataSourceColumnTag.SCHEMA_NAME == filter.getColumnTag()) {
            	m_schemaFilter = filter;
            }
        }
        // Both filter fields must be set before this call, because findCatalogSchemas applies them
        // while it reads every table from the helper.
        findCatalogSchemas();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.nortevik.client.dsi.dataengine.interfaces.IMetadataSource#close()
     */
    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    public void closeCursor() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
    }

    public boolean getMetadata(MetadataSourceColumnTag columnTag, long position,
                               long length, DataWrapper data) throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger, columnTag, position, length);

        // Reads the row under the cursor, so moveToNextRow must have returned true first; at the
        // starting value of -1 there is no valid row.
        Pair<String, String> catalogSchema = m_catalogSchemaPairList
                .get(m_currRow);

        switch (columnTag) {
        case CATALOG_NAME:
            return DSITypeUtilities.outputVarCharStringData(
                    catalogSchema.key(), data, position, length);
        case SCHEMA_NAME:
            return DSITypeUtilities.outputVarCharStringData(
                    catalogSchema.value(), data, position, length);
        // Only the catalog and schema columns exist in this source, and any other tag is reported
        // as an error instead of yielding empty data.
        default:
            throw DSIDriver.s_DSIMessages.createGeneralException(
                    DSIMessageKey.INVALID_METADATA_COLUMN_TAG.name(),
                    columnTag.name());
        }
    }

    public boolean hasMoreRows() throws ErrorException {
        LogUtilities.logFunctionEntrance(m_logger);
        // Reports whether another row exists after the current one. For 3 rows it is true at -1, 0
        // and 1 and false at 2, and for an empty list it is false from the start.
        return m_currRow < m_catalogSchemaPairList.size() - 1;
    }

    public boolean moveToNextRow() {
        LogUtilities.logFunctionEntrance(m_logger);

        // The guard stops the index at size. Three calls on a 2-row list go -1→0 (true), 0→1
        // (true), 1→2 (false), and any further call stays at 2 and returns false.
        if (m_currRow < m_catalogSchemaPairList.size()) {
            m_currRow++;
        }

        return m_currRow < m_catalogSchemaPairList.size();
    }

    /**
     * -1 places the cursor before the first row, so the first moveToNextRow lands on index 0.
     */
    private int m_currRow = -1;
    private ILogger m_logger;
    /**
     * Sorted, duplicate-free and unmodifiable once the constructor returns; the key holds the
     * catalog and the value holds the schema.
     */
    private List<Pair<String, String>> m_catalogSchemaPairList;
    private IFilter m_catalogFilter;
    private IFilter m_schemaFilter;
    private IMetadataHelper m_metadataHelper;

    private void findCatalogSchemas() {
        LogUtilities.logFunctionEntrance(m_logger);

        // Orders pairs by catalog and breaks ties on schema, both through
        // NullSafeStringComparator. The TreeSet also relies on this comparator to decide which
        // pairs count as duplicates.
        Comparator<Pair<String, String>> comparator = new Comparator<Pair<String, String>>() {
            @Override
            public int compare(Pair<String, String> object1,
                    Pair<String, String> object2) {
                int catalogResult = NullSafeStringComparator.INSTANCE.compare(
                        object1.key(), object2.key());
                if (catalogResult == 0) {
                    return NullSafeStringComparator.INSTANCE.compare(
                            object1.value(), object2.value());
                }
                return catalogResult;
            }
        };

        Identifier identifier = new Identifier();
        Set<Pair<String, String>> catalogSchemas = new TreeSet<Pair<String, String>>(
                comparator);

        /*
         * Note: I'm using TreeSet to do a couple of things: 1. Remove
         * duplicates 2. Order the results
         */
        while (m_metadataHelper.getNextTable(identifier)) {

            // A table contributes its pair only when both filters accept it; a missing filter
            // accepts every value.
            if (filter(m_catalogFilter, identifier.getCatalog()) 
            	&& filter(m_schemaFilter, identifier.getSchema())) {
            	catalogSchemas.add(new Pair<String, String>(identifier.getCatalog(), 
            			identifier.getSchema()));            	      
            }
        }

        // Copying the set into a list gives getMetadata index-based access to rows while keeping
        // the sorted order.
        m_catalogSchemaPairList = Collections
                .unmodifiableList(new ArrayList<Pair<String, String>>(catalogSchemas));
    }
    
    /*
     * Returns true if there is no filter or the value passes the filter.
     */
    private boolean filter(IFilter filter, String value) {
        // A null filter means the call did not restrict this column, so every value passes.
        // Otherwise the value is wrapped as character data, which is the form IFilter.filter
        // takes.
        if (null == filter) {
            return true;
        }
        DataWrapper dataWrapper = new DataWrapper();
        dataWrapper.setChar(value);
        return filter.filter(dataWrapper);
    }
    
    /**
     * The list holds one StringFilter per map key, in the map's key iteration order, with the
     * mapped string as the filter value.
     */
    private static List<IFilter> createFilters(Map<MetadataSourceColumnTag,String> filters) {
    	List<IFilter> result = new ArrayList<IFilter>(filters.size());
        Iterator<MetadataSourceColumnTag> keysItr = filters.keySet().iterator();
        while (keysItr.hasNext()) {
        	MetadataSourceColumnTag key = keysItr.next();
        	result.add(new StringFilter(key, filters.get(key), true));
        }
        return result;

    }
}
