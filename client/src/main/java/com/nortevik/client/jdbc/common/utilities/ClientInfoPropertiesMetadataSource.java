/*
 * Serves the client info properties of a connection as a forward-only DSI result set with one row
 * per property. The constructor snapshots the properties in case-insensitive name order. A row
 * index walks that list: doMoveToNextRow advances it, getData reads the current entry by 0-based
 * column, and doCloseCursor moves it past the end.
 */
package com.nortevik.client.jdbc.common.utilities;

import com.nortevik.client.dsi.core.utilities.ClientInfoData;
import com.nortevik.client.dsi.dataengine.impl.DSISimpleResultSet;
import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.DSITypeUtilities;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.support.exceptions.ErrorException;
import com.nortevik.client.utilities.MetaDataFactory;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The rows of DatabaseMetaData.getClientInfoProperties(): one per client info property the connection supports
 * (NAME, MAX_LEN, DEFAULT_VALUE, DESCRIPTION), ordered by name. It is a DSI result set of both generations, as
 * the JDBC object factory takes it.
 */
public class ClientInfoPropertiesMetadataSource extends DSISimpleResultSet
{
    private final ArrayList<ClientInfoData> m_properties;

    private final ArrayList<? extends IColumn> m_columns = MetaDataFactory.createClientInfoPropertiesMetadata();

    /** Index of the current row; -1 before the first row. */
    private int m_currentRow = -1;

    /**
     * @param properties the client info properties of the connection, by name.
     */
    public ClientInfoPropertiesMetadataSource(Map<String, ClientInfoData> properties)
    {
        // Names that differ only in case collide under this ordering, so only one property of each
        // such group is kept.
        TreeMap<String, ClientInfoData> sorted = new TreeMap<String, ClientInfoData>(String.CASE_INSENSITIVE_ORDER);
        // A null map yields a result set with no rows.
        if (null != properties)
        {
            sorted.putAll(properties);
        }
        // Rows are taken from the sorted map once. Later changes to the caller's map do not alter
        // them.
        m_properties = new ArrayList<ClientInfoData>(sorted.values());
    }

    @Override
    public ArrayList<? extends IColumn> getSelectColumns()
    {
        return m_columns;
    }

    @Override
    public boolean getData(int column, long offset, long maxSize, DataWrapper data) throws ErrorException
    {
        // Valid only while the cursor is on a row, i.e. after doMoveToNextRow returned true; at -1
        // or past the end the list lookup throws.
        ClientInfoData property = m_properties.get(m_currentRow);
        switch (column)
        {
            case 0:
                // The string is written starting at offset and limited to maxSize, and that call's
                // result is returned.
                return DSITypeUtilities.outputVarCharStringData(property.getName(), data, offset, maxSize);
            case 1:
                // The integer is set in one call without offset or size handling, and false is
                // returned.
                data.setInteger(property.getMaxLength());
                return false;
            case 2:
                return DSITypeUtilities.outputVarCharStringData(property.getDefaultValue(), data, offset, maxSize);
            default:
                // Any column index past 2 reads the description.
                return DSITypeUtilities.outputVarCharStringData(property.getDescription(), data, offset, maxSize);
        }
    }

    @Override
    public boolean hasMoreRows()
    {
        // With 3 properties, row 1 gives 2 < 3 (true) and row 2 gives 3 < 3 (false).
        return m_currentRow + 1 < m_properties.size();
    }

    @Override
    public long getRowCount()
    {
        return m_properties.size();
    }

    @Override
    public boolean hasRowCount()
    {
        return true;
    }

    @Override
    protected boolean doMoveToNextRow()
    {
        // The index stops at size and never passes it. With 2 properties, calls move -1 to 0
        // (true), 0 to 1 (true), 1 to 2 (false), then stay at 2 (false).
        if (m_currentRow < m_properties.size())
        {
            ++m_currentRow;
        }
        return m_currentRow < m_properties.size();
    }

    @Override
    protected void doCloseCursor()
    {
        // Placing the index at size makes hasMoreRows and doMoveToNextRow both return false
        // afterwards.
        m_currentRow = m_properties.size();
    }
}
