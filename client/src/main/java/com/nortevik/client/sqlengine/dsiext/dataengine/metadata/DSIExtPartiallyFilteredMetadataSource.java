/*
 * Base for metadata sources that walk the tables or procedures an IMetadataHelper reports, keeping
 * only identifiers accepted by optional catalog, schema and name filters. The constructor fixes
 * whether tables or procedures are read. Filters come from the constructor and may later be
 * replaced through passdownFilters. Subclasses pull matches one at a time through
 * hasNextProcedureOrTable and getNextProcedureOrTable, which share a single look-ahead slot,
 * m_nextIdentifier. An ODBC 2 flag is kept for date-time type normalization in subclasses.
 */
package com.nortevik.client.sqlengine.dsiext.dataengine.metadata;

import com.nortevik.client.dsi.dataengine.filters.IFilter;
import com.nortevik.client.dsi.dataengine.filters.StringFilter;
import com.nortevik.client.dsi.dataengine.interfaces.IMetadataSourceExt;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.nortevik.client.dsi.dataengine.utilities.TypeUtilities;
import com.nortevik.client.sqlengine.dsiext.dataengine.IMetadataHelper;
import com.nortevik.client.sqlengine.dsiext.dataengine.Identifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Partially filtered metadata source represents a catalog source that
 * may filter on catalog, schema, and procedure or table name. Identifiers
 * are obtained from m_metadataHelper.
 */
abstract class DSIExtPartiallyFilteredMetadataSource implements
        IMetadataSourceExt {

    /**
     * @deprecated Use {@link #DSIExtPartiallyFilteredMetadataSource(IMetadataHelper, MetadataSourceColumnTag, boolean, List)}
     */
    @Deprecated
    protected DSIExtPartiallyFilteredMetadataSource(Map<MetadataSourceColumnTag, String> filters,
            IMetadataHelper mh, MetadataSourceColumnTag procedureOrTableColumnTag, boolean isODBC2) {
    	// Converts the map into one StringFilter per key and hands over to the list-based
    	// constructor.
    	this(mh, procedureOrTableColumnTag, isODBC2, createFilters(filters));
    }
    
    protected
    DSIExtPartiallyFilteredMetadataSource(IMetadataHelper mh,
            MetadataSourceColumnTag procedureOrTableColumnTag, boolean isODBC2, List<IFilter> filters) {
        // Only TABLE_NAME or PROCEDURE_NAME may be chosen; any other tag fails at construction
        // with IllegalArgumentException.
        if (procedureOrTableColumnTag != MetadataSourceColumnTag.TABLE_NAME
                && procedureOrTableColumnTag != MetadataSourceColumnTag.PROCEDURE_NAME) {
            throw new IllegalArgumentException(
                    "Invalid procedure or table tag : "
                            + procedureOrTableColumnTag.name());
        }
        // Catalog and schema filters go to their own fields. A TABLE_NAME or a PROCEDURE_NAME
        // filter becomes the name filter whichever kind of object this source reads, and for a
        // repeated tag the later filter wins.
        for (IFilter filter : filters) {
        	switch (filter.getColumnTag()) {
        		case CATALOG_NAME:
        			m_catalogFilter = filter;
        			break;
        		case SCHEMA_NAME:
        			m_schemaFilter = filter;
        			break;
        		case TABLE_NAME:
        		case PROCEDURE_NAME:
        			m_procedureOrTableFilter = filter;
        		default:
        			break;
        	}
        }
        
        m_procedureOrTableColumnTag = procedureOrTableColumnTag;
        m_metadataHelper = mh;
        m_isODBC2 = isODBC2;
    }
    
    /**
     * Looks ahead by fetching and caching the next match, so repeated calls without a get in
     * between do not consume further identifiers.
     */
    protected boolean hasNextProcedureOrTable() {	    	
	    if (m_nextIdentifier == null) {
	        m_nextIdentifier = findNextProcedureOrTable();
	    }
	    return m_nextIdentifier != null;
    }
    
    /**
     * Returns the cached look-ahead and clears it, or searches directly when nothing is cached, so
     * calling hasNextProcedureOrTable first is optional. It returns null once the helper is
     * exhausted.
     */
    protected Identifier getNextProcedureOrTable() {
    	if (null == m_nextIdentifier) {
    		return findNextProcedureOrTable();
    	}
    	else {
    		Identifier result = m_nextIdentifier;
    		m_nextIdentifier = null;
    		return result;
    	}
    }

    /**
     * Skips every identifier that fails any of the three filters and returns the first one that
     * passes, or null when the helper has none left.
     */
    private Identifier findNextProcedureOrTable() {
        Identifier identifier;
        while ((identifier = getNextIdentifier()) != null) {
     
            if (filter(m_catalogFilter, identifier.getCatalog()) 
                && filter(m_schemaFilter, identifier.getSchema())
                && filter(m_procedureOrTableFilter, identifier
                    .getName())) {
	            return identifier;
	        }
        }
        
        return null;
    }
    
    /**
     * A null filter accepts everything; otherwise the value is wrapped as character data and the
     * filter decides.
     */
    private boolean filter(IFilter filter, String value) {
        if (null == filter) {
            return true;
        }
        DataWrapper dataWrapper = new DataWrapper();
        dataWrapper.setChar(value);
        return filter.filter(dataWrapper);
    }
    
    /**
     * Passes the type code to TypeUtilities together with the ODBC 2 flag fixed at construction.
     */
    protected final int NormalizeDateTimeTypeForODBC2(int dataType)
    {
        return TypeUtilities.NormalizeDateTimeTypeForODBC2(dataType, m_isODBC2);
    }

    /**
     * A new Identifier is made on every call, so an identifier already returned to a caller is not
     * overwritten by the next fetch.
     */
    private Identifier getNextIdentifier() {
        Identifier identifier = new Identifier();
        if (m_procedureOrTableColumnTag == MetadataSourceColumnTag.TABLE_NAME) {
            return m_metadataHelper.getNextTable(identifier) ? identifier
                    : null;
        } else {
            return m_metadataHelper.getNextProcedure(identifier) ? identifier
                    : null;
        }
    }

    /**
     * m_catalogFilter, set if the metadata call specified a catalog.
     */
    private IFilter m_catalogFilter;
    
    /**
     * m_schemaFilter, set if the metadata call specified a schema.
     */
    private IFilter m_schemaFilter;
    
    /**
     * m_procedureOrTableFilter, set if the metadata call specified a procedure or a table.
     */
    private IFilter m_procedureOrTableFilter;
    private final MetadataSourceColumnTag m_procedureOrTableColumnTag;
    private final IMetadataHelper m_metadataHelper;

    // Identifier found ahead by hasNextProcedureOrTable(), returned by the
    // next call to getNextProcedureOrTable().
    private Identifier m_nextIdentifier;
    private final boolean m_isODBC2;

	@Override
	public void passdownFilters(List<IFilter> filters) {
		// Takes over catalog and schema filters, plus a name filter whose tag equals this source's
		// own tag, replacing any set earlier. An identifier already cached by a look-ahead was
		// tested against the filters in force when it was fetched.
		Iterator<IFilter> filtersItr = filters.iterator();
		while (filtersItr.hasNext()) {
			IFilter filter = filtersItr.next();
			MetadataSourceColumnTag columnTag = filter.getColumnTag();
			boolean removeFilter = false;
			if (columnTag == MetadataSourceColumnTag.CATALOG_NAME) {
				m_catalogFilter = filter;
				removeFilter = true;
			}
			else if (columnTag == MetadataSourceColumnTag.SCHEMA_NAME) {
				m_schemaFilter = filter;				
				removeFilter = true;
			}
			else if (columnTag == m_procedureOrTableColumnTag) {
				m_procedureOrTableFilter = filter;				
				removeFilter = true;				
			}
			
			// Removing a filter from the caller's list through the iterator leaves in that list
			// only the filters this source did not take over.
			if (removeFilter)
				filtersItr.remove();
		}
	}
	
    /**
     * The list holds one StringFilter per map key, in the map's key iteration order.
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
