/*
 * Exposes the distinct catalog names of every table the IMetadataHelper reports as a forward-only
 * row cursor with a single CATALOG_NAME column. All names are gathered and sorted in the
 * constructor, which drains the helper's table iteration, and no filter is applied. After that,
 * only m_currRow changes, advanced by moveToNextRow and read by getMetadata.
 */
package com.nortevik.client.sqlengine.dsiext.dataengine.metadata;

import com.nortevik.client.dsi.core.impl.DSIDriver;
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
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DSIExtCatalogsOnlyMetadataSource implements IMetadataSource {

    public
    DSIExtCatalogsOnlyMetadataSource(ILogger log, IMetadataHelper metadataHelper) {
    	LogUtilities.logFunctionEntrance(log);
        m_logger = log;
        m_metadataHelper = metadataHelper;

        // Runs eagerly, so the helper's table iteration is fully consumed before the first row is
        // requested.
        findCatalogs();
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

        switch (columnTag) {
        case CATALOG_NAME:
            // Returns the catalog at the cursor, so a successful moveToNextRow must come first
            // because the index starts at -1.
            return DSITypeUtilities.outputVarCharStringData(
            		m_catalogNames.get(m_currRow), data, position, length);
        default:
            throw DSIDriver.s_DSIMessages.createGeneralException(
                    DSIMessageKey.INVALID_METADATA_COLUMN_TAG.name(),
                    columnTag.name());
        }
    }

    public boolean hasMoreRows() throws ErrorException {
    	LogUtilities.logFunctionEntrance(m_logger);
        // True while the current row is not the last one; for 2 catalogs it is true at -1 and 0
        // and false at 1.
        return m_currRow < m_catalogNames.size() - 1;
    }

    public boolean moveToNextRow() {
    	LogUtilities.logFunctionEntrance(m_logger);

        // Stops the index at size, so once the rows run out every later call keeps returning
        // false; with no catalogs the first call goes from -1 to 0 and returns false.
        if (m_currRow < m_catalogNames.size()) {
            m_currRow++;
        }

        return m_currRow < m_catalogNames.size();
    }

    /**
     * -1 is the position before the first row.
     */
    private int m_currRow = -1;
    private ILogger m_logger;
    private List<String> m_catalogNames;
    private IMetadataHelper m_metadataHelper;

    private void findCatalogs() {
    	LogUtilities.logFunctionEntrance(m_logger);

        /*
         * Note: I'm using TreeSet to do a couple of things: 1. Remove
         * duplicates 2. Order the results
         */
        Set<String> catalogs = new TreeSet<String>(NullSafeStringComparator.INSTANCE);

        Identifier identifier = new Identifier();
        // Each table adds its catalog, and the NullSafeStringComparator-ordered TreeSet keeps just
        // one copy of a catalog shared by many tables.
        while (m_metadataHelper.getNextTable(identifier)) {
            catalogs.add(identifier.getCatalog());
        }

        // The list keeps the set's sorted order and gives getMetadata index access by row.
        m_catalogNames = Collections.unmodifiableList(new ArrayList<String>(
                catalogs));
    }
}
