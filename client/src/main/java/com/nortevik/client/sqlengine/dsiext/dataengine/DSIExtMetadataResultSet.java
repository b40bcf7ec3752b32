package com.nortevik.client.sqlengine.dsiext.dataengine;

import com.nortevik.client.dsi.dataengine.impl.DSISimpleResultSet;
import com.nortevik.client.dsi.dataengine.interfaces.IColumn;
import com.nortevik.client.dsi.dataengine.utilities.ColumnMetadata;
import com.nortevik.client.dsi.dataengine.utilities.DSITypeUtilities;
import com.nortevik.client.dsi.dataengine.utilities.DataWrapper;
import com.nortevik.client.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A metadata result held in memory: rows of values in the column layout JDBC defines for the metadata call,
 * optionally sorted by the columns JDBC orders that call by.
 */
public class DSIExtMetadataResultSet extends DSISimpleResultSet
{
    private final ArrayList<ColumnMetadata> m_columns;

    private final List<Object[]> m_rows;

    /** Index of the current row; -1 before the first row. */
    private int m_currentRow = -1;

    /**
     * @param columns the columns of the layout
     * @param rows the rows; each value is a String, a Long, a Boolean or null, matching its column's type
     * @param sortColumns the indexes of the columns to sort the rows by (nulls first), or null to keep their order
     */
    public DSIExtMetadataResultSet(ArrayList<ColumnMetadata> columns, List<Object[]> rows, int[] sortColumns)
    {
        m_columns = columns;
        m_rows = rows;
        if (null != sortColumns)
        {
            m_rows.sort(new Comparator<Object[]>()
            {
                @SuppressWarnings({ "unchecked", "rawtypes" })
                @Override
                public int compare(Object[] left, Object[] right)
                {
                    for (int column : sortColumns)
                    {
                        Comparable a = (Comparable) left[column];
                        Comparable b = (Comparable) right[column];
                        int result = (null == a) ? ((null == b) ? 0 : -1) : ((null == b) ? 1 : a.compareTo(b));
                        if (0 != result)
                        {
                            return result;
                        }
                    }
                    return 0;
                }
            });
        }
    }

    @Override
    public ArrayList<? extends IColumn> getSelectColumns()
    {
        return m_columns;
    }

    @Override
    public boolean getData(int column, long offset, long maxSize, DataWrapper data) throws ErrorException
    {
        Object value = m_rows.get(m_currentRow)[column];
        if (value instanceof String)
        {
            return DSITypeUtilities.outputVarCharStringData((String) value, data, offset, maxSize);
        }
        data.setData((int) m_columns.get(column).getTypeMetadata().getType(), value);
        return false;
    }

    @Override
    public boolean hasMoreRows()
    {
        return m_currentRow + 1 < m_rows.size();
    }

    @Override
    public boolean supportsHasMoreRows()
    {
        return true;
    }

    @Override
    public long getRowCount()
    {
        return m_rows.size();
    }

    @Override
    public boolean hasRowCount()
    {
        return true;
    }

    @Override
    protected void doCloseCursor()
    {
        m_rows.clear();
    }

    @Override
    protected boolean doMoveToNextRow()
    {
        if (m_currentRow + 1 < m_rows.size())
        {
            m_currentRow++;
            return true;
        }
        return false;
    }
}
